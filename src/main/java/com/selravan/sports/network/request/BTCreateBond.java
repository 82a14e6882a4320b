/*
 * Builds the createbond command JSON with the command name, a timestamp taken each time serialize
 * runs, the local Bluetooth address and the open flag sent as 1 or 0.
 */
package com.selravan.sports.network.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class BTCreateBond {
    private boolean isOpen;
    private String localAddress;

    public BTCreateBond(boolean isOpen, String localAddress) {
        this.isOpen = isOpen;
        this.localAddress = localAddress;
    }

    public String serialize() {
        // yyMMddHHmmss gives 12 digits, two each for year, month, day, hour, minute and second, in
        // the default time zone.
        String datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())
                .format(new Date());
        String json = null;
        try {
            json = (new JSONStringer().object()
                    .key("cmd")
                    .value("createbond")
                    .key("datetime")
                    .value(datetime)
                    .key("bt_address")
                    .value(localAddress)
                    .key("isopen")
                    .value(isOpen ? 1 : 0)
                    .endObject().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when JSONStringer rejected a value, so callers must check before sending.
        return json;
    }
}
