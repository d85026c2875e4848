/*
 * Remembers finished uploads as empty marker files named uuid.key.completed in dataDir, so
 * completion survives a restart, with a static in-memory cache in front. A unit key marks one
 * unit; the __full_container__ key marks the whole item.
 */
package io.myplant.maintenancefeedback;

import android.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadCompletionTracker {

    /**
     * Static, so all trackers share it; it caches both true and false answers per uuid.key.
     */
    private static Map<String, Boolean> cache = new ConcurrentHashMap<>();

    private final String FULL_CONTAINER_MARKER = "__full_container__";

    private final String dataDir;

    public UploadCompletionTracker(String dataDir) {
        this.dataDir = dataDir;
    }

    private Path getCompletionPath(String uuid, String key) {
        return Paths.get(dataDir, makeKey(uuid, key) + ".completed");
    }

    private String makeKey(String uuid, String key) {
        return uuid + "." + key;
    }

    public boolean isCompleted(String uuid) {
        return isCompleted(uuid, FULL_CONTAINER_MARKER);
    }

    public boolean isCompleted(String uuid, String key) {

        if (uuid == null || key == null) {
            return false;
        }

        final String cacheKey = makeKey(uuid, key);

        // A cached false stays until markCompleted in this process replaces it, so the file is
        // checked at most once per key.
        if (cache.containsKey(cacheKey)) {
            final Boolean complete = cache.get(cacheKey);
            return complete != null && complete;
        }

        final boolean complete = Files.exists(getCompletionPath(uuid, key));
        cache.put(cacheKey, complete);
        return complete;
    }

    public void markCompleted(String uuid) {
        markCompleted(uuid, FULL_CONTAINER_MARKER);
    }

    public void markCompleted(String uuid, String key) {

        // Returns early once complete, so the marker file is created only once.
        if (uuid == null || key == null || isCompleted(uuid, key)) {
            return;
        }

        try {
            final Path path = getCompletionPath(uuid, key);
            Log.d("NativeUploadModule", path.toString());
            cache.put(makeKey(uuid, key), true);
            Files.createFile(path);
        } catch (IOException e) {
            Log.e("NativeUploadModule", "MARK COMPLETED FAILED!");
            e.printStackTrace();
        }

    }
}
