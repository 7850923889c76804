// Small stand-in for the crash-report SDK's TraceFileHelper (outside code): only the members the
// app uses.
package com.tencent.bugly.crashreport.crash.anr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceFileHelper {
    private static final Pattern DUMP_HEADER = Pattern.compile("-{5} pid (\\d+) at (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}) -{5}");

    /** One dump of a trace file: c is its time in milliseconds, or -1 when unreadable. */
    public static class a_2 {
        public long c = -1L;
    }

    /**
     * Reads the first "----- pid N at yyyy-MM-dd HH:mm:ss -----" header of the trace file;
     * null when the file can't be read or has none. The flag is not used here.
     */
    public static a_2 readFirstDumpInfo(String path, boolean flag) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                Matcher matcher = DUMP_HEADER.matcher(line.trim());
                if (matcher.matches()) {
                    a_2 info = new a_2();
                    try {
                        info.c = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(matcher.group(2)).getTime();
                    } catch (ParseException ignored) {
                    }
                    return info;
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
