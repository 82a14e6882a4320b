/*
 * Downloads an APK from the "download_url" extra into the external cache directory and shows
 * progress in an ongoing notification with id 9999. When the download completes, it opens the
 * system installer for the file. showDownloadNotification must run before the other notification
 * methods, because they modify the notification and notificationManager fields it sets. On an HTTP
 * error or IOException the notification shows a failure message, and tapping it restarts this
 * service with the same URL.
 */
package com.selravan.sports.component;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import com.selravan.sports.R;
import com.selravan.sports.network.NetworkManager;

import java.io.File;
import java.io.IOException;

public class UpdateAppIntentService extends IntentService {

    private Notification notification;
    /**
     * The last whole percentage posted, starting at 0; the notification is re-posted only when
     * this changes.
     */
    private int lastProgress;
    private String downloadUrl;
    private NotificationManager notificationManager;

    public UpdateAppIntentService() {
        super("update_app");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        downloadUrl = intent.getStringExtra("download_url");
        // A missing URL or unmounted storage ends the work before any notification is shown.
        if (downloadUrl == null) {
            return;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        showDownloadNotification();

        Request request = new Request.Builder().url(downloadUrl).build();
        Call call = NetworkManager.getInstance().getHttpClient().newCall(request);
        try {
            Response response = call.execute();
            // A non-2xx response closes the body and switches the notification to the failure
            // text.
            if (!response.isSuccessful()) {
                response.body().close();
                showFailureNotification();
                return;
            }

            // Held as a float so the ratio below is not integer division: 512000 of 2048000 bytes
            // gives 0.25, which shows as 25%.
            final float length = response.body().contentLength();
            BufferedSource source = response.body().source();
            ForwardingSource forwardingSource = new ForwardingSource(source) {

                long totalBytesRead = 0L;
                int i = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Progress is computed only on read calls 0, 200, 400 and so on, which limits
                    // how often the notification is rebuilt.
                    if (i % 200 == 0) {
                        updateProgress(totalBytesRead / length);
                    }
                    i++;
                    return bytesRead;
                }
            };

            // A fixed file name, so each download overwrites the previous APK.
            String appFilePath = getExternalCacheDir() + "/Sports.apk";
            BufferedSink sink = Okio.buffer(Okio.sink(new File(appFilePath)));
            try {
                sink.writeAll(forwardingSource);
            } finally {
                response.body().close();
                sink.close();
            }

            installApk(appFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            showFailureNotification();
        }
    }

    private void showDownloadNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_progress);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        notification = builder.setOngoing(true)
                .setContent(remoteViews)
                .setTicker(getString(R.string.start_download))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        notificationManager.notify(9999, notification);
    }

    private void showFailureNotification() {
        Intent intent = new Intent(this, UpdateAppIntentService.class);
        intent.putExtra("download_url", downloadUrl);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any matching pending
        // intent, so a retry uses the current URL.
        notification.contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentView.setTextViewText(R.id.notification_tv, getString(R.string.download_failure));
        notificationManager.notify(9999, notification);
    }

    private void updateProgress(float progress) {

        // Truncates the fraction: 0.999 becomes 99, so 100 is reached only with a ratio of exactly
        // 1.
        int progressValue = (int) (progress * 100);

        if (lastProgress != progressValue) {
            lastProgress = progressValue;
            notification.contentView.setProgressBar(R.id.notification_progress, 100, progressValue, false);

            // At 100 the text changes to the click-to-install prompt instead of a percentage.
            if (progressValue == 100) {
                notification.contentView.setTextViewText(R.id.notification_tv, getString(R.string.click_to_setup));
            } else {
                notification.contentView.setTextViewText(R.id.notification_tv, getString(R.string.downloading) + progressValue + "%");
            }
            notificationManager.notify(9999, notification);
        }
    }

    private void installApk(String appPath) {

        // Forces 100%, because the sampled reads may have last reported a lower value.
        updateProgress(1);

        Uri uri = Uri.fromFile(new File(appPath));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        // Tapping the notification opens the installer again; the activity is also started right
        // away. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(9999, notification);
        startActivity(intent);
    }
}
