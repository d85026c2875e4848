/*
 * Holds the parameters of one upload request and moves them through an Android Intent as extras
 * named after the fields. The caller's threads and the upload worker both use one instance; the
 * commit JSON accessors are synchronized because updateUpload can replace the value while the
 * worker is about to read it.
 */
package io.myplant.maintenancefeedback;

import android.content.Intent;

public class UpdateUploadArguments {

    private String apiBaseUrl;
    private String tokenHeaderName;
    private String token;
    private String uuid;
    /**
     * The worker uploads only the first path, while all paths are summed for the progress size.
     */
    private String[] videoPartsPaths;
    /**
     * Bytes per VIDEO_PART unit; null or a value that is not positive sends the video whole.
     */
    private Integer chunkSize;
    private String thumbnailPath;
    /**
     * Body of the PUT to /recordings after all units succeed; null skips the PUT.
     */
    private String commitJson;
    /**
     * Set by the caller to request cancellation, and by the worker when an abort takes effect.
     */
    private Boolean canceled;


    public UpdateUploadArguments() {

    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public String getTokenHeaderName() {
        return tokenHeaderName;
    }

    public void setTokenHeaderName(String tokenHeaderName) {
        this.tokenHeaderName = tokenHeaderName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String[] getVideoPartsPaths() {
        return videoPartsPaths;
    }

    public void setVideoPartsPaths(String[] videoPartsPaths) {
        this.videoPartsPaths = videoPartsPaths;
    }

    public Integer getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(Integer chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Synchronized with setCommitJson, because the worker reads the value after the upload while a
     * caller thread may be replacing it.
     */
    public synchronized String getCommitJson() {
        return commitJson;
    }

    public synchronized void setCommitJson(String commitJson) {
        this.commitJson = commitJson;
    }

    public Boolean getCanceled() {
        return canceled;
    }

    public void setCanceled(Boolean canceled) {
        this.canceled = canceled;
    }


    /**
     * Writes each field under its own name, so fromIntent can read the fields back by the same
     * names.
     */
    public void attachToIntent(Intent intent) {
        intent.putExtra("apiBaseUrl", this.apiBaseUrl);
        intent.putExtra("tokenHeaderName", this.tokenHeaderName);
        intent.putExtra("token", this.token);
        intent.putExtra("uuid", this.uuid);
        intent.putExtra("videoPartsPaths", this.videoPartsPaths);
        intent.putExtra("chunkSize", this.chunkSize);
        intent.putExtra("thumbnailPath", this.thumbnailPath);
        intent.putExtra("commitJson", this.getCommitJson());
        intent.putExtra("canceled", this.canceled);

    }

    /**
     * A missing chunkSize becomes -1, which the uploader treats as no chunking. A missing canceled
     * flag becomes false, so the result never holds a null flag.
     */
    public static UpdateUploadArguments fromIntent(Intent intent) {
        final UpdateUploadArguments result = new UpdateUploadArguments();
        result.setApiBaseUrl(intent.getStringExtra("apiBaseUrl"));
        result.setTokenHeaderName(intent.getStringExtra("tokenHeaderName"));
        result.setToken(intent.getStringExtra("token"));
        result.setUuid(intent.getStringExtra("uuid"));
        result.setVideoPartsPaths(intent.getStringArrayExtra("videoPartsPaths"));
        result.setChunkSize(intent.getIntExtra("chunkSize", -1));
        result.setThumbnailPath(intent.getStringExtra("thumbnailPath"));
        result.setCommitJson(intent.getStringExtra("commitJson"));
        result.setCanceled(intent.getBooleanExtra("canceled", false));
        return result;
    }

}
