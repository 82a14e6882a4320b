/*
 * Builds the launcher screen. onCreate creates the presenter and the DailyDialogs component before
 * the base class setup. It then adds one fragment and one tab view for each entry in tabs, asks
 * the presenter to enable Bluetooth, schedules the daily cleanup, and offers the login choices
 * when nobody is signed in. Selecting a tab shows its fragment and hides the others, and the
 * selected index survives recreation through the saved state. A successful login posts "0" on the
 * event bus. Activity results go to the share SDK and, for an accepted Bluetooth request, back to
 * the presenter.
 */
package com.selravan.sports.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravan.sports.R;
import com.selravan.sports.base.ActivityComponent;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.BaseFragment;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.base.Presenter;
import com.selravan.sports.bluetooth.ShareHelper;
import com.selravan.sports.component.CmdIntentService;
import com.selravan.sports.ui.main.daily.DailyFragment;
import com.selravan.sports.ui.main.daily.MyFragment;
import com.selravan.sports.ui.main.daily.WeightFragment;
import com.selravan.sports.util.DensityUtil;
import com.umeng.socialize.UMShareAPI;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Launcher: the Daily, Weight and My tabs, with the main presenter as presenter and the pickers
 * of DailyDialogs as component. Offers sign-in while nobody is signed in.
 */
public class MainActivity extends BaseActivity {
    /**
     * The Bluetooth enable request that DailyFragment starts from this activity.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1000;
    /**
     * The saved-state key that holds the selected tab's index.
     */
    private static final String KEY_TAB = "tab";
    private static final int TAB_PADDING_DP = 6;

    private MainPresenterImp presenter;
    private DailyDialogs dialogs;
    /**
     * tabs and tabViews run in parallel: index i in both is the same tab, and the string form of i
     * is its fragment tag.
     */
    private BaseFragment[] tabs;
    private View[] tabViews;
    /**
     * Written by selectTab and saved in onSaveInstanceState.
     */
    private int selectedTab;
    private Subscription loginSubscription;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setupTabs stores each tab view's Integer index as its tag.
            selectTab((Integer) v.getTag());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, which asks the component for the layout and attaches any
        // restored fragment.
        presenter = MainPresenterImp.create(this);
        dialogs = new DailyDialogs(this);
        super.onCreate(savedInstanceState);
        // A fresh start opens tab 0. A recreated activity reopens the saved index, and getInt also
        // falls back to 0 when the key is absent.
        setupTabs(savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_TAB));
        presenter.enableBluetooth();
        CmdIntentService.scheduleDailyCleanup(this);
        if (!presenter.isSignedIn()) {
            offerLogin();
        }
    }

    /**
     * Adds the fragments that were not restored and one tab per fragment, its icon on top.
     */
    private void setupTabs(int selected) {
        // New instances are built on every onCreate. For a tag that the fragment manager already
        // holds, the restored fragment replaces the new one, which is never added.
        tabs = new BaseFragment[]{DailyFragment.newInstance(), WeightFragment.newInstance(),
                MyFragment.newInstance()};
        tabViews = new View[tabs.length];
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        int padding = DensityUtil.dp2px(this, TAB_PADDING_DP);
        for (int i = 0; i < tabs.length; i++) {
            String tag = String.valueOf(i);
            // Looking up by tag stops a recreated activity from adding a second copy of a restored
            // fragment into main_container.
            BaseFragment restored = (BaseFragment) manager.findFragmentByTag(tag);
            if (restored != null) {
                tabs[i] = restored;
            } else {
                transaction.add(R.id.main_container, tabs[i], tag);
            }
            TextView tab = new TextView(this);
            tab.setText(tabs[i].getTitleId());
            tab.setCompoundDrawablesWithIntrinsicBounds(0, tabs[i].getIconId(), 0, 0);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTag(i);
            tab.setOnClickListener(tabClickListener);
            // Zero width with weight 1 gives every tab an equal share of the bar's width.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabViews[i] = tab;
        }
        // commitNow attaches the added fragments before selectTab runs its own transaction that
        // shows and hides them.
        transaction.commitNow();
        selectTab(selected);
    }

    private void selectTab(int index) {
        selectedTab = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // Every fragment stays added; only the one at index is visible, and only its tab view
            // is marked selected.
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
            tabViews[i].setSelected(i == index);
        }
        transaction.commitNow();
    }

    /**
     * Lists the platforms in the order of R.array.login_platforms.
     */
    private void offerLogin() {
        new MaterialDialog.Builder(this)
                .title(R.string.login_title)
                .items(R.array.login_platforms)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // position is the item's index in the list, which login maps to a
                        // platform.
                        login(position);
                    }
                })
                .show();
    }

    private void login(int platform) {
        ShareHelper shareHelper = new ShareHelper();
        Observable<Boolean> result;
        // Positions 0 to 3 each pick one platform; any other position falls through to the Twitter
        // login.
        switch (platform) {
            case 0:
                result = shareHelper.loginWeixin(this);
                break;
            case 1:
                result = shareHelper.loginQq(this);
                break;
            case 2:
                result = shareHelper.loginWeibo(this);
                break;
            case 3:
                result = shareHelper.loginFacebook(this);
                break;
            default:
                result = shareHelper.loginTwitter(this);
                break;
        }
        // "0" makes the presenter load the new user's profile.
        loginSubscription = result.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                // A false result posts nothing. observeOn makes the post happen on the main
                // thread.
                if (success) {
                    EventBus.getInstance().post("0");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded to the share SDK, not only the ones from login.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only an accepted enable request calls the presenter again; a refused one is ignored.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            presenter.enableBluetooth();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back to reselect the same tab after recreation.
        outState.putInt(KEY_TAB, selectedTab);
    }

    @Override
    protected void onDestroy() {
        // This is still null when no login was started.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public ActivityComponent getComponent() {
        // Returns the same DailyDialogs that onCreate built before super.onCreate.
        return dialogs;
    }

    @Override
    public Presenter getPresenter() {
        // Returns the presenter that onCreate built before super.onCreate.
        return presenter;
    }
}
