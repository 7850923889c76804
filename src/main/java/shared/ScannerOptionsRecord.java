package shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import builders.RecordBuilder;

/**
 * The scanner options as they go into the event log; a copy of the builder's values.
 */
public final class ScannerOptionsRecord {
    private final int type;
    private final List<Integer> options;

    public ScannerOptionsRecord(RecordBuilder builder) {
        this.type = builder.type;
        this.options = builder.options == null ? null : Collections.unmodifiableList(new ArrayList<>(builder.options));
    }

    @Override
    public String toString() {
        return "ScannerOptionsRecord{type=" + type + ", options=" + options + "}";
    }
}
