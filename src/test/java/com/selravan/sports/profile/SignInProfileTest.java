/*
 * Tests sign-in and the profile tab through ProfileKit. A first start with no user offers the
 * platforms, and the pick stores a user key built from ANDROID_ID and the platform name. Picks
 * made in the profile dialogs go into UserConfig and must show again after a restart. The
 * call-notice switch is checked both in storage and in createbond messages to a connected Watch,
 * with discovery ending on the kit's test clock. The device row must open the scan screen with the
 * stored current device. Each test builds a new kit and stops it.
 */
package com.selravan.sports.profile;

import static com.selravan.sports.profile.ProfileKit.USER;
import static com.selravan.sports.profile.ProfileKit.dialog;
import static com.selravan.sports.profile.ProfileKit.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selravan.sports.R;
import com.selravan.sports.profile.ProfileKit.Watch;
import com.selravan.sports.ui.bt.BTActivity_;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.UserConfig;
import com.selravan.sports.view.HeightRuler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Sign-in and the My tab, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SignInProfileTest {
    private ProfileKit phone;

    @Before
    public void setUp() throws Exception {
        phone = new ProfileKit();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** With no user the five platforms are offered; one signs in and the My tab shows the new profile. */
    @Test
    public void signInThroughAPlatformLoadsTheNewProfile() {
        // A fixed ANDROID_ID makes the key predictable: "a1b2c3d4" plus "_QQ".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4");
        phone.start();

        MaterialDialog offer = dialog();
        assertEquals(Arrays.asList("微信", "QQ", "新浪微博", "Facebook", "Twitter"), offer.getItems());
        // Position 1 is the second item, so this picks the second platform, whose name becomes the
        // key's suffix.
        offer.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("a1b2c3d4_QQ", new AppConfig().getUserKey());
        assertTrue(phone.presenter().isSignedIn());
        phone.tab(2);
        // Fresco's controller names the image it was given: the default picture.
        assertTrue(((SimpleDraweeView) phone.activity.findViewById(R.id.header_iv)).getController().toString()
                .contains("uri=res:/" + R.drawable.default_header + ","));
        // A new profile shows the none string in each field, and the signature row puts it after a
        // label and a full-width colon.
        String none = phone.activity.getString(R.string.none);
        assertEquals(none, phone.text(R.id.name_tv));
        assertEquals(phone.activity.getString(R.string.signature) + "：" + none, phone.text(R.id.sign_tv));
        assertEquals(none, phone.text(R.id.height_tv));
        assertEquals(none, phone.text(R.id.birthday_tv));
    }

    /** Signature, gender, birthday and height are picked, stored for the user and shown after a restart. */
    @Test
    public void profileValuesArePickedStoredAndShownAfterRestart() {
        // A stored user and nickname let start begin signed in, with no platform dialog.
        new AppConfig().setUserKey(USER);
        new UserConfig(USER).setNickname("Lin");
        phone.start();
        phone.tab(2);

        phone.tap(R.id.sign_tv);
        MaterialDialog signature = dialog();
        signature.getInputEditText().setText("Run daily");
        ok(signature);
        phone.tap(R.id.gender_rl);
        MaterialDialog gender = dialog();
        // Gender item 1 is stored as not male and shown as female.
        gender.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        ok(gender);
        phone.tap(R.id.birthday_rl);
        MaterialDialog birthday = dialog();
        ((DatePicker) birthday.getCustomView()).updateDate(1990, 4, 17);
        ok(birthday);
        phone.tap(R.id.height_rl);
        MaterialDialog height = dialog();
        ((HeightRuler) ((FrameLayout) height.getCustomView()).getChildAt(0)).setSelectedValue(178);
        ok(height);

        UserConfig user = new UserConfig(USER);
        assertEquals("Run daily", user.getSignature());
        assertFalse(user.isMale());
        assertEquals(178f, user.getHeight(), 0.01);
        // A new activity reads the values back from storage, not from old view state.
        phone.restart();
        phone.tab(2);
        assertEquals("Lin", phone.text(R.id.name_tv));
        assertEquals(phone.activity.getString(R.string.signature) + "：Run daily", phone.text(R.id.sign_tv));
        assertEquals(phone.activity.getString(R.string.female), phone.text(R.id.gender_tv));
        assertEquals("1990-05-17", phone.text(R.id.birthday_tv));
        assertEquals("178" + phone.activity.getString(R.string.cm), phone.text(R.id.height_tv));
    }

    /** The call notice switch is stored and sent to the connected watch; on, discovery runs for 30 s. */
    @Test
    public void callNoticeSwitchIsStoredAndSentToTheWatch() {
        new AppConfig().setUserKey(USER);
        phone.start();
        Watch watch = phone.connect();
        phone.tab(2);

        // Switching on stores the flag and sends createbond #2 with isopen 1 and the phone's
        // adapter address, and discovery is running.
        phone.tap(R.id.call_notice_cb);
        assertTrue(new UserConfig(USER).isCallNoticeEnabled());
        assertEquals(phone.activity.getString(R.string.notice_open), phone.text(R.id.call_notice_state_tv));
        JSONObject on = watch.await("createbond", 1);
        assertEquals(1, on.optInt("isopen"));
        assertEquals("11:22:33:44:55:66", on.optString("bt_address"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(adapter.isDiscovering());

        phone.tap(R.id.call_notice_cb);
        assertFalse(new UserConfig(USER).isCallNoticeEnabled());
        // Switching off sends createbond #3 with isopen 0, but discovery still runs until its 30 s
        // are up: at 29 s it is on, and at 30 s it has stopped.
        assertEquals(0, watch.await("createbond", 2).optInt("isopen"));
        phone.clock.advanceTimeBy(29, TimeUnit.SECONDS);
        assertTrue(adapter.isDiscovering());
        phone.clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertFalse(adapter.isDiscovering());
    }

    /** The device row opens the scan screen with the connected watch's id. */
    @Test
    public void deviceRowOpensTheScanScreenWithTheConnectedWatch() {
        new AppConfig().setUserKey(USER);
        phone.start();
        phone.connect();
        phone.tab(2);
        assertEquals("SW01-5566", phone.text(R.id.device_tv));

        phone.tap(R.id.device_rl);
        // The current device id is stored as a string and must reach the scan screen as a long
        // extra.
        long id = Long.parseLong(new UserConfig(USER).getCurrentDevice());
        assertEquals(id, phone.opened(BTActivity_.class).getIntent().getLongExtra("connectedDeviceId", -1));
    }
}
