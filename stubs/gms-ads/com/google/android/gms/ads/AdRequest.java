// Stand-in for the ad service's SDK (no ad service can be reached here): only what the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    /** No ad was returned: the only answer this stand-in gives. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
