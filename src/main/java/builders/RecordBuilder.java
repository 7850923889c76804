package builders;

import java.util.List;

/**
 * Collects the fields of a scanner options record (shared.ScannerOptionsRecord).
 */
public final class RecordBuilder {
    public final int type;
    public List<Integer> options;

    public RecordBuilder(int type) {
        this.type = type;
    }
}
