package updater;

import android.content.Context;

/**
 * Installs a downloaded APK and reports its status to the Dart side through events.
 */
public final class ApkInstaller {
    public final Context context;
    /** The authority of the file provider that serves the APK. */
    public final String authority;
    /** The Dart side's event sink, or null once the stream has ended. */
    public EventSink events;

    public ApkInstaller(Context context, String authority, EventSink events) {
        this.context = context;
        this.authority = authority;
        this.events = events;
    }

    /** Receives the status events of one update. */
    public interface EventSink {

        void success(Object event);

        void endOfStream();
    }
}
