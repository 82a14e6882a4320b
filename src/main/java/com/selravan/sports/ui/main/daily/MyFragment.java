/*
 * Builds the profile tab. onAttach takes a DailyRepository and a MainDataStore from the hosting
 * BaseActivity, and onCreateView inflates the layout and runs one bind method per row. Each bind
 * subscribes to a mainData observable to render its row. The height, birthday, gender, signature
 * and nickname rows also cache the latest value in a field. The editable rows pass their clicks
 * through DelayTransformer into a dailyRepository picker, and the picker's result is written back
 * through a mainData setter. Every Subscription goes into one CompositeSubscription that is
 * created per view and unsubscribed in onDestroyView.
 */
package com.selravan.sports.ui.main.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.BaseFragment;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.ui.bt.BTActivity_;
import com.selravan.sports.ui.main.DailyRepository;
import com.selravan.sports.ui.main.MainDataStore;
import com.selravan.sports.ui.notification.NotifiActivity_;
import com.selravan.sports.ui.settings.SettingsActivity_;
import com.selravan.sports.util.DelayTransformer;
import com.selravan.sports.util.ImageUris;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Profile tab. Each row shows a value observed from the model, and most rows open a picker on tap
 * that starts from the last observed value and writes the picked value back to the mainData.
 */
public class MyFragment extends BaseFragment {
    /**
     * Holds every Rx subscription made for the current view. It is replaced in each onCreateView
     * and unsubscribed in onDestroyView, so the row observers stop together with the view they
     * write to.
     */
    private CompositeSubscription subscriptions;

