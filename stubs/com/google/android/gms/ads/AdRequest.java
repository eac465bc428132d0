/*
 * Stand-in for the Google Mobile Ads request, which no registry here serves. It carries nothing;
 * only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            // Always an empty request; the library's builder also takes keywords and extras before
            // build.
            return new AdRequest();
        }
    }
}
