/*
 * Stand-in for the Umeng social SDK's PlatformConfig: keeps each platform's app key and secret.
 * The stand-in contacts no platform, so nothing reads them.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        configs.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        configs.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
        configs.put(SHARE_MEDIA.TWITTER, new String[]{consumerKey, consumerSecret});
    }
}
