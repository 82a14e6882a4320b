/*
 * Keeps the signed-in user's profile, weight log, weather, selected day and selected wearable
 * device, and serves each to views through an RxJava BehaviorSubject that replays its latest
 * value. The constructor loads the saved profile, then subscribes to event-bus commands, device
 * picks, connection state and incoming Bluetooth data. Data is parsed on an io thread by
 * btCallback, which runs the device handshake: session, parameters, time, body update, EPO file,
 * then parameter merge. Synced records are saved and acknowledged. EPO data is downloaded to the
 * files directory and sent only once both a location fix and the file exist. The field device is
 * touched from both the main and io threads, and onDestroy must come last.
 */
package com.selravan.sports.ui.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.EventBus;
import com.selravan.sports.bluetooth.BluetoothScanner;
import com.selravan.sports.bluetooth.ConnectionManager;
import com.selravan.sports.bluetooth.DataRepository;
import com.selravan.sports.bluetooth.LocationHelper;
import com.selravan.sports.bluetooth.SessionConnectionManager;
import com.selravan.sports.bluetooth.ShareManager;
import com.selravan.sports.bluetooth.ShareHelper;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.DaoSession;
import com.selravan.sports.db.DailyDao;
import com.selravan.sports.db.LocationDataDao;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.MyDeviceDao;
import com.selravan.sports.db.TrainingDao;
import com.selravan.sports.db.WeightLog;
import com.selravan.sports.db.WeightLogDao;
import com.selravan.sports.network.bluetooth.BtResponseParser;
import com.selravan.sports.network.bluetooth.ConnectionEvent;
import com.selravan.sports.network.ftp.FtpUploader;
import com.selravan.sports.network.request.BTCreateBond;
import com.selravan.sports.network.request.BTGetdata;
import com.selravan.sports.network.request.BTGetparam;
import com.selravan.sports.network.request.BTLocationReceived;
import com.selravan.sports.network.request.BTLogOK;
import com.selravan.sports.network.request.BTNotification;
import com.selravan.sports.network.request.BTSendtime;
import com.selravan.sports.network.request.BTSession;
import com.selravan.sports.network.request.BTUpdate;
import com.selravan.sports.network.request.BTUpdateEPO;
import com.selravan.sports.network.response.BTData;
import com.selravan.sports.network.response.BTEPOReply;
import com.selravan.sports.network.response.BTGetEPO;
import com.selravan.sports.network.response.BTGetdataResult;
import com.selravan.sports.network.response.BTGetimage;
import com.selravan.sports.network.response.BTGetparamResult;
import com.selravan.sports.network.response.BTGettime;
import com.selravan.sports.network.response.BTSendLog;
import com.selravan.sports.network.response.BTSessionResult;
import com.selravan.sports.network.response.BTUpdateResult;
import com.selravan.sports.network.response.LocationResult;
import com.selravan.sports.network.response.WeatherResult;
import com.selravan.sports.ui.main.daily.RouteSummary;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.BluetoothUtils;
import com.selravan.sports.util.CalcUtils;
import com.selravan.sports.util.DailyDetailLoader;
import com.selravan.sports.util.DeviceSaver;
import com.selravan.sports.util.ImageUris;
import com.selravan.sports.util.SchedulerTransformer;
import com.selravan.sports.util.ScreenUtils;
import com.selravan.sports.util.SpPrefs;
import com.selravan.sports.util.SyncDataSaver;
import com.selravan.sports.util.TagLogger;
import com.selravan.sports.util.UserConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * onDestroy is the end of this object's life: it cancels all subscriptions, completes every
 * subject and nulls context, so nothing should be called after it.
 */
public class MainPresenter implements MainDataStore {
    /**
     * Used for the files and cache directories, the locale check and finishing on command "1";
     * onDestroy sets it to null.
     */
    BaseActivity context;
    /**
     * The currently selected device. It is replaced on the main thread by selectDevice, bindDevice
     * and loadSavedProfile, and read on the io thread by btCallback. clearDevice and several
     * readers take lock around it.
     */
    MyDevice device;
    ConnectionManager bluetoothService = new SessionConnectionManager();
    DataRepository dataRepository = new DataRepository();
    LocationHelper locationService = new LocationHelper(MyApplication.getInstance());
    BluetoothScanner bluetoothScanner;
    private UserConfig profile;
    ShareManager shareManager = new ShareManager();
    /**
     * Null until a weather result with retCode "200" and a non-empty list arrives; onResume treats
     * null as the cue to start location and the EPO check again.
     */
    WeatherResult weather;
    /**
     * "lat,lng" from the latest location fix, for example "30.2,120.1". It stays null until the
     * first fix, and every EPO message sent to the device carries it.
     */
    String location;
    /**
     * Absolute path of the EPO file, set when the existing file is under three days old or after a
     * successful download; null means no file is ready to send.
     */
    String epoPath;
    /**
     * Set only by enableBluetooth; until it is true, reconnectDevice does nothing.
     */
    boolean bluetoothEnabled;

    /**
     * Holds the long-lived subscriptions and timers so that onDestroy can cancel them with a
     * single call.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The 80-second EPO timer; onEpoReply cancels it so the timeout does not publish a second -1.
     */
    Subscription epoTimeout;
    BluetoothManager bluetoothManager;
    /**
     * In-memory copy of the user's weight rows. addWeight appends to it and removeWeight removes
     * by index, and the same list instance is republished after each change.
     */
    List<WeightLog> weightLogs;
    /**
     * Elapsed-realtime time of the last data-progress event. onGetData uses it to throttle
     * eventSubject, and the notification listener uses it to hold back notifications during a
     * sync.
     */
    volatile long lastEventTime;
    private Subscription discoveryTimeout;

