// Stand-in for the UMP consent SDK's FormError (com.google.android.ump), which is not served here.
// Only the members the app calls; it serves nothing real (the stand-in consent flow never fails).
package com.google.android.appflow;

/**
 * An error of the consent flow: a numeric code and a message.
 */
public class ConsentFormError {

    private final int errorCode;
    private final String message;

    public ConsentFormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
