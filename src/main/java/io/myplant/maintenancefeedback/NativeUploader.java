/*
 * Uploads recordings one at a time on a single background thread. updateUpload puts an item on a
 * blocking queue, and the worker takes each item and splits it into a thumbnail unit plus either
 * one video unit or fixed-size video parts. It then POSTs each unit through UploadFileHelper.
 * UploadCompletionTracker records each finished unit and each finished item, so a retry or a
 * repeated updateUpload skips work already done. Once every unit has succeeded, RecordingPutter
 * sends the commit JSON; if anything fails, onObjectFailed is reported and the item is requeued
 * until MAX_ATTEMPTS is reached. Caller threads and the worker share the queue, currentItem,
 * abortCurrentUuid and the completed counters.
 */
package io.myplant.maintenancefeedback;

import android.util.Log;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

public class NativeUploader {

    /**
     * Callbacks from the worker thread; onObjectComplete and onEmpty are also called from the
     * caller's thread inside updateUpload.
     */
    public interface NativeUploaderListener {

        void onObjectFailed(String uuid);

        void onObjectComplete(String uuid);

        void onObjectProgress(String uuid, double progress);

        /**
         * progress is a percentage of bytes from 0 to 100; completed is the 1-based position of
         * the running item, and total adds the number of items still queued.
         */
        void onTotalProgress(double progress, long completed, long total);

        void onTokenInvalid(String token);

        void onEmpty();

    }

    /**
     * Counts every try, including the first, because consume increments retryCount before doing
     * any work.
     */
    private static final int MAX_ATTEMPTS = 3;

    private final NativeUploaderListener listener;
    private final LinkedBlockingQueue<UploadItem> queue;
    private final UploadCompletionTracker tracker;


    /**
     * Number of items finished by this uploader; consume adds one to get the position of the item
     * in progress.
     */
    private final AtomicLong completedCount = new AtomicLong();
    /**
     * Sum of sizeBytes of finished items, used as the already-done share in the total progress.
     */
    private final AtomicLong completedBytes = new AtomicLong();
    /**
     * Item the worker is consuming, or null between items; cancel, isInProgressOrEnqueued and
     * updateUpload read it from other threads.
     */
    private final AtomicReference<UploadItem> currentItem = new AtomicReference<>();
    /**
     * Set by cancel for the running item; onUnitProgress clears it at the next progress callback
     * and aborts if the uuid matches.
     */
    private final AtomicReference<String> abortCurrentUuid = new AtomicReference<>();
    private final Thread worker;

    /**
     * Starts the worker at once, so the worker is already waiting on the empty queue before the
     * first updateUpload arrives.
     */
    public NativeUploader(String dataDir, NativeUploaderListener listener) {

        this.tracker = new UploadCompletionTracker(dataDir);
        this.queue = new LinkedBlockingQueue<>();
        this.listener = listener;

        worker = new Thread(new Worker());

        worker.start();
    }

    /**
     * The worker that the constructor starts; NativeUploaderProgressListener forwards the progress
     * of each unit to it.
     */
    class Worker implements Runnable {
        @Override
        public void run() {
            try {
                // take blocks while the queue is empty; the loop ends only when take throws
                // InterruptedException.
                for (;;) {
                    consume(queue.take());
                }
            } catch (InterruptedException e) {
                Log.e("NativeUploadModule", "interrupted");
            }
        }

