/*
 * Shows a device's connection and sync state as an icon beside two stacked lines of text, all
 * built in code. The public show methods switch between four states: no device, disconnected,
 * ready to sync and transferring. A transfer spins the icon and turns clickability off, and that
 * flag then serves as the "transfer in progress" state. After a data transfer, a three-second
 * RxJava timer posts back to the main thread and restores the ready-to-sync look, and restartTimer
 * pushes that deadline back while the timer is still pending. The methods touch child views
 * directly, so calls belong on the main thread.
 */
package com.selravan.sports.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.util.DensityUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 设备状态 View
 */
public class DeviceStatusView extends LinearLayout {

    /**
     * Its drawable changes with each state, and it is the target of the rotation animation.
     */
    private ImageView statusIcon;
    private TextView statusText;
    private TextView lastTimeText;

    /**
     * Non-null only while the icon is spinning; startRotation checks it so animators are never
     * stacked.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * The pending delay that ends a data-transfer state; it is null or unsubscribed when none is
     * pending.
     */
    private Subscription timerSubscription;

    private SimpleDateFormat dateFormat;
    private String lastTimePrefix;

    public DeviceStatusView(Context context) {
        this(context, null);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        setOrientation(HORIZONTAL);
        int padding = DensityUtil.dp2px(context, 2.0F);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.bg_button_black);

        // Both children share one params object, so the icon and the text column are vertically
        // centred against each other.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // 状态图标
        statusIcon = new ImageView(context);
        addView(statusIcon, params);

        // 状态文本
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        int color = ContextCompat.getColor(context, R.color.white);

        statusText = new TextView(context);
        statusText.setTextColor(color);
        statusText.setMaxLines(2);

        lastTimeText = new TextView(context);
        lastTimeText.setTextColor(color);
        lastTimeText.setTextSize(10);
        lastTimeText.setMaxLines(1);

        layout.addView(statusText);
        layout.addView(lastTimeText);

        addView(layout, params);

        // 初始化格式化时间工具
        lastTimePrefix = getResources().getString(R.string.last_time);
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.sync_datetime_pattern), Locale.getDefault());
    }

    private void startRotation() {
        if (rotationAnimator == null) {
            // One full turn every 2000 ms, with a linear interpolator and infinite restart, keeps
            // the spin at a constant speed with no pause where each turn starts again.
            rotationAnimator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0F, 360F).setDuration(2000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(Animation.INFINITE);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotationAnimator.start();
        }
    }

    private void stopRotation() {
        if (rotationAnimator != null) {
            // Resets the angle so the icon is upright again; the field is then cleared so the next
            // transfer builds a fresh animator.
            statusIcon.setRotation(0F);
            rotationAnimator.end();
            rotationAnimator = null;
        }
    }

    /**
     * 未添加设备
     */
    public void showNoDevice() {
        cancelTimer();
        statusIcon.setImageResource(R.drawable.icon_device_status1);
        statusText.setText(R.string.no_device);
        lastTimeText.setVisibility(View.GONE);
    }

    /**
     * 设备连接断开
     */
    public void showDisconnected() {
        cancelTimer();
        statusIcon.setImageResource(R.drawable.icon_device_status2);
        statusText.setText(R.string.disconnected);
        lastTimeText.setVisibility(View.GONE);
    }

    /**
     * 准备同步数据
     */
    public void showSyncing(Date lastTime) {
        // A non-clickable view means a transfer is running, so the call is ignored rather than
        // overwriting the transfer text. A null date leaves the previous last-time text and its
        // visibility as they were.
        if (isClickable()) {
            statusIcon.setImageResource(R.drawable.icon_device_status3);
            statusText.setText(R.string.sync_data);
            if (lastTime != null) {
                lastTimeText.setText(lastTimePrefix + dateFormat.format(lastTime));
                lastTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新最近执行同步时间
     */
    public void updateLastTime(Date lastTime) {
        // Only the text is replaced; visibility is left to the state methods, so a new time
        // appears the next time the sync state is restored.
        if (lastTime != null) {
            lastTimeText.setText(lastTimePrefix + dateFormat.format(lastTime));
        }
    }

    /**
     * 显示状态
     */
    private void showTransferStatus(int resId) {
        // Marks the view busy; showSyncing and showSyncPending branch on this flag, and
        // onSyncFinished and cancelTimer reset it.
        setClickable(false);
        statusIcon.setImageResource(R.drawable.icon_device_status3);
        statusText.setText(resId);
        lastTimeText.setVisibility(View.GONE);
        startRotation();
    }

    /**
     * 同步完成
     */
    private void onSyncFinished() {
        statusText.setText(R.string.sync_data);
        // The last-time line comes back only if a time was ever set, so a device that has never
        // synced shows no empty line.
        if (!TextUtils.isEmpty(lastTimeText.getText())) {
            lastTimeText.setVisibility(View.VISIBLE);
        }
        stopRotation();
        setClickable(true);
    }

    /**
     * Returns the view to idle by dropping any pending transfer timer, stopping the spin and
     * restoring clickability. The show methods call it first so that no earlier timer fires
     * onSyncFinished over the new state.
     */
    private void cancelTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
        stopRotation();
        setClickable(true);
    }

    public void setTransferring(boolean isDataTransfer) {
        if (isDataTransfer) {
            showTransferStatus(R.string.data_transfer);
            // Its callback runs onSyncFinished, which restores the sync text, stops rotation and
            // makes the view clickable again. A timer still pending is dropped first.
            if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
                timerSubscription.unsubscribe();
            }
            // The timer fires on RxJava's background scheduler, and observeOn moves the callback
            // to the main thread because onSyncFinished touches views.
            timerSubscription = Observable.timer(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onSyncFinished();
                        }
                    });
        } else {
            // An EPO transfer has no timer of its own, so it stays spinning and non-clickable
            // until showSyncPending or a show method ends it.
            if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
                timerSubscription.unsubscribe();
                timerSubscription = null;
            }
            showTransferStatus(R.string.epo_transfer);
        }
    }

    /**
     * 结束传输，恢复同步状态
     */
    public void showSyncPending() {
        // Acts only while a transfer is running; cancelTimer makes the view clickable again, and
        // then the sync text and any last-time line are restored as onSyncFinished would do.
        if (!isClickable()) {
            cancelTimer();
            statusText.setText(R.string.sync_data);
            if (!TextUtils.isEmpty(lastTimeText.getText())) {
                lastTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 重新执行 Timer
     */
    public void restartTimer() {
        // Only a timer that is still pending is re-armed, so calls made after it fired or before
        // any data transfer do nothing. Each call moves the finish to three seconds from now.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
            timerSubscription = Observable.timer(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onSyncFinished();
                        }
                    });
        }
    }

}
