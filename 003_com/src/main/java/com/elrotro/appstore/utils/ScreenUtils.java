package com.elrotro.appstore.utils;

import android.content.Context;

public class ScreenUtils {

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dpToPxInt(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
