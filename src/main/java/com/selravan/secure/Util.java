/*
 * Static helpers that keep no state and can be called in any order: one packs an int into four
 * big-endian bytes, one escapes text for a JSON string literal, and one reports whether the active
 * network is connected.
 */
package com.selravan.secure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class Util {

    /**
     * Big-endian, as okio's writeInt frames lengths.
     */
    static byte[] toBytes(int value) {
        // The unsigned shifts take the top byte first, so 258 gives {0, 0, 1, 2} and -1 gives four
        // 0xFF bytes.
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }

    /**
     * Escapes the text for use inside a JSON string literal.
     */
    static String escape(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both lead to false, the same as a network that
        // is present but not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
