package scanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns scanner options into the form the event log records.
 */
public final class OptionsConverter {

    private OptionsConverter() {
    }

    /**
     * Splits a bit set of barcode formats into its single formats, lowest first.
     */
    public static List<Integer> convert(int formats) {
        List<Integer> result = new ArrayList<>();
        for (int rest = formats; rest != 0; rest &= rest - 1) {
            result.add(Integer.lowestOneBit(rest));
        }
        return result;
    }
}
