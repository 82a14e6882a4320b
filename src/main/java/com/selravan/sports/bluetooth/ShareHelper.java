/*
 * Logs a user in through a social platform with the Umeng SDK in two chained steps. OauthFetcher
 * runs the authorization, builds a user id from the platform's id and the platform name, stores it
 * with AppConfig.setUserKey and emits it, or emits null on failure or cancel. LoginResultMapper
 * turns null into false, or runs ProfileFetcher with the id. ProfileFetcher writes nickname,
 * avatar and gender to a UserConfig keyed by that id and emits true, or false on error or cancel.
 * Each login method builds this chain for one platform, so failures arrive as false rather than as
 * errors.
 */
package com.selravan.sports.bluetooth;

import android.app.Activity;

import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.TagLogger;
import com.selravan.sports.util.UserConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.util.Map;

public class ShareHelper {

    public Observable<Boolean> loginWeixin(Activity activity) {
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;

        // Nothing runs until subscription; authorization then starts, and flatMap passes its id
        // into the profile step.
        return Observable.create(new OauthFetcher(platform, activity))
                .flatMap(new LoginResultMapper(new ProfileFetcher(platform, activity)));
    }

    private static class LoginResultMapper implements Func1<String, Observable<Boolean>> {
        ProfileFetcher fetcher;

        public LoginResultMapper(ProfileFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public Observable<Boolean> call(String userId) {
            return mapToObservable(userId);
        }

        public Observable<Boolean> mapToObservable(String userId) {
            // A null id marks a failed or cancelled authorization; the profile step is skipped and
            // the login emits false.
            if (userId == null) {
                return Observable.just(false);
            }
            // The id must be set before the fetcher runs, because fetchProfile uses it to key the
            // UserConfig.
            fetcher.setUserId(userId);
            return Observable.create(fetcher);
        }
    }

    public Observable<Boolean> loginQq(Activity activity) {
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;

        return Observable.create(new OauthFetcher(platform, activity))
                .flatMap(new LoginResultMapper(new ProfileFetcher(platform, activity)));
    }

    public Observable<Boolean> loginWeibo(Activity activity) {
        SHARE_MEDIA platform = SHARE_MEDIA.SINA;

        return Observable.create(new OauthFetcher(platform, activity))
                .flatMap(new LoginResultMapper(new ProfileFetcher(platform, activity)));
    }

    public Observable<Boolean> loginFacebook(Activity activity) {
        SHARE_MEDIA platform = SHARE_MEDIA.FACEBOOK;

        return Observable.create(new OauthFetcher(platform, activity))
                .flatMap(new LoginResultMapper(new ProfileFetcher(platform, activity)));
    }

    public Observable<Boolean> loginTwitter(Activity activity) {
        SHARE_MEDIA platform = SHARE_MEDIA.TWITTER;

        return Observable.create(new OauthFetcher(platform, activity))
                .flatMap(new LoginResultMapper(new ProfileFetcher(platform, activity)));
    }

    private static class ProfileFetcher implements Observable.OnSubscribe<Boolean> {
        SHARE_MEDIA media;
        Activity activity;
        String userId;

        public ProfileFetcher(SHARE_MEDIA media, Activity activity) {
            this.media = media;
            this.activity = activity;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            fetchProfile(subscriber);
        }

        public void fetchProfile(final Subscriber<? super Boolean> subscriber) {
            UMShareAPI.get(activity).getPlatformInfo(activity, media, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    if (map != null) {
                        String nickname = null, avatar = null;
                        boolean male = true;
                        // Each platform names its fields differently. A platform with no case
                        // here, such as TWITTER, leaves nickname and avatar null and male true, so
                        // only the gender is written.
                        switch (share_media.name()) {
                            case "WEIXIN":
                                avatar = map.get("profile_image_url");
                                nickname = map.get("screen_name");
                                // Only a gender value of "1" gives male; any other value,
                                // including a missing one, gives false.
                                male = "1".equals(map.get("gender"));
                                break;
                            case "QQ":
                                avatar = map.get("profile_image_url");
                                nickname = map.get("screen_name");
                                // Here the gender comes back as the Chinese character for male.
                                male = "男".equals(map.get("gender"));
                                break;
                            case "SINA":
                                avatar = map.get("profile_image_url");
                                nickname = map.get("name");
                                male = "m".equals(map.get("gender"));
                                break;
                            case "FACEBOOK":
                                // No gender is read here, so male stays true.
                                avatar = map.get("profilePictureUri");
                                nickname = map.get("name");
                                break;
                        }

                        // Only non-null nickname and avatar are written; the gender is always written.
                        UserConfig config = new UserConfig(userId);
                        if (nickname != null) {
                            config.setNickname(nickname);
                        }
                        if (avatar != null) {
                            config.setAvatarUrl(avatar);
                        }
                        config.setMale(male);
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    } else {
                        // A null profile map ends like a cancel, emitting false.
                        onCancel(share_media, i);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    // An error emits false and completes instead of calling onError, so this step
                    // never fails the login stream.
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }
            });
        }
    }

    private static class OauthFetcher implements Observable.OnSubscribe<String> {
        SHARE_MEDIA media;
        Activity activity;

        public OauthFetcher(SHARE_MEDIA media, Activity activity) {
            this.media = media;
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super String> subscriber) {
            fetchOauth(subscriber);
        }

        public void fetchOauth(final Subscriber<? super String> subscriber) {
            UMShareAPI.get(activity).doOauthVerify(activity, media, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    if (map != null) {
                        // The id is uid, else unionid, else usid. Without any of the three the
                        // login ends as a failed one.
                        String openId = map.get("uid");
                        if (openId == null) openId = map.get("unionid");
                        if (openId == null) openId = map.get("usid");
                        if (openId == null) {
                            onCancel(share_media, i);
                            return;
                        }

                        // Example: uid "abc" on WEIXIN gives "abc_WEIXIN"; the suffix keeps equal
                        // ids from different platforms apart.
                        String userId = openId + "_" + media.name();
                        // The key is saved before the id is emitted, so hasSession reports true
                        // even if the profile step then fails.
                        new AppConfig().setUserKey(userId);
                        subscriber.onNext(userId);
                        subscriber.onCompleted();
                    } else {
                        onCancel(share_media, i);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    TagLogger.getInstance().debug(throwable.getMessage());
                    // null stands for failure; LoginResultMapper turns it into false.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            });
        }
    }


    /**
     * Any stored user key counts as a session, whichever platform produced it.
     */
    public static boolean hasSession(AppConfig config) {
        return config.getUserKey() != null;
    }
}
