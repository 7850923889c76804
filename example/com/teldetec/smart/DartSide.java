/*
 * Turns each Messenger callback into one queued text line: kind, channel, method, then payload or
 * message. Payloads pass through show, which prints byte arrays as their size plus at most eight
 * hex bytes and prints maps with keys sorted, recursing into values. hex reads
 * whitespace-separated hex text back into bytes.
 */
package com.teldetec.smart;

import channel.Messenger;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Dart side of a run: keeps every reply and event it receives, in order, as one line each.
 */
public final class DartSide implements Messenger.DartSide {
    /**
     * Unbounded, so add never rejects a line; poll drains lines in arrival order.
     */
    public final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Override
    public void onReply(String channel, String method, Object reply) {
        received.add("reply " + channel + " " + method + " " + show(reply));
    }

    @Override
    public void onNotImplemented(String channel, String method) {
        received.add("notImplemented " + channel + " " + method);
    }

    @Override
    public void onError(String channel, String method, String message) {
        received.add("error " + channel + " " + method + " " + message);
    }

    @Override
    public void onEvent(String channel, String method, Object arguments) {
        received.add("event " + channel + " " + method + " " + show(arguments));
    }

    /** Byte arrays show as their size and first bytes; maps show their entries sorted by key. */
    public static String show(Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            StringBuilder hex = new StringBuilder("bytes[" + bytes.length + "]");
            for (int i = 0; i < Math.min(bytes.length, 8); i++) {
                // Byte arguments print unsigned, so -1 shows as ff.
                hex.append(String.format(" %02x", bytes[i]));
            }
            return hex.toString();
        }
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            // Keys sort by their string form, so {b=2, a=1} prints {a=1, b=2}.
            for (Object key : ((Map<?, ?>) value).keySet().stream().map(String::valueOf).sorted().toArray()) {
                text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(show(((Map<?, ?>) value).get(key)));
            }
            return text.append('}').toString();
        }
        // Everything else goes through String.valueOf; a null value prints as null.
        return String.valueOf(value);
    }

    public static byte[] hex(String text) {
        String digits = text.replaceAll("\\s", "");
        // An odd trailing digit is dropped: "0a 1" yields one byte, 0x0a.
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Digits 80 to ff parse above 127 and wrap to negative bytes.
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
