package K6;

import java.io.EOFException;

/**
 * A buffered source of text lines.
 */
public interface o_2 {
    // Reads the next line without its line break. Throws EOFException if the input ends first or
    // the line is longer than limit.
    String t(long limit) throws EOFException;
}
