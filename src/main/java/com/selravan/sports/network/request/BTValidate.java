/*
 * Produces the validate command JSON; its timestamp is fixed when the object is constructed, not
 * when serialize is called.
 */
package com.selravan.sports.network.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BTValidate {

    private String datetime = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());

    public String serialize() {
        return String.format("{\"cmd\":\"validate\",\"datetime\":\"%s\"}", datetime);
    }
}
