package sdk;

public final class SdkVersion {
    /**
     * The Android SDK level the code runs on (Build.VERSION.SDK_INT), read once when the class
     * loads; null when there is no Android Build class to read it from.
     */
    public static final Integer version = readVersion();

    private SdkVersion() {
    }

    private static Integer readVersion() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
