// Stands in for the Rx library's schedulers that the code knows as io.a.g.a_2: RxJava's io().
package io.a.g;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class a_2 {

    public static Scheduler a() {
        return Schedulers.io();
    }
}
