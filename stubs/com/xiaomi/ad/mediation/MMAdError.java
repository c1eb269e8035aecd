// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation;

public class MMAdError {
    private final int errorCode;
    private final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "MMAdError{code=" + errorCode + ";msg=" + errorMessage + "}";
    }
}
