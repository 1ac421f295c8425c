// Stand-in for the ad library's listener (ads are not rebuilt here): no ad is served, so
// nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
