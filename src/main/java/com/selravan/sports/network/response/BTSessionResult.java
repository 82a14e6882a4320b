package com.selravan.sports.network.response;

import com.selravan.sports.network.request.BTSession;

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
        return BTSession.serialize(CMD, status);
    }
}
