package codec;

import media.TrackFormat;

/**
 * Finding codecs for a format.
 */
public final class CodecLookup {

    private CodecLookup() {
    }

    /**
     * The mime type of codecs that can also play the format, or null when there is none. E-AC-3 JOC
     * (Dolby Atmos) is an E-AC-3 stream with extra data, so a plain E-AC-3 decoder can play it.
     */
    public static String alternativeMimeType(TrackFormat format) {
        if ("audio/eac3-joc".equals(format.sampleMimeType)) {
            return "audio/eac3";
        }
        return null;
    }
}
