/*
 * Builds a success acknowledgement listing received record ids, joined by commas into a single
 * string field, with a timestamp fixed at construction.
 */
package com.selravan.sports.network.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BTLocationReceived {
    private String datetime = new SimpleDateFormat("yyMMddHHmmss",
            Locale.getDefault()).format(new Date());
    private String[] ids;

    public BTLocationReceived(String[] ids) {
        this.ids = ids;
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder();
        // Each id gets a leading comma and the first comma is then removed: ids {7, 9} give ",7,9"
        // and then "7,9"; an empty array makes deleteCharAt(0) throw, so at least one id is
        // required.
        for (int i = 0; i < ids.length; i++) {
            builder.append(",").append(ids[i]);
        }
        String joinedIds = builder.deleteCharAt(0).toString();
        return String.format(
                "{\"cmd\":\"success\",\"datetime\":\"%s\",\"id\":\"%s\"}",
                datetime, joinedIds);
    }
}
