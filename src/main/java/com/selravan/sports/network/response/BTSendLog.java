package com.selravan.sports.network.response;

public class BTSendLog {
    public String btname;
    /**
     * Log lines; the parser replaces it only when the watch sends any.
     */
    public String[] detail = new String[0];
}