        /**
         * Thumbnail unit first if a path is given, then the video, taken from the first entry of
         * videoPartsPaths only. If chunkSize is positive, smaller than the file, and the file
         * exists, the video becomes VIDEO_PART units over consecutive ranges. For example, 25 MB
         * with a 10 MB chunkSize gives indices 0, 1 and 2 at offsets 0, 10 and 20 MB, sized 10, 10
         * and 5 MB. Otherwise a single VIDEO unit covers the whole file.
         */
        private List<UploadItemUnit> buildUploadUnits(UpdateUploadArguments uploadArgs){
            List<UploadItemUnit> result = new ArrayList<>();

            if (uploadArgs.getThumbnailPath() != null) {
                UploadItemUnit thumbnailItem = new UploadItemUnit();
                thumbnailItem.file = Paths.get(uploadArgs.getThumbnailPath()).toFile();
                thumbnailItem.index = 0;
                thumbnailItem.type = THUMBNAIL_TYPE;
                thumbnailItem.offset = 0;
                thumbnailItem.size = thumbnailItem.file.length();
                result.add(thumbnailItem);
            }

            if (uploadArgs.getVideoPartsPaths() != null && uploadArgs.getVideoPartsPaths().length > 0) {
                UploadItemUnit videoItem = new UploadItemUnit();
                videoItem.file = Paths.get(uploadArgs.getVideoPartsPaths()[0]).toFile();
                videoItem.index = 0;
                videoItem.type = VIDEO_TYPE;
                videoItem.offset = 0;
                videoItem.size = videoItem.file.length();
                // A null chunkSize, or the -1 that fromIntent uses for a missing one, keeps the
                // video as one unit.
                if (uploadArgs.getChunkSize() != null && uploadArgs.getChunkSize() > 0 && videoItem.size > uploadArgs.getChunkSize() && videoItem.file.exists()) {
                    videoItem.type = VIDEO_PART_TYPE;
                    videoItem.isChunked = true;
                    int index = 0;
                    final long filesize = videoItem.file.length();
                    for (long offset = 0; offset < filesize; offset += uploadArgs.getChunkSize()) {
                        // The copy keeps type VIDEO_PART and isChunked true, so key() yields
                        // VIDEO_PART_0, VIDEO_PART_1 and so on.
                        final UploadItemUnit unit = new UploadItemUnit(videoItem);
                        unit.index = index++;
                        unit.offset = offset;
                        // Every range is chunkSize long except the last, which takes the
                        // remainder.
                        unit.size = Math.min(filesize - offset, uploadArgs.getChunkSize());
                        result.add(unit);
                    }
                } else {
                    result.add(videoItem);
                }
            }

            return result;
        }

        /**
         * POSTs one unit as multipart field "file" and streams it in 256 KiB pieces. Returns false
         * if the file is missing, on an I/O error, or on an abort from the listener. A 403 reply
         * propagates as UnauthorizedException.
         */
        private boolean uploadFileChunk(UploadItemUnit unit, UpdateUploadArguments uploadArgs, UploadFileHelper.UploadFileListener fileListener) throws UnauthorizedException {
            boolean complete = false;

            if (unit.file.exists()) {
                // send file:

                Map<String, String> headers = new HashMap<>();
                headers.put(uploadArgs.getTokenHeaderName(), uploadArgs.getToken());

                String endUri = uploadArgs.getApiBaseUrl() + "/attachment/" + uploadArgs.getUuid() + "/" + unit.type;
                if (unit.isChunked) {
                    // The part index keeps chunked parts apart; the thumbnail and an unchunked
                    // video use the type segment alone.
                    endUri += "/" + unit.index;
                }

                UploadFileHelper uploadFileHelper = new UploadFileHelper(fileListener);

                complete = uploadFileHelper.postFile("file", endUri, headers, unit.file, unit.offset,unit.size, 256 * 1024);
            } else {
                Log.d("NativeUploadModule", "file does not exist!");
            }

            return complete;
        }


