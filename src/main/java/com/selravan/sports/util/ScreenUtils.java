/*
 * Two screen helpers: one tells whether the device's configured language is Chinese, the other
 * copies an activity's whole window into a bitmap.
 */
package com.selravan.sports.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Locale;

public class ScreenUtils {

    /**
     * Only the language code is compared, so every Chinese region or script counts.
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /**
     * Draws the activity's decor view, the whole window, into a new bitmap.
     */
    public static Bitmap captureScreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Call after layout: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
                Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
