package j1;

/**
 * Maps times in a stream to the positions an extractor seeks to.
 */
public interface A_2 {
}
