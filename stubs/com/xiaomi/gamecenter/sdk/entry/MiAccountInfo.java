// Stand-in for the Xiaomi game-center SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;
    private final String nikename;

    public MiAccountInfo(String uid, String nikename) {
        this.uid = uid;
        this.nikename = nikename;
    }

    public String getUid() {
        return uid;
    }

    public String getNikename() {
        return nikename;
    }
}