        /**
         * Uploads one item on the worker thread. Units the tracker already marks complete are
         * skipped but still counted toward progress, so a retried item resumes after its last
         * finished unit. Failed items are requeued within the attempt limit, and successful ones
         * are marked complete and reported.
         */
        void consume(UploadItem uploadItem) {
            // Counted before any work, so after the first call the value is 1.
            uploadItem.retryCount++;

            final UpdateUploadArguments uploadArgs = uploadItem.uploadArgs;
            Log.d("NativeUploadModule", "CONSUMING " + uploadArgs.getUuid());

            // Published so that cancel aims at this item and so that triggerEmptyIfEmpty stays
            // quiet while the upload runs.
            currentItem.set(uploadItem);

            try {

                boolean allSent = true;


                // Position reported to onTotalProgress; it stays fixed for the whole item.
                final long currentCount = completedCount.get() + 1;
                final AtomicLong lastNotifyTimeUnix = new AtomicLong(0);

                // Sends progress at most once per second unless forced; the first argument is the
                // bytes of this item done so far. Example: 30 MB finished earlier, 20 MB queued, a
                // 50 MB item with 10 MB done gives (10+30)/(20+30+50) = 40% total and 10/50 = 20%
                // for the object.
                BiConsumer<Long, Boolean> totalProgressNotifier = new BiConsumer<Long, Boolean>() {
                    @Override
                    public void accept(Long totalCompletedBytes, Boolean forced) {

                        final long tNow = System.currentTimeMillis();
                        final long dt = tNow - lastNotifyTimeUnix.get();

                        if (forced || dt > 1000) {

                            lastNotifyTimeUnix.set(tNow);

                            final long doneBytes = completedBytes.get();

                            // The queued sizes are summed again at each notification, so items
                            // added or removed during the upload change the denominator.
                            final double queueSizeBytes = queue.stream().map(x -> x.sizeBytes).reduce((a, b) -> a + b).orElse(0L);

                            final double sizeBytes = queueSizeBytes +
                                    doneBytes +
                                    uploadItem.sizeBytes;

                            // Math.max keeps the divisor at least 1 when every size is 0.
                            final double progress = 100 * (1. * (totalCompletedBytes + doneBytes)) / Math.max(sizeBytes, 1);
                            final double objprogress = 100 * (1. * totalCompletedBytes) / Math.max(uploadItem.sizeBytes, 1);

                            listener.onTotalProgress(progress, currentCount, currentCount+queue.size());
                            listener.onObjectProgress(uploadArgs.getUuid(), objprogress);
                        }
                    }
                };

                // Bytes of this item's finished or skipped units; unit progress is added on top of
                // this.
                AtomicLong currentCompletedBytes = new AtomicLong();

                List<UploadItemUnit> units = buildUploadUnits(uploadArgs);

                for (UploadItemUnit unit : units) {

                    boolean complete = true;

                    // Fresh counter for each unit, fed with the readCount of each piece.
                    AtomicLong unitProcessedBytes = new AtomicLong();


                    // The check uses the uuid and key(), for example VIDEO_PART_2, the same pair
                    // markCompleted writes after a successful unit.
                    if (NativeUploader.this.tracker.isCompleted(uploadArgs.getUuid(), unit.key())) {
                        Log.d("NativeUploadModule", ">>> SKIPPING UNIT");
                        totalProgressNotifier.accept(currentCompletedBytes.addAndGet(unit.size), false);
                        continue;
                    }

                    // The listener captures these counters and the notifier for the unit's
                    // progress callbacks.
                    final UploadFileHelper.UploadFileListener progressListener = new NativeUploaderProgressListener(this, uploadArgs, unitProcessedBytes, totalProgressNotifier, currentCompletedBytes);

                    try {
                        complete = uploadFileChunk(unit, uploadArgs, progressListener);

                    } catch (UnauthorizedException ue) {
                        // A 403 reports the token but fails only this unit; later units are still
                        // tried unless the item was cancelled.
                        NativeUploader.this.listener.onTokenInvalid(uploadArgs.getToken());
                        complete = false;
                    }

                    if (complete) {

                        // Counts the whole unit; the next unit starts its own processed counter at
                        // zero, so no bytes are counted twice.
                        currentCompletedBytes.addAndGet(unit.size);

                        /* Write completed marker */
                        NativeUploader.this.tracker.markCompleted(uploadArgs.getUuid(), unit.key());

                    } else {
                        // One failed unit fails the item, but the remaining units are still sent
                        // and marked, so a retry has less to do.
                        allSent = false;
                        // A cancel stops the item at the unit it aborted.
                        if (uploadArgs.getCanceled()) {
                            break;
                        }
                    }
                }

                // Forced, so the final state of this item is reported whatever the throttle says.
                totalProgressNotifier.accept(currentCompletedBytes.get(), true);

                // The commit JSON is sent only after every unit succeeded. Its failure fails the
                // item too, and a retry skips the units already marked complete.
                if (!allSent || !RecordingPutter.optionallyPutRecording(uploadArgs)) {

                    NativeUploader.this.listener.onObjectFailed(uploadArgs.getUuid());
                    // retryCount is incremented at the start of consume(), so an item gets at
                    // most MAX_ATTEMPTS tries. It goes back to the tail of the queue, behind
                    // later uploads, unless it was cancelled.
                    if (uploadItem.retryCount < MAX_ATTEMPTS && !uploadArgs.getCanceled()) {
                        queue.add(uploadItem);
                    }
                }else{
                    // Only now does the item's size move into completedBytes, so the next item
                    // counts it as done.
                    completedBytes.addAndGet(uploadItem.sizeBytes);
                    completedCount.incrementAndGet();

                    /* Mark uploadItem.completed */
                    NativeUploader.this.tracker.markCompleted(uploadArgs.getUuid());

                    NativeUploader.this.listener.onObjectComplete(uploadArgs.getUuid());

                }
            } finally {
                // Runs even if an unchecked exception escapes. It clears the running item, then
                // reports onEmpty when nothing is queued, including after a failed item that was
                // not requeued.
                currentItem.set(null);
                triggerEmptyIfEmpty();
            }
        }

