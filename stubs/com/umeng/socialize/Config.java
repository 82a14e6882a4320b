/*
 * Stand-in for the Umeng social SDK's Config: the SDK switches the app sets. The stand-in opens
 * no editor, dialog or page, so it only keeps them.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static boolean isloadUrl;
    public static boolean OpenEditor = true;
    public static boolean dialogSwitch = true;
    public static Dialog dialog;
}
