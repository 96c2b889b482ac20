// Stands in for the maker's SDK task scheduler: runs a task on the main thread after a delay.
package com.android.schedule;

import android.os.Handler;
import android.os.Looper;

public class TaskScheduler {

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
