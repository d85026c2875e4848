/*
 * Runs the app end to end once. It starts MainActivity under Robolectric, queues one upload
 * through NativeUploadModule as JavaScript would, and runs the service that call started. It then
 * prints what JavaScript received and what the server stored. The chunk size defaults to 256 KiB
 * and the commit JSON to an object holding the upload's uuid; the system properties chunkSize and
 * commitJson override them.
 */
package io.myplant.maintenancefeedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import uploadserver.UploadServer;

/**
 * The README's start: starts the app in its host, Robolectric, and plays the part of JavaScript,
 * which queues one upload of the files named by -Dthumbnail and -Dvideo (small files of its own
 * where none are named) to the upload server replacement. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Path received = Files.createTempDirectory("received");
        // Port 0 picks a free port. Files land in a new temporary folder that is not deleted, so
        // they can be inspected after the run.
        UploadServer server = new UploadServer(0, "X-Token", "secret", received);
        // setup runs create through resume, which creates the React context that holds the module.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = activity.getApplication();
        NativeUploadModule module = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(NativeUploadModule.class);

        String thumbnail = fileOrExample("thumbnail", 2 * 1024);
        String video = fileOrExample("video", 600 * 1024);
        // A random uuid, so this run's events can be picked out by it.
        String uuid = UUID.randomUUID().toString();
        module.updateUpload(server.getBaseUrl() + "/api", "X-Token", "secret", uuid,
                () -> new ArrayList<>(List.of(video)), Integer.getInteger("chunkSize", 256 * 1024), thumbnail,
                System.getProperty("commitJson", "{\"uuid\":\"" + uuid + "\"}"), false);

        // Android runs the service that updateUpload started; its events reach JavaScript.
        Robolectric.buildService(NativeUploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The wait lasts at most two minutes. It ends on a completion event or on the third
        // failure event, because a failed upload is tried three times in all.
        long deadline = System.currentTimeMillis() + 120_000;
        while (received("{\"type\":1,\"uuid\":\"" + uuid) == 0 && received("{\"type\":4,\"uuid\":\"" + uuid) < 3
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            // Idling delivers the service's broadcasts, which the activity relays to the logged
            // JavaScript emitter.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped before printing, whether the upload finished, failed or timed out.
        server.stop();

        System.out.println("JavaScript received:");
        ShadowLog.getLogsForTag("ReactNativeJS").forEach(log -> System.out.println("  " + log.msg));
        System.out.println("The server kept, in " + received + ":");
        // Files.walk keeps directory handles open until the stream is closed.
        try (Stream<Path> files = Files.walk(received)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println("  " + received.relativize(file) + " (" + file.toFile().length() + " bytes)"));
        }
    }

    private static long received(String event) {
        // Matches substrings, because events may carry more fields after the uuid, such as
        // progress.
        return ShadowLog.getLogsForTag("ReactNativeJS").stream().filter(log -> log.msg.contains(event)).count();
    }

    private static String fileOrExample(String property, int size) throws Exception {
        String named = System.getProperty(property);
        if (named != null) {
            // A named file is used as it is, with its path made absolute.
            return Path.of(named).toAbsolutePath().toString();
        }
        byte[] bytes = new byte[size];
        // Unseeded, so the example content differs on each run.
        new Random().nextBytes(bytes);
        return Files.write(Files.createTempFile(property, ".bin"), bytes).toString();
    }
}