        // The body of consume()'s progress listener; NativeUploaderProgressListener calls it with
        // the values it captured, in this order.
        void onUnitProgress(UpdateUploadArguments uploadArgs, AtomicLong unitProcessedBytes, BiConsumer<Long, Boolean> totalProgressNotifier, AtomicLong currentCompletedBytes, long filesize, long readbytes, long processed, long readCount) throws InterruptedException {
            String abortUuid;
            // The abort flag is cleared even when it names another uuid, so a
            // stale cancel cannot hit a later item. Throwing here makes the
            // helper return false; the arguments keep the cancel for consume().
            if ((abortUuid = abortCurrentUuid.get()) != null) {
                abortCurrentUuid.set(null);
                if (abortUuid.equals(uploadArgs.getUuid())) {
                    uploadArgs.setCanceled(true);
                    throw new InterruptedException();
                }
            }
            // readCount is the length of the piece just read, so the sum is the number of bytes of
            // this unit read so far.
            final long unitBytes = unitProcessedBytes.addAndGet(readCount);

            // The notifier gets the item's bytes done: finished units plus the progress of this
            // unit.
            totalProgressNotifier.accept(currentCompletedBytes.get() + unitBytes, false);
        }
    }

    /**
     * Fires onEmpty when no item runs and none is queued. It is called after each consume and each
     * updateUpload, so it can fire again while idle.
     */
    private void triggerEmptyIfEmpty() {
        if (this.currentItem.get() == null && this.queue.size() == 0) {
            this.listener.onEmpty();
        }
    }

    /**
     * Interrupts the worker, whose loop ends when take() throws InterruptedException.
     */
    public void close() {
        worker.interrupt();
    }

    /**
     * Used both as the URL segment of a unit and as the prefix of its tracker key.
     */
    private static final String THUMBNAIL_TYPE = "THUMBNAIL";
    private static final String VIDEO_TYPE = "VIDEO";
    private static final String VIDEO_PART_TYPE = "VIDEO_PART";

    private static final boolean DEBUG_SLOW_DOWN = false;

    /**
     * For the running item this only sets a flag; the worker aborts at the next progress callback,
     * marks the arguments as canceled, and stops without requeueing. Queued items with that uuid
     * are removed right away. Any other uuid is ignored.
     */
    private void cancel(String uuid) {
        if(uuid == null){
            return;
        }
        final UploadItem current = this.currentItem.get();
        if (current != null) {
            if (uuid.equals(current.uploadArgs.getUuid())) {
                this.abortCurrentUuid.set(uuid);
                return;
            }
        }
        this.queue.removeIf((na) -> uuid.equals(na.uploadArgs.getUuid()));
    }

