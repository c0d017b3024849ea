// Stand-in for the Facebook Audience Network SDK (not served by the registry): a load error with a code and a message.
package com.facebook.ads;

public class AdError {
    /**
     * The code is stored, but nothing returns it: this stub has no getErrorCode(), unlike the
     * SDK's AdError.
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
