package errors;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraces {

    private StackTraces() {
    }

    /**
     * The stack trace of throwable as printStackTrace writes it.
     */
    public static String toText(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
