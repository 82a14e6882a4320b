/*
 * Holds fixed values for a getnewapp request, all set in the constructor: the command name, system
 * 1, version 110 as a string and a channel label.
 */
package com.selravan.sports.network.request;

public class UpdateApp {
    private final String ver;
    private final String cmd;
    private final int system;
    private final String channel;
    public UpdateApp() {
        cmd = "getnewapp";
        system = 1;
        ver = String.valueOf(110);
        channel = "研强_运动手表";
    }

}
