// Stand-in for the Splunk MINT crash-reporting SDK (replaces com.splunk.mint.Mint); reports nothing anywhere.
package com.splunk.mint;

import android.content.Context;

public class Mint {

    /** Accepts the call the app makes at start-up and does nothing. */
    public static void initAndStartSession(Context context, String apiKey) {
    }
}
