package com.selravan.sports.network.response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The answer to a session request; received from the watch and also sent by the phone.
 */
public class BTSessionResult {
    public static final String CMD = "sessionreply";
    public String datetime;
    public int status;

    /**
     * The timestamp is taken at each call, and only the status argument is written.
     */
    public String serialize(int status) {
        String datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())
                .format(new Date());
        String json = null;
        try {
            json = (new JSONStringer()
                    .object()
                    .key("cmd")
                    .value(CMD)
                    .key("datetime")
                    .value(datetime)
                    .key("status")
                    .value(status)
                    .endObject()
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
