/*
 * Builds the notification command JSON for passing an app notification on: the app name, title and
 * content are each Base64-encoded, and the timestamp is captured in the constructor.
 */
package com.selravan.sports.network.request;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class BTNotification {
    private String title;
    private String content;
    private String appname;
    private String datetime;

    public BTNotification(String appname, String title, String content) {
        this.appname = appname;
        this.title = title;
        this.content = content;
        // Fixed here, so an object sent later still carries the time it was created.
        this.datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    public String serialize() {
        String json = null;
        try {
            // getBytes() uses the platform default charset and Base64.DEFAULT adds line breaks,
            // which the JSON text escapes; a null name, title or content throws
            // NullPointerException, which the JSONException catch does not handle.
            json = (new JSONStringer().object()
                    .key("cmd")
                    .value("notification")
                    .key("datetime")
                    .value(datetime)
                    .key("appname")
                    .value(new String(Base64.encode(appname.getBytes(), Base64.DEFAULT)))
                    .key("title")
                    .value(new String(Base64.encode(title.getBytes(), Base64.DEFAULT)))
                    .key("content")
                    .value(new String(Base64.encode(content.getBytes(), Base64.DEFAULT)))
                    .endObject().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null if building the JSON failed.
        return json;
    }
}
