// Stand-in for the ad service's AdRequest: the ad service is not rebuilt here. A request carries
// nothing and asks no server.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
