package com.mobile.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context, set once by MatchStoreApp and handed to the networking layer.
 */
public class MatchContext extends ContextWrapper {
    private static MatchContext sInstance;

    private MatchContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        sInstance = new MatchContext(context.getApplicationContext());
    }

    public static MatchContext getInstance() {
        return sInstance;
    }
}
