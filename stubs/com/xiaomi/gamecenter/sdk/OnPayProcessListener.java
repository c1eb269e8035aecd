// Stand-in for the Xiaomi game-center SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
