// Stand-in for the ad SDK: the common type of every ad, which the listeners are handed.
package com.facebook.ads;

public interface Ad {
}
