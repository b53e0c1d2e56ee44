/*
 * initialize only stores the context, and no push service starts.
 */
package com.igexin.sdk;

import android.content.Context;

/** Stand-in for the push SDK (not served): initialize records the context; no push service is reached. */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return context != null;
    }
}
