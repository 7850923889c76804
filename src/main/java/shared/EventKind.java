package shared;

/**
 * The kinds of event written to the event log.
 */
public enum EventKind {
    ON_DEVICE_BARCODE_CLOSE
}
