// Stand-in for the Xiaomi game-center SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.gamecenter.sdk.pay;

public interface QueryOrderCallback {
    void queryResult(String tradeStatus);

    void onError(int errorCode);
}
