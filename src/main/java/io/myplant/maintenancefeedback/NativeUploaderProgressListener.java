package io.myplant.maintenancefeedback;

import io.myplant.maintenancefeedback.NativeUploader.NativeUploader$1;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * Upload progress listener that forwards every progress callback to the owner's consume lambda,
 * together with the captured arguments, counters and consumer.
 */
public final class NativeUploaderProgressListener implements UploadFileHelper.UploadFileListener {

    /**
     * The enclosing instance whose lambda body does the real work; this class only carries the
     * captured values to it.
     */
    private final NativeUploader$1 owner;
    private final UpdateUploadArguments arguments;
    private final AtomicLong sentCounter;
    private final BiConsumer consumer;
    private final AtomicLong totalCounter;

    public NativeUploaderProgressListener(NativeUploader$1 owner,
                                          UpdateUploadArguments arguments,
                                          AtomicLong sentCounter,
                                          BiConsumer consumer,
                                          AtomicLong totalCounter) {
        this.owner = owner;
        this.arguments = arguments;
        this.sentCounter = sentCounter;
        this.consumer = consumer;
        this.totalCounter = totalCounter;
    }

    /**
     * Any InterruptedException from the lambda propagates to the upload helper rather than being
     * swallowed here.
     */
    @Override
    public void onProgress(long uploadedBytes, long chunkSize, long totalBytes, long totalSize) throws InterruptedException {
        // Arguments pass through unchanged and in the order the lambda declares; swapping two of
        // the long parameters would compile but misreport progress.
        this.owner._lambda$consume$2$NativeUploader$1(
                this.arguments,
                this.sentCounter,
                this.consumer,
                this.totalCounter,
                uploadedBytes,
                chunkSize,
                totalBytes,
                totalSize
        );
    }
}
