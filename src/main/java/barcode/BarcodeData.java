package barcode;

/**
 * The decoded content of one code.
 */
public final class BarcodeData {
    private final String rawValue;

    public BarcodeData(String rawValue) {
        this.rawValue = rawValue;
    }

    // The code's text as read, or null when it has none.
    public String getRawValue() {
        return rawValue;
    }
}
