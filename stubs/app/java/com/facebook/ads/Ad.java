// Stand-in for the ad SDK: the common side of every ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
