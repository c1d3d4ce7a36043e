/*
 * Stand-in for the video cache proxy that the app was built with (not served by any registry).
 * It caches nothing: the URL it is given is the URL it hands back, so the video is fetched
 * straight from the order server.
 */
package com.a.a;

import android.content.Context;

public class f {

    public f(Context context) {
    }

    /** The URL to play or download in place of the given one. */
    public String a(String url) {
        return url;
    }
}
