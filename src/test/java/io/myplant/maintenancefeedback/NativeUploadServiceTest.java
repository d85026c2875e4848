/*
 * Runs NativeUploadService under Robolectric against an in-process UploadServer that writes each
 * received part into a temporary folder, then checks the stored files, the notifications and the
 * JSON events the service broadcasts. A receiver registered before each test collects the events'
 * json extras in arrival order. Tests queue uploads through start, which creates the service once
 * and then sends further start commands. They wait with await, which sleeps and idles the main
 * looper until a condition holds or twenty seconds pass. Uploads work through the queue in order,
 * which several tests rely on by waiting only for the last one.
 */
package io.myplant.maintenancefeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import uploadserver.UploadServer;

/** Uploads through NativeUploadService, as Android runs it, to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeUploadServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so indexOf, count and contains can read it while callbacks keep adding
     * events.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent.getStringExtra("json"));
        }
    };
    private UploadServer server;
    private Path received;
    private ServiceController<NativeUploadService> controller;
    private int startId;

    @Before
    public void setUp() throws Exception {
        received = tmp.newFolder("server").toPath();
        // Port 0 lets the server pick a free port, which is read back through getBaseUrl. It
        // expects the header name and token that upload sets, so a test that changes the token
        // gets rejected.
        server = new UploadServer(0, "X-Token", "secret", received);
        // Not exported, since the service's broadcasts are addressed to this package and still
        // arrive here.
        app.registerReceiver(receiver, new IntentFilter("nativeUploadServiceEvent"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // The controller stays null in a test that never calls start.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void uploadsThumbnailAndVideoInChunksThenCommitsAndStops() throws Exception {
        // 2500 bytes in 1000-byte chunks make three parts of 1000, 1000 and 500 bytes, so
        // VIDEO_PART_0 to VIDEO_PART_2 exist and VIDEO_PART_3 does not.
        byte[] video = bytes(2500);
        start(upload("u5", file("thumb.jpg", bytes(300)), file("video.mp4", video), 1000, "{\"id\":\"u5\"}"));
        // 800 bytes fit in one 1000-byte chunk, so the file goes as a single VIDEO. It is queued
        // after u5, so waiting for its completion also waits for u5.
        start(upload("u5-whole", null, file("small.mp4", bytes(800)), 1000, null));
        awaitEvent(complete("u5-whole"));

        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            parts.write(Files.readAllBytes(received.resolve("u5/VIDEO_PART_" + i)));
        }
        assertArrayEquals(video, parts.toByteArray());
        assertTrue(Files.exists(received.resolve("u5/THUMBNAIL")));
        assertFalse(Files.exists(received.resolve("u5/VIDEO_PART_3")));
        assertEquals(800, Files.size(received.resolve("u5-whole/VIDEO")));
        // The first commit the server stored; u5-whole has no commit JSON, so it adds none.
        assertEquals("{\"id\":\"u5\"}", Files.readString(received.resolve("recordings/0.json")));
        // The first progress event for u5 must come before its completion. If the completion is
        // missing, indexOf gives -1 and the check fails.
        int progress = indexOf("{\"type\":2,\"uuid\":\"u5\"");
        assertTrue(progress >= 0 && progress < events.indexOf(complete("u5")));

        // The notification the service went to the foreground with, shown before any upload
        // finished: 0 of 0 and an indeterminate bar.
        Notification first = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("0/0", first.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(first.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        // Notification 1 is updated as uploads finish, and after both it reads 2/2 with a full
        // bar.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("myplant.maintenanceapp.nativeuploadservice.channel", notification.getChannelId());
        assertEquals("2/2", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        // Tapping it opens MainActivity through an immutable PendingIntent.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // Once its queue is done, the service stops itself.
        await(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void completedUnitsAndUploadsAreNotSentAgain() throws Exception {
        UploadCompletionTracker tracker = new UploadCompletionTracker(app.getApplicationInfo().dataDir);
        // Marks u6's thumbnail unit THUMBNAIL_0 as done, and the whole of u6-done, so only u6's
        // video should reach the server.
        tracker.markCompleted("u6", "THUMBNAIL_0");
        tracker.markCompleted("u6-done");
        // Chunk size 0 sends the video as one VIDEO part rather than numbered parts.
        start(upload("u6", file("thumb.jpg", bytes(300)), file("video.mp4", bytes(500)), 0, null));
        start(upload("u6-done", null, file("done.mp4", bytes(500)), 0, null));
        awaitEvent(complete("u6"));
        awaitEvent(complete("u6-done"));

        assertTrue(Files.exists(received.resolve("u6/VIDEO")));
        assertFalse(Files.exists(received.resolve("u6/THUMBNAIL")));
        // A completed upload never contacts the server, yet it still reports completion.
        assertFalse(Files.exists(received.resolve("u6-done")));
    }

    @Test
    public void failedUploadIsTriedThreeTimesInAll() throws Exception {
        // The video path does not exist, so every try fails and the commit JSON must never be
        // posted.
        start(upload("u7", null, tmp.getRoot() + "/missing.mp4", 0, "{}"));
        await(() -> count("{\"type\":4,\"uuid\":\"u7\"}") == 3);
        // Leaves time for a fourth failure event, which must not come.
        idle(300);

        assertEquals(3, count("{\"type\":4,\"uuid\":\"u7\"}"));
        assertFalse(Files.exists(received.resolve("recordings")));
        await(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void rejectedCommitFailsTheUpload() throws Exception {
        // With the video unit already done, only the commit is left, and the stale token makes the
        // server reject it.
        new UploadCompletionTracker(app.getApplicationInfo().dataDir).markCompleted("u7-commit", "VIDEO_0");
        UpdateUploadArguments args = upload("u7-commit", null, file("video.mp4", bytes(500)), 0, "{}");
        args.setToken("stale");
        start(args);
        // Three failure events and no completion: a rejected commit counts as a failed try.
        await(() -> count("{\"type\":4,\"uuid\":\"u7-commit\"}") == 3);

        assertEquals(-1, events.indexOf(complete("u7-commit")));
    }

    @Test
    public void rejectedTokenIsReported() throws Exception {
        UpdateUploadArguments args = upload("u8", null, file("video.mp4", bytes(500)), 0, null);
        args.setToken("stale");
        start(args);
        // A rejected token gives a type 5 event carrying the token and no uuid, and the upload
        // then fails with type 4.
        awaitEvent("{\"type\":5,\"token\":\"stale\"}");
        awaitEvent("{\"type\":4,\"uuid\":\"u8\"}");

        assertFalse(Files.exists(received.resolve("u8")));
    }

    @Test
    public void canceledQueuedUploadIsNotSent() throws Exception {
        // 4 MiB in 1 MiB chunks keeps the service busy, so the uploads after it are still queued
        // when u9 is canceled.
        start(upload("u9-busy", null, file("busy.mp4", bytes(4 << 20)), 1 << 20, null));
        UpdateUploadArguments canceled = upload("u9", null, file("video.mp4", bytes(500)), 0, null);
        start(canceled);
        start(upload("u9-last", null, file("last.mp4", bytes(500)), 0, null));
        // The same arguments, sent again with the flag set, cancel the queued u9. The earlier
        // start command went out with the flag still false.
        canceled.setCanceled(true);
        start(canceled);
        // u9-last is queued after u9, so its completion means u9's turn has passed.
        awaitEvent(complete("u9-last"));

        assertFalse(Files.exists(received.resolve("u9")));
        // No event at all may name u9, not even a failure.
        assertEquals(-1, indexOf("\"uuid\":\"u9\""));
    }

    @Test
    public void canceledRunningUploadStopsAndIsNotTriedAgain() throws Exception {
        // A cancel request for u9-running; its video path is null.
        UpdateUploadArguments cancel = upload("u9-running", null, null, 0, null);
        cancel.setCanceled(true);
        // A one-element holder lets the anonymous listener reach the uploader, which is built
        // after the listener.
        NativeUploader[] uploader = new NativeUploader[1];
        // Drives NativeUploader directly, without the service, so the listener sees each callback
        // as it happens.
        uploader[0] = new NativeUploader(tmp.newFolder("data").getPath(), new NativeUploader.NativeUploaderListener() {
            public void onObjectFailed(String uuid) { events.add("FAILED"); }
            public void onObjectComplete(String uuid) { events.add("COMPLETE"); }
            // Cancels while the upload runs: at its first progress callback.
            public void onObjectProgress(String uuid, double progress) { uploader[0].updateUpload(cancel); }
            public void onTotalProgress(double progress, long completed, long total) { }
            public void onTokenInvalid(String token) { }
            public void onEmpty() { }
        });
        // Three parts of 1000, 1000 and 500 bytes; canceling at the first progress callback must
        // keep part 2 from being sent.
        uploader[0].updateUpload(upload("u9-running", null, file("video.mp4", bytes(2500)), 1000, null));
        awaitEvent("FAILED");
        idle(300);
        uploader[0].close();

        // Exactly one failure, with no completion and no retry of the canceled upload.
        assertEquals(List.of("FAILED"), events);
        assertTrue(Files.exists(received.resolve("u9-running/VIDEO_PART_0")));
        assertFalse(Files.exists(received.resolve("u9-running/VIDEO_PART_2")));
    }

    @Test
    public void repeatedUploadReplacesCommitJsonOfQueuedOne() throws Exception {
        // The busy upload holds the queue, so both u10 requests wait behind it together.
        start(upload("u10-busy", null, file("busy.mp4", bytes(4 << 20)), 1 << 20, null));
        String video = file("video.mp4", bytes(500));
        start(upload("u10", null, video, 0, "{\"v\":1}"));
        // Same uuid queued twice: the second request replaces the first one's commit JSON instead
        // of adding another upload, as the single completion and the stored version 2 show.
        start(upload("u10", null, video, 0, "{\"v\":2}"));
        awaitEvent(complete("u10"));

        assertEquals("{\"v\":2}", Files.readString(received.resolve("recordings/0.json")));
        assertEquals(1, count(complete("u10")));
    }

    /**
     * Builds arguments aimed at the test server with its header and token, and one video path,
     * which may be null.
     */
    private UpdateUploadArguments upload(String uuid, String thumbnail, String video, int chunkSize, String commitJson) {
        UpdateUploadArguments args = new UpdateUploadArguments();
        args.setApiBaseUrl(server.getBaseUrl() + "/api");
        args.setTokenHeaderName("X-Token");
        args.setToken("secret");
        args.setUuid(uuid);
        args.setVideoPartsPaths(new String[] {video});
        args.setChunkSize(chunkSize);
        args.setThumbnailPath(thumbnail);
        args.setCommitJson(commitJson);
        args.setCanceled(false);
        return args;
    }

    /** Delivers a start command as NativeUploadModule's startService would. */
    private void start(UpdateUploadArguments args) {
        Intent intent = new Intent(app, NativeUploadService.class);
        args.attachToIntent(intent);
        // The service is created once, from the first intent, and later commands reach the same
        // instance.
        if (controller == null) {
            controller = Robolectric.buildService(NativeUploadService.class, intent).create();
        }
        // Start ids count up from 1 across this test's commands.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private String file(String name, byte[] content) throws Exception {
        return Files.write(tmp.getRoot().toPath().resolve(name), content).toString();
    }

    private static byte[] bytes(int size) {
        byte[] result = new byte[size];
        // Seeded by the size, so the content is the same for a given size on every run.
        new Random(size).nextBytes(result);
        return result;
    }

    private static String complete(String uuid) {
        return "{\"type\":1,\"uuid\":\"" + uuid + "\"}";
    }

    private int indexOf(String part) {
        // Copied first so that every index refers to one snapshot while the receiver may still be
        // adding events.
        List<String> all = List.copyOf(events);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    private long count(String event) {
        // Counts exact matches, unlike indexOf, which matches substrings.
        return events.stream().filter(event::equals).count();
    }

    private void awaitEvent(String event) throws InterruptedException {
        await(() -> events.contains(event));
    }

    /** Runs the main looper, where the service's broadcasts arrive, until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // After twenty seconds the test fails, listing the events received so far.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; events: " + String.join(", ", events));
            }
            idle(10);
        }
    }

    /**
     * The sleep lets the upload move on, and the idle then delivers main-looper messages such as
     * broadcasts.
     */
    private void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
