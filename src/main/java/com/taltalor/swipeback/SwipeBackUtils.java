package com.taltalor.swipeback;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

public class SwipeBackUtils {

    /**
     * Makes the activity's window translucent, so the activity below shows while this one slides
     * away. Before API 30 this is only reachable through the hidden convertToTranslucent.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.setTranslucent(true);
                return;
            }
            for (Method m : Activity.class.getDeclaredMethods()) {
                if (m.getName().equals("convertToTranslucent")) {
                    m.setAccessible(true);
                    m.invoke(activity, new Object[m.getParameterTypes().length]);
                    return;
                }
            }
        } catch (Exception e) {
            // The window stays opaque; the slide still finishes the activity.
        }
    }

}
