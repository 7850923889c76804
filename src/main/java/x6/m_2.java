package x6;

/**
 * Header names and values in the order they were read: each name at an even index, its value
 * after it.
 */
public final class m_2 {
    public final String[] namesAndValues;

    public m_2(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }
}
