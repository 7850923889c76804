package j1;

/**
 * Receives the samples an extractor reads for one track.
 */
public interface G_2 {
}
