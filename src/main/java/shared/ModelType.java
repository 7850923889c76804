package shared;

/**
 * Which scanner model an event is about.
 */
public enum ModelType {
    TYPE_THIN,
    TYPE_THICK
}
