package modes;

/**
 * How repeated codes are reported: every frame, or a set of codes only when it changes.
 */
public enum DetectionMode {
    NORMAL,
    NO_DUPLICATES
}
