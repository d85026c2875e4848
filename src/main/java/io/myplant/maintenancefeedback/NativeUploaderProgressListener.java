package io.myplant.maintenancefeedback;

import io.myplant.maintenancefeedback.NativeUploader.Worker;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * Upload progress listener that forwards every progress callback to the worker's onUnitProgress,
 * together with the captured arguments, counters and notifier.
 */
public final class NativeUploaderProgressListener implements UploadFileHelper.UploadFileListener {

    /**
     * The worker whose onUnitProgress does the real work; this class only carries the captured
     * values to it.
     */
    private final Worker owner;
    private final UpdateUploadArguments arguments;
    private final AtomicLong unitProcessedBytes;
    private final BiConsumer<Long, Boolean> totalProgressNotifier;
    private final AtomicLong currentCompletedBytes;

    public NativeUploaderProgressListener(Worker owner,
                                          UpdateUploadArguments arguments,
                                          AtomicLong unitProcessedBytes,
                                          BiConsumer<Long, Boolean> totalProgressNotifier,
                                          AtomicLong currentCompletedBytes) {
        this.owner = owner;
        this.arguments = arguments;
        this.unitProcessedBytes = unitProcessedBytes;
        this.totalProgressNotifier = totalProgressNotifier;
        this.currentCompletedBytes = currentCompletedBytes;
    }

    /**
     * Any InterruptedException from onUnitProgress propagates to the upload helper rather than
     * being swallowed here.
     */
    @Override
    public void onProgress(long filesize, long readbytes, long processed, long readCount) throws InterruptedException {
        // Arguments pass through unchanged and in the order onUnitProgress declares; swapping two
        // of the long parameters would compile but misreport progress.
        this.owner.onUnitProgress(
                this.arguments,
                this.unitProcessedBytes,
                this.totalProgressNotifier,
                this.currentCompletedBytes,
                filesize,
                readbytes,
                processed,
                readCount
        );
    }
}
