// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation;

public class MMAdImage {
    private final String url;

    public MMAdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
