/*
 * Registers the app keys and secrets for WeChat, Sina Weibo, QQ and Qzone, and Twitter with the
 * Umeng social SDK, then sets its global flags: SDK logging off, isloadUrl on, and the editor and
 * dialog switches off. setDialog stores a dialog in the same static Config.
 */
package com.selravan.sports;

import android.app.Dialog;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;

public class SocialConfig {
    public static void configureSocialSdk() {

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // 微信 appid appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        // 新浪微博 appkey appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ和Qzone appid appkey
        PlatformConfig
                .setTwitter("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // Twitter平台key

        Log.LOG = false;
        Config.isloadUrl = true;
        Config.OpenEditor = false;
        Config.dialogSwitch = false;
    }

    public static void setDialog(Dialog dialog) {
        Config.dialog = dialog;
    }

}
