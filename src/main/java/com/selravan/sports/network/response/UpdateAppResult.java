package com.selravan.sports.network.response;

/**
 * The update server's answer to "getnewapp": the latest version number (as text, compared with
 * the app's own) and the address of its APK.
 */
public class UpdateAppResult {
    public String version;
    public String url;
}
