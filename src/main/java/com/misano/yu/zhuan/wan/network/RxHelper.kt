/*
 * Gives Rx streams a fixed threading: work is subscribed on the io scheduler and results are
 * delivered on the Android main thread. Timer and interval shortcuts are provided in seconds,
 * minutes, hours and milliseconds.
 */
package com.misano.yu.zhuan.wan.network

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RxHelper {

    fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> {
            it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Emits a single 0 after the delay; for example, timerSecond(3) emits once, three seconds
     * after subscription, on the main thread.
     */
    fun timerSecond(time: Long): Observable<Long> {
        return Observable.timer(time, TimeUnit.SECONDS).compose(applySchedulers())
    }

    fun timerHours(time: Long): Observable<Long> {
        return Observable.timer(time, TimeUnit.HOURS).compose(applySchedulers())
    }

    fun timerMinutes(time: Long): Observable<Long> {
        return Observable.timer(time, TimeUnit.MINUTES).compose(applySchedulers())
    }

    /**
     * Emits 0, 1, 2 and so on, every period after initialDelay. With the default delay,
     * intervalSeconds(period = 5) emits 0 at once, then 1 at 5 s and 2 at 10 s.
     */
    fun intervalSeconds(initialDelay: Long = 0L, period: Long): Observable<Long> {
        return Observable.interval(initialDelay, period, TimeUnit.SECONDS).compose(applySchedulers())
    }

    fun intervalMinutes(initialDelay: Long = 0L, period: Long): Observable<Long> {
        return Observable.interval(initialDelay, period, TimeUnit.MINUTES).compose(applySchedulers())
    }

    fun intervalHours(initialDelay: Long = 0L, period: Long): Observable<Long> {
        return Observable.interval(initialDelay, period, TimeUnit.HOURS).compose(applySchedulers())
    }

    fun intervalMilliSeconds(initialDelay: Long = 0L, period: Long): Observable<Long> {
        return Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS).compose(applySchedulers())
    }
}
