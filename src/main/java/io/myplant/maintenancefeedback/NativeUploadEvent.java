package io.myplant.maintenancefeedback;

/**
 * An upload event as NativeUploadEventSender sends it to JavaScript; Gson writes its fields and
 * leaves out those never set.
 */
public class NativeUploadEvent {
    private final int type;
    private final String uuid;
    /**
     * Boxed so that an unset progress stays null, which Gson leaves out; a double would always be
     * written.
     */
    private Double progress;
    private String token;

    public NativeUploadEvent(NativeUploadEventType type, String uuid) {
        // The JSON carries the type's fixed code, not its name or ordinal.
        this.type = type.getValue();
        this.uuid = uuid;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
