package U2;

import java.util.ArrayList;
import java.util.List;

import x6.m_2;

/**
 * Collects header names and values in order and builds them into a headers value.
 */
public final class c_2 {
    private final List<String> namesAndValues;

    public c_2(int capacity) {
        namesAndValues = new ArrayList<>(capacity);
    }

    // Adds a header as read, the name unchecked; the value loses its surrounding whitespace.
    public void f(String name, String value) {
        namesAndValues.add(name);
        namesAndValues.add(value.trim());
    }

    public m_2 g() {
        return new m_2(namesAndValues.toArray(new String[0]));
    }
}
