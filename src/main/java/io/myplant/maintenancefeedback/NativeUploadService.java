/*
 * Runs uploads as a started service and, from Android 8, in the foreground with a progress
 * notification. Each start intent is decoded into UpdateUploadArguments and passed to the one
 * NativeUploader created in onCreate. The uploader's listener does three things: it turns
 * per-object progress, completion, failure and invalid-token callbacks into broadcasts for
 * JavaScript, it updates the notification with overall progress, and it stops the service when the
 * uploader reports it is empty. onDestroy closes the uploader.
 */
package io.myplant.maintenancefeedback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class NativeUploadService extends Service {

    /**
     * startForeground and notify share this id, so progress updates replace the foreground
     * notification instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_TITLE = "Uploading Maintenance videos ...";
    private static final String NOTIFICATION_CHANNEL_TITLE = "myPlant Maintenance Feedback Video Upload";
    private static final String CHANNEL_ID = "myplant.maintenanceapp.nativeuploadservice.channel";


    private NativeUploader uploader;
    private NativeUploadEventSender eventSender;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("NativeUploadModule", ">>> ON CREATE_SERVICE");

        this.eventSender = new NativeUploadEventSender(this);

        var dataDir = this.getApplicationInfo().dataDir;
        this.uploader = new NativeUploader(dataDir, new NativeUploader.NativeUploaderListener() {
            @Override
            public void onTotalProgress(double progress, long completed, long total) {
                // The text shows finished against total, for example 3/5. The progress value is
                // rounded to a bar position out of 100, so 42.6 becomes 43.
                String text = completed + "/" + total;
                var notification = makeNotification(text, progress);

                updateNotification(notification);
            }

            @Override
            public void onObjectProgress(String uuid, double progress) {
                var event = new NativeUploadEvent(NativeUploadEventType.PROGRESS, uuid);
                event.setProgress(progress);
                eventSender.sendUploadServiceEventToReact(event);
            }

            @Override
            public void onObjectComplete(String uuid) {
                var event = new NativeUploadEvent(NativeUploadEventType.COMPLETE, uuid);
                eventSender.sendUploadServiceEventToReact(event);
            }

            @Override
            public void onObjectFailed(String uuid) {
                var event = new NativeUploadEvent(NativeUploadEventType.FAILED, uuid);
                eventSender.sendUploadServiceEventToReact(event);
            }

            @Override
            public void onTokenInvalid(String token) {
                // An invalid token concerns the whole session rather than one object, so no uuid
                // is sent and the token itself goes along instead.
                var event = new NativeUploadEvent(NativeUploadEventType.TOKEN_INVALID, null);
                event.setToken(token);
                eventSender.sendUploadServiceEventToReact(event);
            }

            @Override
            public void onEmpty() {
                Log.d("NativeUploadModule", ">>> stop self called!");
                // The service ends itself here, and onDestroy then closes the uploader.
                stopSelf();
            }
        });

        // Before Android 8, no channel is created and the service is never moved to the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var importance = NotificationManager.IMPORTANCE_LOW;
            var channel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_CHANNEL_TITLE, importance);
            // Clearing the sound keeps the frequent progress updates silent.
            channel.setSound(null, null);
            var notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            startForegroundNotification();
        }
    }

    private Notification makeNotification(String text, Double progress) {
        var context = this.getApplicationContext();
        var notificationIntent = new Intent(context, MainActivity.class);

        // request code taken from the current time
        var requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
        // The time-based request code is masked to 28 bits, so the int cast is never negative.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later. Tapping the notification
        // opens MainActivity.
        var pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        var builder = new Notification.Builder(context, CHANNEL_ID);

        // a null progress shows an indeterminate bar
        return builder
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(Icon.createWithResource(this, R.drawable.exo_controls_play))
                .setContentTitle(NOTIFICATION_TITLE)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setProgress(100, progress == null ? 0 : Math.toIntExact(Math.round(progress)), progress == null)
                .build();
    }

    private void startForegroundNotification() {
        // Starts with an indeterminate bar and the text 0/0 until the uploader reports totals.
        var notification = makeNotification("0/0", null);

        startForeground(NOTIFICATION_ID, notification);
    }

    private void updateNotification(Notification notification) {
        var notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("NativeUploadModule", ">>> ON START_COMMAND");

        var args = UpdateUploadArguments.fromIntent(intent);
        // Every start command feeds the uploader created in onCreate, so later calls update that
        // uploader rather than creating another.
        this.uploader.updateUpload(args);

        // START_NOT_STICKY means the system never restarts the service with a null intent, so
        // fromIntent only sees intents sent by NativeUploadModule.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.uploader.close();
        super.onDestroy();
    }
}
