// Small stand-in for FFmpegKit's FFmpegKitConfig (outside code): only the members the app uses.
package com.arthenica.ffmpegkit;

import callbacks.CompleteCallbackHolder;
import transcode.TranscodeSession;

public class FFmpegKitConfig {

    /** The global complete callback, or null when none is set. */
    public static volatile CompleteCallbackHolder l_3;

    /** Completes the session with its return code. */
    public static void i(TranscodeSession session, int returnCode) {
        session.returnCode = returnCode;
    }
}
