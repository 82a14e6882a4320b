/*
 * Shows a ShareDialog, and when the user picks a target, shares one image with a title to that
 * platform through the Umeng ShareAction. Every listener method passes the same activity, title
 * and image bytes on; only the SHARE_MEDIA value differs.
 */
package com.selravan.sports.bluetooth;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareManager {

    public void showShareDialog(final Activity activity,
                                final String title,
                                final byte[] imageBytes) {
        com.selravan.sports.view.ShareDialog dialog = new com.selravan.sports.view.ShareDialog(activity);
        dialog.setShareListener(new com.selravan.sports.view.ShareDialog.ShareListener() {
            @Override
            public void shareToWeChatFriend() {
                shareMedia(activity, SHARE_MEDIA.WEIXIN, title, imageBytes);
            }

            @Override
            public void shareToWeChatCircle() {
                shareMedia(activity, SHARE_MEDIA.WEIXIN_CIRCLE, title, imageBytes);
            }

            @Override
            public void shareToQq() {
                shareMedia(activity, SHARE_MEDIA.QQ, title, imageBytes);
            }

            @Override
            public void shareToQqZone() {
                shareMedia(activity, SHARE_MEDIA.QZONE, title, imageBytes);
            }

            @Override
            public void shareToSina() {
                shareMedia(activity, SHARE_MEDIA.SINA, title, imageBytes);
            }

            @Override
            public void shareToFacebook() {
                shareMedia(activity, SHARE_MEDIA.FACEBOOK, title, imageBytes);
            }

            @Override
            public void shareToTwitter() {
                shareMedia(activity, SHARE_MEDIA.TWITTER, title, imageBytes);
            }
        });

        dialog.show();
    }

    private void shareMedia(Activity activity,
                            SHARE_MEDIA media,
                            String title,
                            byte[] imageBytes) {
        // The image is built from the raw bytes each time a target is chosen. share is called
        // without a callback, so the outcome is not reported back to the caller.
        new ShareAction(activity)
                .setPlatform(media)
                .withTitle(title)
                .withMedia(new UMImage(activity, imageBytes))
                .share();
    }
}
