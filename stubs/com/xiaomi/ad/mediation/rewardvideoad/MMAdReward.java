// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
    MMAdReward() {
    }
}
