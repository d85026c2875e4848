/*
 * Signals a 403 reply, which the uploader reports as an invalid token.
 */
package io.myplant.maintenancefeedback;

public class UnauthorizedException extends Exception {
    public UnauthorizedException() {
        super();
    }
}
