/*
 * Kinds of upload event reported to JavaScript, each paired with a fixed integer code.
 */
package io.myplant.maintenancefeedback;

public enum NativeUploadEventType {
    COMPLETE(1),
    PROGRESS(2),
    WARNING(3),
    FAILED(4),
    TOKEN_INVALID(5);

    private final int value;

    NativeUploadEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
