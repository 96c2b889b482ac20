// Stands in for the Rx library's Android schedulers that the code knows as io.a.a.b.a_2:
// RxAndroid's main thread.
package io.a.a.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class a_2 {

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