    /**
     * Supplies the picker and editor observables; it is taken from the host activity's
     * getComponent in onAttach.
     */
    private DailyRepository dailyRepository;
    /**
     * Source of every observed profile value and target of every edit; it is taken from the host
     * activity's getPresenter in onAttach.
     */
    private MainDataStore mainData;
    /**
     * Last gender emitted by mainData, where true means male. It seeds pickGender and keeps its
     * initial true until the first emission.
     */
    private boolean male = true;
    /**
     * Last height emitted, used as the pickHeight seed; a value of exactly 0 is rendered as no
     * value.
     */
    private float height;
    /**
     * Last birthday emitted, possibly null, passed unchanged to pickBirthday on the next click.
     */
    private Date birthday;
    /**
     * Last signature emitted, passed to editSignature as the starting text.
     */
    private String signature;
    /**
     * Last nickname emitted, written by the observer in bindName.
     */
    private String nickname;
    private String deviceId;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        subscriptions = new CompositeSubscription();
        // The bind calls below use dailyRepository and mainData. Those are set in onAttach, which always
        // runs before onCreateView.
        View layout = inflater.inflate(R.layout.fragment_settings, container, false);
        bindHeader(layout);
        bindName(layout);
        bindSignature(layout);
        bindCallNotice(layout);
        bindNoticeButton(layout);
        bindGender(layout);
        bindBirthday(layout);
        bindHeight(layout);
        bindDevice(layout);
        // The settings icon uses a plain click listener, so it is not tracked in subscriptions and
        // does not pass through DelayTransformer.
        layout.findViewById(R.id.settings_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SettingsActivity_.class));
            }
        });
        return layout;
    }

    private void bindDevice(View layout) {
        //点击绑定设备
        Subscription subscription;

        // The device id is read from mainData at click time, not from a cached field, and is
        // passed to BTActivity_ under the extra key connectedDeviceId.
        subscription = RxView.clicks(layout.findViewById(R.id.device_rl)).compose(DelayTransformer.getInstance()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Intent intent = new Intent(getContext(), BTActivity_.class);
                intent.putExtra("connectedDeviceId", mainData.getDeviceId());
                startActivity(intent);
            }
        });
        subscriptions.add(subscription);
        //显示设备名称
        final TextView deviceText = (TextView) layout.findViewById(R.id.device_tv);
        // A null device means nothing is bound and renders the no_device2 string.
        subscription = mainData.getDeviceObservable().subscribe(new Action1<MyDevice>() {
            @Override
            public void call(MyDevice device) {
                if (device == null) {
                    deviceText.setText(R.string.no_device2);
                } else {
                    deviceText.setText(device.getName());
                }
            }
        });
        subscriptions.add(subscription);

    }

    private void bindHeight(View layout) {
        Subscription subscription;
        //show and refresh
        final TextView heightText = (TextView) layout.findViewById(R.id.height_tv);
        // Caches the height before rendering so that a later click seeds the picker with it. The
        // label truncates: 172.6 shows as 172 followed by the cm string, and exactly 0 shows the
        // none string.
        subscription = mainData.getHeightObservable().subscribe(new Action1<Float>() {
            @Override
            public void call(Float height) {
                MyFragment.this.height = height;
                if (height == 0) {
                    heightText.setText(R.string.none);
                } else {
                    heightText.setText(height.intValue() + getString(R.string.cm));
                }
            }
        });
        subscriptions.add(subscription);
        //click
        subscription = RxView.clicks(layout.findViewById(R.id.height_rl)).compose(DelayTransformer.getInstance())
                .flatMap(new Func1<Void, Observable<Float>>() {
                    @Override
                    public Observable<Float> call(Void aVoid) {
                        // The picker is seeded with the cached height, not with a value read back
                        // from the mainData.
                        return dailyRepository.pickHeight(height);
                    }
                }).subscribe(new Action1<Float>() {
                    @Override
                    public void call(Float height) {
                        // This subscriber changes neither the label nor the cached height; both
                        // change only in the observer above.
                        mainData.setHeight(height);
                    }
                });
        subscriptions.add(subscription);

    }

    private void bindBirthday(View layout) {
        Subscription subscription;
        //show and refresh
        final SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.birthday_pattern), Locale.getDefault());
        final TextView birthdayText = (TextView) layout.findViewById(R.id.birthday_tv);
        // The cache is updated even when the date is null, so the next click passes null to
        // pickBirthday; a null date renders the none string.
        subscription = mainData.getBirthdayObservable().subscribe(new Action1<Date>() {
            @Override
            public void call(Date date) {
                birthday = date;
                if (date == null) {
                    birthdayText.setText(R.string.none);
                } else {
                    birthdayText.setText(sdf.format(date));
                }
            }
        });
        subscriptions.add(subscription);
        //click
        subscription = RxView.clicks(layout.findViewById(R.id.birthday_rl)).compose(DelayTransformer.getInstance())
                .flatMap(new Func1<Void, Observable<Date>>() {
                    @Override
                    public Observable<Date> call(Void aVoid) {
                        return dailyRepository.pickBirthday(birthday);
                    }
                }).subscribe(new Action1<Date>() {
                    @Override
                    public void call(Date birthday) {
                        mainData.setBirthday(birthday);
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindGender(View layout) {
        Subscription subscription;
        //show and refresh
        final TextView genderText = (TextView) layout.findViewById(R.id.gender_tv);
        subscription = mainData.getGenderObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean gender) {
                // Unboxes the emitted Boolean into the cached picker seed; true renders the male
                // string, false the female string.
                male = gender;
                genderText.setText(gender ? R.string.male : R.string.female);
            }
        });
        subscriptions.add(subscription);
        //click
        subscription = RxView.clicks(layout.findViewById(R.id.gender_rl)).compose(DelayTransformer.getInstance())
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {
                        return dailyRepository.pickGender(male);
                    }
                }).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean gender) {
                        mainData.setGender(gender);
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindNoticeButton(View layout) {
        // A click only opens NotifiActivity_; no checked state is read or written here.
        layout.findViewById(R.id.app_notice_cb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), NotifiActivity_.class));
            }
        });
    }

    private void bindCallNotice(View layout) {
        Subscription subscription;
        //show and refresh
        final CheckBox callNoticeBox = (CheckBox) layout.findViewById(R.id.call_notice_cb);
        final TextView callNoticeState = (TextView) layout.findViewById(R.id.call_notice_state_tv);
        // One emission drives both the checkbox and its state text, so the two stay in agreement.
        subscription = mainData.getCallNoticeObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOn) {
                callNoticeBox.setChecked(isOn);
                callNoticeState.setText(isOn ? R.string.notice_open : R.string.notice_close);
            }
        });
        subscriptions.add(subscription);
        //click
        callNoticeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mainData.setCallNotice(isChecked);
                mainData.setCreateBond(isChecked);
            }
        });
    }

    private void bindSignature(View layout) {
        Subscription subscription;
        //show and refresh
        final TextView signatureText = (TextView) layout.findViewById(R.id.sign_tv);
        // An empty or null signature renders as the signature label, a full-width colon and the
        // none string; any other value renders as the label, the colon and the text.
        subscription = mainData.getSignatureObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String signature) {
                MyFragment.this.signature = signature;
                if (TextUtils.isEmpty(signature)) {
                    signatureText.setText(getString(R.string.signature) + "：" + getString(R.string.none));
                } else {
                    signatureText.setText(getString(R.string.signature) + "：" + signature);
                }
            }
        });
        subscriptions.add(subscription);
        //click
        subscription = RxView.clicks(signatureText).compose(DelayTransformer.<Void>getInstance())
                .flatMap(new Func1<Void, Observable<String>>() {
                    @Override
                    public Observable<String> call(Void aVoid) {
                        return dailyRepository.editSignature(signature);
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String signature) {
                        mainData.setSignature(signature);
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindName(View layout) {

        //show and refresh
        final TextView nameText = (TextView) layout.findViewById(R.id.name_tv);
        // Display only: this tab has no nickname editor, and an empty or null name shows the none
        // string.
        Subscription subscription = mainData.getNicknameObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String name) {
                MyFragment.this.nickname = name;
                if (TextUtils.isEmpty(name)) {
                    nameText.setText(R.string.none);
                } else {
                    nameText.setText(name);
                }
            }
        });
        subscriptions.add(subscription);
    }

    private void bindHeader(View layout) {
        //show and refresh
        final SimpleDraweeView headerView = (SimpleDraweeView) layout.findViewById(R.id.header_iv);
        // A null avatar URL falls back to the bundled default_header drawable; any other string is
        // parsed as a URI for the drawee view.
        Subscription subscription = mainData.getAvatarObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                if (url == null) {
                    headerView.setImageURI(ImageUris.resUri(R.drawable.default_header));
                } else {
                    headerView.setImageURI(Uri.parse(url));
                }
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        // The null check covers the case where no composite was created. Because onCreateView
        // builds a new composite each time, unsubscribing this one does not affect the next view.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity whose component is a DailyRepository and whose presenter
        // is a MainDataStore; any other host makes these casts throw ClassCastException.
        dailyRepository = (DailyRepository) ((BaseActivity) context).getComponent();
        mainData = (MainDataStore) ((BaseActivity) context).getPresenter();
    }

    /**
     * Drawable and string resources this fragment reports as its tab icon and title through
     * BaseFragment.
     */
    @Override
    public int getIconId() {
        return R.drawable.tab_my;
    }

    @Override
    public int getTitleId() {
        return R.string.my;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the switch. Request code 1, its only case, leaves all state
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    break;
            }

        }
    }

}
