package files;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Content uris for the app's files.
 */
public final class FileUris {

    private FileUris() {
    }

    /**
     * The content uri under authority that names file: content://authority/ followed by the
     * file's absolute path, encoded. The context is not needed to build it.
     */
    public static Uri uriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