    /**
     * parseData dispatches each parsed device message to one of these handlers; because the data
     * stream is observed on Schedulers.io, they run off the main thread.
     */
    private BtResponseParser btCallback = new BtResponseParser() {
        @Override
        public void onSessionResult(BTSessionResult result, String address) {
            // A session result ends the device's log upload, so the accumulated log directory is
            // uploaded and the next log chunk starts a new file.
            bluetoothService.onSessionResult(result, address);
            clearLogPath();
        }

        @Override
        public void onSession(BTSession session, String address) {
            bluetoothService.onSessionRequest(session, address);
            // Only a session with status 1 goes on. If the device's parameters are not cached yet
            // they are requested, and onGetParam then continues the handshake.
            if (session.status != 1) {
                return;
            }
            // device is read under lock because clearDevice can null it from the main thread at
            // the same time.
            BTGetparamResult param = null;
            lock.lock();
            if (device != null) {
                param = device.btParam;
            }
            lock.unlock();
            if (param == null) {
                bluetoothService.sendData(address, new BTGetparam().serialize().getBytes());
            }
        }

        @Override
        public void onGetParam(BTGetparamResult result, String address) {
            // Handshake order: set the device clock, push weight, height and notice targets, send
            // EPO if needed, then merge and publish the parameters. sendUpdate falls back to 120
            // weight and 170 height when none are stored.
            bluetoothService.sendData(address, new BTSendtime().serialize().getBytes());

            sendUpdate(address);
            updateEpoIfNeeded(result, address);
            applyParams(result);
        }

        @Override
        public void onGetTime(BTGettime gettime, String address) {
            //对时
            bluetoothService.sendData(address, new BTSendtime().serialize().getBytes());
        }

        @Override
        public void onUpdateResult(BTUpdateResult result, String address) {

        }

        @Override
        public void onGetData(BTGetdataResult result, String address) {
            // An empty batch returns early, with no progress event and no acknowledgement.
            if (result.detail.isEmpty()) {
                return;
            }
            // Throttles progress events to at most one per 500 ms. For packets at 0, 300 and 600
            // ms, 2000 is published at 0 and 600 ms only.
            long current = SystemClock.elapsedRealtime();
            if (current - lastEventTime > 500) {
                lastEventTime = current;
                eventSubject.onNext(2000);
            }
            String savedKey;
            // Records without an id are daily data. The day view reloads only if the saved key
            // equals selectedDateKey, the yyMMdd key of the chosen day; otherwise the data belongs
            // to another day and nothing is published.
            if (TextUtils.isEmpty(result.id)) {
                savedKey = SyncDataSaver.saveDailyData(dailyDao, locationDataDao, result, address);
                if (savedKey.equals(selectedDateKey)) {
                    addressSubject.onNext(address);
                }
            } else {
                // Training data publishes on addressNameSubject when no boundAddress is set or
                // when the saved key matches it.
                savedKey = SyncDataSaver.saveTrainingData(trainingDao, locationDataDao, result, address);
                if (boundAddress == null || savedKey.equals(boundAddress)) {
                    addressNameSubject.onNext(address);
                }
            }
            // Each saved record is acknowledged by sending back the ids of every detail, in
            // received order.
            sendLocationReceived(address, result.detail);
        }

        @Override
        public void onGetImage(BTGetimage getimage, String address) {

        }

        @Override
        public void onGetEpo(BTGetEPO epo, final String address) {
            // Three cases: with no location fix yet, location is started and the request gets no
            // reply now; with a file on disk it is sent straight away; otherwise the file is
            // downloaded first.
            if (location == null) {
                locationService.startLocation();
            } else if (epoPath != null && new File(epoPath).exists()) {
                sendEpo(address);
            } else {
                // Same file name as loadEpo, so both paths share one file and one download
                // timestamp.
                File epoFile = new File(context.getFilesDir(), "mediatek_epo");
                final String path = epoFile.getAbsolutePath();
                Subscription download = dataRepository.downloadFile(epoFile)
                        .compose(new SchedulerTransformer<Boolean>())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                // On a failed download nothing is sent and epoPath stays as it
                                // was.
                                if (success) {
                                    appConfig.setEpoDownloadTime(System.currentTimeMillis());
                                    epoPath = path;
                                    sendEpo(address);
                                }
                            }
                        });
                subscriptions.add(download);
            }
        }

        @Override
        public void onEpoReply(BTEPOReply reply, String address) {
            // Cancelling first keeps the 80-second timer from publishing -1 a second time. Both a
            // reply and a timeout publish the same -1.
            if (epoTimeout != null && !epoTimeout.isUnsubscribed()) {
                epoTimeout.unsubscribe();
            }
            eventSubject.onNext(-1);
        }

        @Override
        public void onSendLog(BTSendLog log, String address) {
            // The chunk is acknowledged before it is written; a failed write is only printed, so
            // the device is not asked to resend.
            bluetoothService.sendData(address, new BTLogOK().serialize().getBytes());
            writeLog(log, address);
        }
    };

    /**
     * The first chunk of a session creates <cache>/<btname>(<address>)/<yyyy-MM-dd HH:mm:ss>.txt,
     * truncating any existing file. Later chunks append to the same path until clearLogPath runs.
     * Each detail line is followed by CRLF, and IOExceptions are printed and dropped.
     */
    private void writeLog(BTSendLog log, String address) {
        FileOutputStream fos = null;
        try {
            boolean append = true;
            if (logPath == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getCacheDir().getAbsolutePath()).append("/")
                        .append(log.btname).append("(").append(address).append(")/")
                        .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .format(new Date())).append(".txt");
                String path = sb.toString();
                // btname and address come from the device, so the path is checked after
                // canonicalising. A btname such as "../../x" resolves outside the cache, throws,
                // is caught below, and leaves logPath null, so nothing is written.
                if (!isInsideDirectory(context.getCacheDir(), new File(path))) {
                    throw new IOException("Log path outside cache directory: " + path);
                }
                logPath = path;
                append = false;
            }
            File file = new File(logPath);
            // Creates the per-device directory on the first write; mkdirs does nothing if it
            // already exists.
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file, append);
            for (int i = 0; i < log.detail.length; i++) {
                fos.write(log.detail[i].getBytes());
                fos.write("\r\n".getBytes());
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The separator is appended so that a sibling directory with a longer name is rejected. For a
     * base of /data/cache, "/data/cache2/a" does not start with "/data/cache/". The base directory
     * itself is also rejected.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * Null between sessions. writeLog sets it on a session's first chunk and clearLogPath resets
     * it.
     */
    private String logPath;

    /**
     * Uploads the whole parent directory, that is every log file kept for that device name and
     * address, then forgets the path.
     */
    private void clearLogPath() {
        if (logPath != null) {
            FtpUploader.uploadDirectory(new File(logPath).getParentFile());
            logPath = null;
        }
    }

    @Override
    public Observable<RouteSummary> getDaySummaryObservable() {
        // The one-second debounce turns a burst of saves into a single load: saves at 0, 0.4 and
        // 0.8 s give one load near 1.8 s. The load runs on the debounce scheduler, off the main
        // thread, and reads selectedDateKey at load time.
        return addressSubject.debounce(1L, TimeUnit.SECONDS).map(new Func1<String, RouteSummary>() {
            @Override
            public RouteSummary call(String address) {
                return DailyDetailLoader.loadDailyDetail(address, selectedDateKey, dailyDao, locationDataDao);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Volatile because onGetData reads it on the io thread; clearDevice resets it to null.
     */
    volatile String boundAddress;

    /**
     * Guards reads and writes of device across the main and io threads; each use locks and unlocks
     * without a try/finally.
     */
    final private Lock lock = new ReentrantLock();

    /**
     * Collects the id of every detail, in order, into the acknowledgement that onGetData sends.
     */
    private void sendLocationReceived(String address, List<BTGetdataResult.Detail> details) {
        int size = details.size();
        String[] times = new String[size];
        for (int i = 0; i < size; i++) {
            times[i] = details.get(i).id;
        }
        bluetoothService.sendData(address, new BTLocationReceived(times).serialize().getBytes());
    }

    /**
     * 应用设备返回的参数
     *
     * @param result 设备返回的参数
     */
    void applyParams(BTGetparamResult result) {
        // Read once, under the lock that clearDevice uses, since a clear can null the field meanwhile.
        lock.lock();
        MyDevice device = this.device;
        lock.unlock();
        if (device != null) {
            // mergeDevice decides whether the parameters are taken. On true, the parameters are
            // cached, the device is marked connected and published, chosen as the profile's
            // current device, and a bond request goes out with the call-notice setting. On false
            // nothing changes.
            if (DeviceSaver.mergeDevice(myDeviceDao, result, device)) {
                device.btParam = result;
                device.connect = true;
                deviceSubject.onNext(device);
                //标记下当前选中设备
                if (profile != null) {
                    profile.selectDevice(device.getId());
                    createBond(profile.isCallNoticeEnabled());
                }
            }
        }
    }

    /**
     * Runs on the main thread and ignores events for any address other than the current device's.
     * A connection without cached parameters requests them and returns before publishing, so the
     * device stays marked disconnected until applyParams succeeds.
     */
    void onConnectionState(ConnectionEvent event) {
        if (device != null && event.address.equals(device.getAddress())) {
            if (event.connected) {
                //蓝牙连接上后先检查是否已取得设备参数
                if (device.btParam == null) {
                    if (event.name != null) {
                        device.setName(event.name);
                    }
                    //没有参数就请求参数
                    bluetoothService.sendData(event.address, new BTGetparam().serialize().getBytes());
                    return;
                } else if (profile != null && profile.isCallNoticeEnabled()) {
                    createBond(true);
                }
            } else {
                // On a disconnect the session state is reset so that the next connection starts a
                // fresh handshake.
                bluetoothService.resetSession();
            }
            device.connect = event.connected;
            deviceSubject.onNext(device);
        }
    }

    @Override
    public void onDestroy() {
        // The discovery timer is cancelled on its own because it is not kept in subscriptions.
        if (discoveryTimeout != null && !discoveryTimeout.isUnsubscribed()) {
            discoveryTimeout.unsubscribe();
        }
        subscriptions.unsubscribe();
        bluetoothScanner.release();
        bluetoothService.close();
        locationService.stopLocation();
        // Completing every subject ends the views' subscriptions to this presenter.
        avatarSubject.onCompleted();
        nicknameSubject.onCompleted();
        signatureSubject.onCompleted();
        callNoticeSubject.onCompleted();
        soundSubject.onCompleted();
        locationSubject.onCompleted();
        genderSubject.onCompleted();
        birthdaySubject.onCompleted();
        heightSubject.onCompleted();
        weatherSubject.onCompleted();
        stepGoalSubject.onCompleted();
        deviceSubject.onCompleted();
        weightSubject.onCompleted();
        addressSubject.onCompleted();
        addressNameSubject.onCompleted();
        eventSubject.onCompleted();
        syncIntervalSubject.onCompleted();
        context = null;
    }

    @Override
    public void onResume() {
        // weather stays null until a good result arrives, so location and the EPO check restart on
        // each resume until then.
        if (weather == null) {
            locationService.startLocation();
            loadEpo();
        }
    }

    /**
     * The file is reused when it exists and was downloaded less than 3 days ago, with no send from
     * here. Otherwise it is downloaded again and, on success, pushed through syncEpo. Downloaded 2
     * days ago means reuse; 4 days ago or missing means download.
     */
    private void loadEpo() {
        File epo = new File(context.getFilesDir(), "mediatek_epo");
        final String path = epo.getAbsolutePath();
        boolean load = true;
        if (epo.exists()) {
            long downloadTime = appConfig.getEpoDownloadTime();
            // 3 * 24 * 3600 * 1000 = 259,200,000, which fits in an int, so the int product does
            // not overflow.
            if (System.currentTimeMillis() - downloadTime < 3 * 24 * 3600 * 1000) {
                epoPath = path;
                load = false;
            }
        }
        if (load) {
            Subscription download = dataRepository.downloadFile(epo)
                    .compose(new SchedulerTransformer<Boolean>())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            if (success) {
                                appConfig.setEpoDownloadTime(System.currentTimeMillis());
                                epoPath = path;
                                syncEpo();
                            }
                        }
                    });
            subscriptions.add(download);
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * Creates the scanner and subscribes to location fixes. Each fix stores and persists
     * "lat,lng", tries an EPO sync, then looks up weather. Outside a Chinese locale a result with
     * retCode "500" is made locally, which onNext turns into null weather.
     */
    void requestLocation() {
        bluetoothScanner = new BluetoothScanner(bluetoothManager);
        Observable<WeatherResult> observable = locationService.getLocations()
                .flatMap(new Func1<LocationResult, Observable<WeatherResult>>() {
                    @Override
                    public Observable<WeatherResult> call(LocationResult result) {
                        TagLogger.getInstance().debug("定位成功");
                        location = result.lat + "," + result.lng;
                        appConfig.setLastLocation(location);
                        syncEpo();
                        Observable<WeatherResult> observable;
                        if (!ScreenUtils.isChineseLocale(context)) {
                            WeatherResult res = new WeatherResult();
                            res.retCode = "500";
                            observable = Observable.just(res);
                        } else {
                            String cityName = result.city;
                            // Drops one trailing 市 from the city and one trailing 省 from the
                            // province before the weather query; for example "广州市" becomes "广州".
                            if (cityName.endsWith("市")) {
                                cityName = cityName.substring(0, cityName.length() - 1);
                            }
                            String provinceName = result.province;
                            if (provinceName.endsWith("省")) {
                                provinceName = provinceName.substring(0, provinceName.length() - 1);
                            }
                            observable = dataRepository.getWeather(cityName, provinceName)
                                    .compose(new SchedulerTransformer<WeatherResult>());
                        }
                        return observable;
                    }
                });
        subscriptions.add(observable.subscribe(new Subscriber<WeatherResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(WeatherResult result) {
                // Anything other than retCode "200" with a non-empty result list publishes null,
                // which makes onResume retry.
                if ("200".equals(result.retCode) && result.result != null && result.result.size() != 0) {
                    weather = result;
                } else {
                    weather = null;
                }
                weatherSubject.onNext(weather);
            }
        }));
    }

    /**
     * Each subject replays its latest value to new subscribers, so a view attached after
     * loadSavedProfile still sees the profile. getWeatherObservable, getDeviceObservable and
     * getEventObservable add observeOn(mainThread). The other getters return the subject itself,
     * so those subscribers run on the thread that publishes.
     */
    final private BehaviorSubject<String> avatarSubject = BehaviorSubject.create();
    final private BehaviorSubject<String> nicknameSubject = BehaviorSubject.create();
    final private BehaviorSubject<String> signatureSubject = BehaviorSubject.create();
    final private BehaviorSubject<Boolean> callNoticeSubject = BehaviorSubject.create();
    final private BehaviorSubject<Boolean> soundSubject = BehaviorSubject.create();
    final private BehaviorSubject<Boolean> locationSubject = BehaviorSubject.create();
    /**
     * genderSubject carries true for male.
     */
    final private BehaviorSubject<Boolean> genderSubject = BehaviorSubject.create();
    final private BehaviorSubject<Date> birthdaySubject = BehaviorSubject.create();
    final private BehaviorSubject<Float> heightSubject = BehaviorSubject.create();
    final private BehaviorSubject<WeatherResult> weatherSubject = BehaviorSubject.create();
    final private BehaviorSubject<Integer> stepGoalSubject = BehaviorSubject.create();
    final private BehaviorSubject<MyDevice> deviceSubject = BehaviorSubject.create();
    final private BehaviorSubject<List<WeightLog>> weightSubject = BehaviorSubject.create();
    /**
     * Carries the address whose daily data the day summary should load; null clears it. It is
     * assigned in the constructor.
     */
    final private BehaviorSubject<String> addressSubject;
    final private BehaviorSubject<String> addressNameSubject;
    /**
     * Values published here: 0 when an EPO send starts, -1 on an EPO reply or timeout, and 2000
     * while data is arriving, at most once every 500 ms.
     */
    BehaviorSubject<Integer> eventSubject;
    /**
     * The profile's sync interval, re-sent on command "8".
     */
    private final BehaviorSubject<Integer> syncIntervalSubject;

    /**
     * Runs from the constructor and on commands "0" and "5". With a user key it publishes every
     * profile field, restores the saved device and reloads the weights. Without a key it drops the
     * profile and clears the addresses, but leaves device as it was and republishes it.
     */
    private void loadSavedProfile() {
        // The signed-in user's key is used for the profile and the weight logs.
        String key = appConfig.getUserKey();
        if (key != null) {
            profile = new UserConfig(key);
            syncIntervalSubject.onNext(profile.getSyncInterval());
            avatarSubject.onNext(profile.getAvatarUrl());
            nicknameSubject.onNext(profile.getNickname());
            signatureSubject.onNext(profile.getSignature());
            callNoticeSubject.onNext(profile.isCallNoticeEnabled());
            soundSubject.onNext(profile.isSoundEnabled());
            locationSubject.onNext(profile.isLocationEnabled());
            genderSubject.onNext(profile.isMale());
            birthdaySubject.onNext(profile.getBirthday());
            heightSubject.onNext(profile.getHeight());
            stepGoalSubject.onNext(profile.getStepGoal());
            //设置保存过的设备
            String id = profile.getCurrentDevice();
            if (id != null) {
                List<MyDevice> list = myDeviceDao.queryBuilder()
                        .where(MyDeviceDao.Properties.Id.eq(id))
                        .list();
                if (list.size() != 0) {
                    // The restored device is marked disconnected with no parameters, so the
                    // handshake runs again after reconnecting.
                    device = list.get(0);
                    device.connect = false;
                    device.btParam = null;
                    TagLogger.getInstance().debug(device.toString());
                    publishAddress(device.getAddress());
                }
            }
            //有保存过的设备就重新连接
            reconnectDevice();
            //设置保存过的体重
            weightLogs = weightLogDao.queryBuilder().where(WeightLogDao.Properties.UserId.eq(key)).list();
            // An empty weight list is published as null, not as an empty list.
            if (weightLogs == null || weightLogs.isEmpty()) {
                weightSubject.onNext(null);
            } else {
                weightSubject.onNext(weightLogs);
            }
        } else {
            profile = null;
            addressSubject.onNext(null);
            addressNameSubject.onNext(null);
        }
        deviceSubject.onNext(device);
    }

    @Override
    public Observable<String> getAvatarObservable() {
        return avatarSubject;
    }

    /**
     * Evicts any cached image for that file URI before publishing, so a view showing the same name
     * decodes the file again.
     */
    @Override
    public void setAvatar(String name) {
        if (profile != null) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromCache(ImageUris.fileUri(name));
            profile.setAvatarUrl(name);
            avatarSubject.onNext(name);
        }
    }

    @Override
    public Observable<String> getNicknameObservable() {
        return nicknameSubject;
    }

    @Override
    public Observable<String> getSignatureObservable() {
        return signatureSubject;
    }

    @Override
    public void setSignature(String value) {
        // Like every profile setter here, it does nothing when no profile is loaded, so the value
        // is neither stored nor published.
        if (profile != null) {
            profile.setSignature(value);
            signatureSubject.onNext(value);
        }
    }

    @Override
    public boolean isSignedIn() {
        // Decided by ShareHelper from appConfig, not by whether a profile is loaded here.
        return ShareHelper.hasSession(appConfig);
    }

    @Override
    public Observable<Boolean> getCallNoticeObservable() {
        return callNoticeSubject;
    }

    @Override
    public void setCallNotice(boolean value) {
        if (profile != null) {
            profile.setCallNoticeEnabled(value);
            callNoticeSubject.onNext(value);
        }
    }

    @Override
    public Observable<Boolean> getGenderObservable() {
        return genderSubject;
    }

    @Override
    public void setGender(boolean value) {
        if (profile != null) {
            profile.setMale(value);
            genderSubject.onNext(value);
        }
    }

    @Override
    public Observable<Date> getBirthdayObservable() {
        return birthdaySubject;
    }

    @Override
    public void setBirthday(Date date) {
        if (profile != null) {
            profile.setBirthday(date);
            birthdaySubject.onNext(date);
        }
    }

    @Override
    public Observable<Float> getHeightObservable() {
        return heightSubject;
    }

    @Override
    public void setHeight(float value) {
        if (profile != null) {
            profile.setHeight(value);
            heightSubject.onNext(value);
            // Weights are republished so that views which derive BMI from height recompute; this
            // is skipped when no weights are stored.
            if (weightLogs != null && !weightLogs.isEmpty()) {
                weightSubject.onNext(weightLogs);
            }
        }
    }

    @Override
    public Observable<WeatherResult> getWeatherObservable() {
        // Published from the location callback; views get it on the main thread.
        return weatherSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> getStepGoalObservable() {
        return stepGoalSubject;
    }

    @Override
    public void setStepGoal(int value) {
        if (profile != null) {
            profile.setStepGoal(value);
            stepGoalSubject.onNext(value);
        }
    }

    @Override
    public void share(Activity activity) {
        Bitmap bmp = ScreenUtils.captureScreen(activity);
        shareBitmap(activity, bmp);
    }

    @Override
    public void shareBitmap(Activity activity, Bitmap bmp) {
        // Compresses to JPEG at quality 60 before opening the share dialog. The bitmap is recycled
        // in finally even on failure, so the caller must not use it afterwards.
        String appName = activity.getString(R.string.app_name);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] bytes = baos.toByteArray();
            baos.close();
            shareManager.showShareDialog(activity, appName, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bmp.recycle();
        }
    }

    @Override
    public Observable<MyDevice> getDeviceObservable() {
        // applyParams publishes from the Bluetooth data thread; views get it on the main thread.
        return deviceSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean enableBluetooth() {
        // Does not turn Bluetooth on; it only reports whether the default adapter exists and is
        // enabled. When it is, it sets bluetoothEnabled and reconnects.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            bluetoothEnabled = true;
            reconnectDevice();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disconnects everything first so that only one link exists, then prefers the LE address (true
     * flag) and falls back to the classic address (false flag).
     */
    private void reconnectDevice() {
        if (bluetoothEnabled && device != null) {
            bluetoothService.disconnectAll();
            String address = device.getBtLeAddress();
            if (address != null) {
                bluetoothService.connectAddress(address, true);
            } else {
                address = device.getBtAddress();
                bluetoothService.connectAddress(address, false);
            }
        }
    }

    @Override
    public void addWeight(Float weight) {
        if (profile != null) {
            // Inserted with a null id for the DAO to fill and stamped with the current time.
            // Appending keeps the newest entry last, which getLastWeightValue relies on.
            WeightLog weightLog = new WeightLog(null, profile.getUserKey(), weight, System.currentTimeMillis(), null);
            weightLogDao.insert(weightLog);
            if (weightLogs == null) {
                weightLogs = new ArrayList<>();
            }
            weightLogs.add(weightLog);
            weightSubject.onNext(weightLogs);
        }
    }

    @Override
    public void removeWeight(int position) {
        // position indexes the in-memory list in published order; a position at or past its size
        // is ignored.
        if (weightLogs != null && weightLogs.size() > position) {
            WeightLog weightLog = weightLogs.get(position);
            weightLogDao.deleteByKey(weightLog.getId());
            weightLogs.remove(position);
            weightSubject.onNext(weightLogs);
        }
    }

    @Override
    public Observable<List<WeightLog>> getWeightObservable() {
        return weightSubject;
    }

    @Override
    public float[] getScoreRanges() {
        float height = getHeightValue();
        float[] scores = new float[5];
        scores[0] = CalcUtils.weightForBmi(10, height);
        scores[1] = CalcUtils.weightForBmi(18.5f, height);
        scores[2] = CalcUtils.weightForBmi(24, height);
        scores[3] = CalcUtils.weightForBmi(28, height);
        scores[4] = CalcUtils.weightForBmi(36, height);
        return scores;
    }

    @Override
    public float computeBmi(float weight) {
        return CalcUtils.bmiForWeight(weight, getHeightValue());
    }

    @Override
    public float getIdealWeight() {
        // A BMI of 21 is used as the ideal, converted to a weight at the current height.
        float idealBmi = 21;
        return CalcUtils.weightForBmi(idealBmi, getHeightValue());
    }

    /**
     * A height of 0 counts as unset; with no profile or no height, 170 is returned.
     */
    public float getHeightValue() {
        if (profile != null) {
            float height = profile.getHeight();
            if (height != 0) {
                return height;
            }
        }
        return 170;
    }

    /**
     * With no logs, 120 is returned; otherwise the last list entry's weight.
     */
    public float getLastWeightValue() {
        if (weightLogs == null || weightLogs.size() <= 0) {
            return 120;
        }
        return weightLogs.get(weightLogs.size() - 1).getWeight();
    }

    /**
     * startDate is the construction time and selectedDate starts equal to it.
     */
    private Date startDate = new Date();
    private Date selectedDate = startDate;
    /**
     * yyMMdd keys: this one formatter builds day keys and also parses the device's epo_ver and
     * formats the EPO download date.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
    /**
     * Volatile because onGetData and the day-summary load read it off the main thread.
     */
    volatile String selectedDateKey = dateFormat.format(selectedDate);

    @Override
    public void setSelectedDate(Date date) {
        // The key is updated before the address is published, so the day-summary load uses the new
        // day.
        selectedDate = date;
        selectedDateKey = dateFormat.format(selectedDate);
        if (device == null) {
            addressSubject.onNext(null);
        } else {
            addressSubject.onNext(device.getAddress());
        }
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    WeightLogDao weightLogDao;
    DailyDao dailyDao;
    TrainingDao trainingDao;
    LocationDataDao locationDataDao;
    MyDeviceDao myDeviceDao;
    private final AppConfig appConfig;
    SpPrefs preferences;
    private String localMac;

    /**
     * The four subject assignments and the DAO lookups must come before loadSavedProfile, which
     * publishes to those subjects and queries the DAOs. The notice targets are read from the
     * preferences file opened here.
     */
    public MainPresenter() {
        preferences = SpPrefs.open(MyApplication.getInstance(), "test");
        appConfig = new AppConfig();
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        weightLogDao = daoSession.getWeightLogDao();
        dailyDao = daoSession.getDailyDao();
        trainingDao = daoSession.getTrainingDao();
        locationDataDao = daoSession.getLocationDataDao();
        myDeviceDao = daoSession.getMyDeviceDao();
        addressSubject = BehaviorSubject.create();
        addressNameSubject = BehaviorSubject.create();
        eventSubject = BehaviorSubject.create();
        syncIntervalSubject = BehaviorSubject.create();
        //如果用户已经保存过设置就加载设置
        loadSavedProfile();
        //监听命令
        Subscription subs = EventBus.getInstance().toObservable(String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String command) {
                handleCommand(command);
            }
        });
        subscriptions.add(subs);
        //监听要绑定的蓝牙设备
        subs = EventBus.getInstance().toObservable(BluetoothDevice.class).subscribe(new Action1<BluetoothDevice>() {
            @Override
            public void call(BluetoothDevice device) {
                bindDevice(device);
            }
        });
        subscriptions.add(subs);
        //监听选中的已保存设备
        subs = EventBus.getInstance().toObservable(MyDevice.class).subscribe(new Action1<MyDevice>() {
            @Override
            public void call(MyDevice device) {
                selectDevice(device);
            }
        });
        subscriptions.add(subs);
        //监听连接状态
        subs = bluetoothService.getStateObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ConnectionEvent>() {
            @Override
            public void call(ConnectionEvent event) {
                onConnectionState(event);
            }
        });
        subscriptions.add(subs);
        //监听蓝牙数据
        subs = bluetoothService.getDataObservable().observeOn(Schedulers.io()).subscribe(new Action1<BTData>() {
                    @Override
                    public void call(BTData data) {
                        btCallback.parseData(data);
                    }
                });
        subscriptions.add(subs);
        //监听通知请求
        subs = EventBus.getInstance().toObservable(BTNotification.class).subscribe(new Action1<BTNotification>() {
            @Override
            public void call(BTNotification notification) {
                // For example, with the last data event 2 s ago the notification is dropped; at
                // 3.5 s it is sent.
                if (SystemClock.elapsedRealtime() - lastEventTime < 3000) {
                    //当正在同步时，不发送通知
                    return;
                }
                String address = null;
                lock.lock();
                // Only sent once the handshake has cached parameters for the current device.
                if (device != null && device.btParam != null) {
                    address = device.getAddress();
                }
                lock.unlock();
                if (address != null) {
                    bluetoothService.sendData(address, notification.serialize().getBytes());
                }
            }
        });
        subscriptions.add(subs);
    }

    // 处理通过事件总线收到的命令
    private void handleCommand(String command) {
        switch (command) {
            case "0":
            case "5":
                loadSavedProfile();
                break;
            case "1":
                // context is null after onDestroy.
                context.finish();
                break;
            case "2":
                // "2" drops the device without publishing, so views keep the last device; "7" also
                // publishes null device and addresses.
                clearDevice();
                break;
            case "7":
                clearDevice();
                deviceSubject.onNext(null);
                addressSubject.onNext(null);
                addressNameSubject.onNext(null);
                break;
            case "8":
                if (profile != null) {
                    syncIntervalSubject.onNext(profile.getSyncInterval());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does not publish anything; callers that want views updated publish themselves.
     */
    private void clearDevice() {
        lock.lock();
        device = null;
        lock.unlock();
        boundAddress = null;
        bluetoothService.disconnectAll();
    }

    /**
     * The parameter shadows the field; this.device is the saved record. An existing row is looked
     * up by the LE or the classic address depending on the device's LE capability, and a new
     * unsaved MyDevice is made when there is none. Connection uses the BluetoothDevice object
     * itself.
     */
    private void bindDevice(BluetoothDevice device) {
        clearDevice();
        String address = device.getAddress();
        if (BluetoothUtils.isLeCapable(device)) {
            List<MyDevice> list = myDeviceDao.queryBuilder()
                    .where(MyDeviceDao.Properties.Bt_le_address.eq(device.getAddress()))
                    .list();
            if (list.size() != 0) {
                this.device = list.get(0);
            } else {
                this.device = new MyDevice(null, null, address, null, null, null);
            }
        } else {
            List<MyDevice> list = myDeviceDao.queryBuilder()
                    .where(MyDeviceDao.Properties.Bt_address.eq(device.getAddress()))
                    .list();
            if (list.size() != 0) {
                this.device = list.get(0);
            } else {
                this.device = new MyDevice(null, address, null, null, null, null);
            }
        }
        deviceSubject.onNext(this.device);
        publishAddress(address);
        bluetoothService.connectDevice(device);
    }

    /**
     * Both the day summary and the training listener are pointed at the same address.
     */
    private void publishAddress(String address) {
        addressSubject.onNext(address);
        addressNameSubject.onNext(address);
    }

    /**
     * 连接选中的已保存设备
     *
     * @param myDevice 选中的设备
     */
    private void selectDevice(MyDevice myDevice) {
        // Unlike bindDevice, the saved record is used as given and connected by address,
        // preferring LE.
        clearDevice();
        device = myDevice;
        deviceSubject.onNext(device);
        publishAddress(device.getAddress());
        String leAddress = device.getBtLeAddress();
        if (leAddress != null) {
            bluetoothService.connectAddress(leAddress, true);
        } else {
            String classicAddress = device.getBtAddress();
            bluetoothService.connectAddress(classicAddress, false);
        }
    }

    @Override
    public Observable<Integer> getEventObservable() {
        return eventSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Publishes 0 now and -1 after 80 s unless onEpoReply cancels the timer first.
     */
    private void startEpoTimeout() {
        TagLogger.getInstance().debug("更新epo");
        eventSubject.onNext(0);
        epoTimeout = Observable.timer(80000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        eventSubject.onNext(-1);
                    }
                });
        subscriptions.add(epoTimeout);
    }

    /**
     * Runs only after the handshake has cached parameters; it is called after an EPO download and
     * on each location fix.
     */
    private void syncEpo() {
        if (device != null && device.btParam != null) {
            updateEpoIfNeeded(device.btParam, device.getAddress());
        }
    }

    /**
     * epo_ver is parsed as yyMMdd. When it is under 4 days old only the location is sent; when it
     * is empty, unparsable or older, the full file goes out. For example, 2 days old sends the
     * location only, and 5 days old sends the file.
     */
    private void updateEpoIfNeeded(BTGetparamResult params, String address) {
        // Nothing is sent until both a location and a downloaded EPO file exist. sendEpo
        // dereferences both.
        if (location == null || epoPath == null) {
            return;
        }
        boolean update = true;
        if (!TextUtils.isEmpty(params.init.epo_ver)) {
            try {
                long time = dateFormat.parse(params.init.epo_ver).getTime();
                // 4 * 24 * 3600 * 1000 = 345,600,000, which still fits in an int.
                if (System.currentTimeMillis() - time < 4 * 24 * 3600 * 1000) {
                    bluetoothService.sendData(address, new BTUpdateEPO(location, null, null).serialize());
                    update = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (update) {
            sendEpo(address);
        }
    }

    private void sendEpo(String address) {
        //启动epo更新超时任务
        startEpoTimeout();
        // The date sent with the file is the download time formatted as yyMMdd.
        String epoDate = dateFormat.format(new Date(appConfig.getEpoDownloadTime()));
        File epo = new File(epoPath);
        bluetoothService.sendData(address, new BTUpdateEPO(location, epoDate, epo).serialize());
    }

    /**
     * Notice targets come from the preferences and default to 0.
     */
    private void sendUpdate(String address) {
        BTUpdate update = new BTUpdate();
        update.setWeight(String.valueOf(getLastWeightValue()));
        update.setHeight(String.valueOf(getHeightValue()));
        update.setCalorienotice(getCalorieNotice());
        update.setStepnotice(getStepNotice());
        update.setDistancenotice(getDistanceNotice());
        bluetoothService.sendData(address, update.serialize().getBytes());
    }

    @Override
    public Date syncData() {
        Date now = null;
        if (device != null) {
            // The request time is stored as the last sync time before any data arrives; with no
            // device nothing is sent and null is returned.
            bluetoothService.sendData(device.getAddress(), new BTGetdata().serialize().getBytes());
            now = new Date();
            device.setTime(now);
            myDeviceDao.update(device);
        }
        return now;
    }

    @Override
    public Date getLastSyncDate() {
        return device == null ? null : device.getTime();
    }

    @Override
    public long getDeviceId() {
        // Returns -1 unless the device is connected and its handshake has cached parameters.
        return device != null && device.connect && device.btParam != null ? device.getId() : -1;
    }

    @Override
    public Date getSelectedDate() {
        return selectedDate;
    }

    @Override
    public void setCreateBond(boolean push) {
        if (device != null && device.btParam != null && device.connect) {
            createBond(push);
        }
    }

    /**
     * Callers check that device is non-null first. localMac is looked up again while null or equal
     * to the literal compared here. With push, discovery runs for 30 s, and a new push cancels the
     * old timer: pushes at 0 s and 20 s cancel discovery at 50 s.
     */
    private void createBond(boolean push) {
        if (localMac == null || "02:00:00:00:00:00".equals(localMac)) {
            localMac = BluetoothUtils.getAddress(BluetoothAdapter.getDefaultAdapter());
        }
        bluetoothService.sendData(device.getAddress(),
                new BTCreateBond(push, localMac).serialize().getBytes());
        if (push) {
            if (discoveryTimeout != null && !discoveryTimeout.isUnsubscribed()) {
                discoveryTimeout.unsubscribe();
            }
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
            discoveryTimeout = Observable.timer(30L, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                }
            });
        }
    }

    public int getStepNotice() {
        // Notice targets are ints in the preferences file opened in the constructor, defaulting to
        // 0.
        return preferences.getInt("step", 0);
    }

    public int getCalorieNotice() {
        return preferences.getInt("calorie", 0);
    }

    public int getDistanceNotice() {
        return preferences.getInt("distance", 0);
    }

    /**
     * 得到设置的每日同步时间
     */
    @Override
    public Observable<Integer> getSyncIntervalObservable() {
        // Replays the last interval, which is published only when a profile is loaded and on
        // command "8".
        return syncIntervalSubject;
    }
}
