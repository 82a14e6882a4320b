/*
 * Stand-in for the Umeng social SDK's ShareAction (a sharing service, not available here):
 * collects the share and sends nothing; share() only logs what would have been sent.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class ShareAction {
    private static final String TAG = "ShareAction";

    private SHARE_MEDIA platform;
    private String title;
    private UMImage media;

    /**
     * Nothing is opened, so the activity is not kept.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void share() {
        int size = media == null || media.asBinImage() == null ? 0 : media.asBinImage().length;
        Log.d(TAG, "Not sent to " + platform + ": \"" + title + "\" with an image of " + size + " bytes");
    }
}