    /**
     * Sums the thumbnail and all video part files through FileHelper; the result becomes sizeBytes
     * for progress.
     */
    private long computeTotalBytes(UpdateUploadArguments uploadArgs) {

        long totalsize = FileHelper.computeFileSize(uploadArgs.getThumbnailPath());

        String[] videoPartPaths = uploadArgs.getVideoPartsPaths();

        if (videoPartPaths != null) {
            for (int i = 0; i < videoPartPaths.length; i++) {
                totalsize += FileHelper.computeFileSize(videoPartPaths[i]);
            }
        }
        return totalsize;
    }

    /**
     * Checks the running item first, then scans the queue.
     */
    private boolean isInProgressOrEnqueued(String uuid){
        if(uuid == null){
            return false;
        }

        final UploadItem current = this.currentItem.get();
        if(current != null && uuid.equals(current.uploadArgs.getUuid())){
            return true;
        }

        return this.queue.stream().anyMatch((na) -> uuid.equals(na.uploadArgs.getUuid()));
    }

    /**
     * Entry point for callers. A uuid whose whole item is marked complete is reported complete
     * again without uploading. A canceled request cancels the item. A new uuid is queued with
     * retryCount 0. For a uuid already running or queued, only its commit JSON is replaced, plus
     * the token for queued entries.
     */
    public void updateUpload(UpdateUploadArguments uploadArguments) {

        /* Already complete? */
        String uuid = uploadArguments.getUuid();
        if (this.tracker.isCompleted(uuid)) {
            this.listener.onObjectComplete(uuid);
        } else {
            if (uploadArguments.getCanceled()) {
                cancel(uploadArguments.getUuid());
            } else if (!isInProgressOrEnqueued(uuid)) {
                final UploadItem uploadItem = new UploadItem();
                {
                    uploadItem.retryCount = 0;
                    uploadItem.sizeBytes = computeTotalBytes(uploadArguments);
                    uploadItem.uploadArgs = uploadArguments;
                }
                this.queue.add(uploadItem);
            } else {
                final UploadItem current = this.currentItem.get();
                if (current != null && uuid.equals(current.uploadArgs.getUuid())) {
                    // The commit JSON is read only after all units finish, so a value set during
                    // the upload is still sent; the running item keeps its token.
                    current.uploadArgs.setCommitJson(uploadArguments.getCommitJson());
                }
                this.queue.forEach((other) -> {
                    if (uuid.equals(other.uploadArgs.getUuid())) {
                        other.uploadArgs.setCommitJson(uploadArguments.getCommitJson());
                        other.uploadArgs.setToken(uploadArguments.getToken());
                    }
                });
            }

        }

        triggerEmptyIfEmpty();
    }

    /**
     * One request's worth of a file: the byte range from offset of length size, sent to the
     * endpoint for type.
     */
    public static class UploadItemUnit {
        public UploadItemUnit() {
        }

        /**
         * Copies every field; the chunk loop then overrides index, offset and size.
         */
        public UploadItemUnit(UploadItemUnit other) {
            this.type = other.type;
            this.file = other.file;
            this.isChunked = other.isChunked;
            this.index = other.index;
            this.offset = other.offset;
            this.size = other.size;
        }

        public String type;
        public File file;
        public int index;
        public long offset;
        public long size;
        public boolean isChunked;

        /**
         * Unique within one item: THUMBNAIL_0, VIDEO_0, or VIDEO_PART_n.
         */
        public String key() {
            return type + "_" + index;
        }

    }

    /**
     * Queue entry; sizeBytes is fixed when the item is queued, and retryCount counts tries.
     */
    public static class UploadItem {

        public long sizeBytes;
        public UpdateUploadArguments uploadArgs;
        public int retryCount;

    }
}
