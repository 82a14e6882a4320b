/*
 * Builds session-style JSON commands made of a command name, a timestamp taken at serialization
 * and an integer status; the static form lets other command names reuse the same layout.
 */
package com.selravan.sports.network.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class BTSession {
    public static final String CMD = "session";
    public int status;
    public String datetime;

    /**
     * Sends the argument, not the status field, and always uses the session command.
     */
    public String serialize(int status) {
        return serialize(CMD, status);
    }

    /**
     * The session message and its answer share this form; only the command differs.
     */
    public static String serialize(String cmd, int status) {
        // A new timestamp on each call, unlike the request classes that fix it at construction.
        String datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())
                .format(new Date());
        String json = null;
        try {
            json = (new JSONStringer()
                    .object()
                    .key("cmd")
                    .value(cmd)
                    .key("datetime")
                    .value(datetime)
                    .key("status")
                    .value(status)
                    .endObject()
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null if building the JSON failed.
        return json;
    }

}
