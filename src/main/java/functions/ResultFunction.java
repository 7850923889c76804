package functions;

/**
 * Receives the results of one analysis step.
 */
public interface ResultFunction {
    Object analyzeResults(Object results);
}
