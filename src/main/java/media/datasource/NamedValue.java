/*
 * Holds a name, a string value and a serializable payload in final fields set once by the
 * constructor.
 */
package media.datasource;

import java.io.Serializable;

public final class NamedValue {

    public final String name;
    public final String value;
    public final Serializable payload;

    public NamedValue(String name, String value, Serializable serializable) {
        this.name = name;
        this.value = value;
        this.payload = serializable;
    }
}
