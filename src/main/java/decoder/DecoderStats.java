package decoder;

/**
 * Counts of a decoder's output buffers.
 */
public class DecoderStats {
    public int droppedBuffers;
    public int renderedBuffers;
}
