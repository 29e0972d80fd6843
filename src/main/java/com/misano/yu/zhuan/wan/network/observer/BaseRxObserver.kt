/*
 * Base for RxJava observers that keeps the subscription's Disposable so it can be released later,
 * with onRx hooks for subclasses.
 */
package com.misano.yu.zhuan.wan.network.observer

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseRxObserver<T> : Observer<T> {

    /**
     * Subclasses store the Disposable in onSubscribe; it stays null until then.
     */
    var mDisposable: Disposable? = null

    abstract override fun onSubscribe(d: Disposable)

    /**
     * Disposes only when a Disposable was stored and is still live, so repeated calls do nothing
     * further.
     */
    fun onDisposable() {
        val disposable = mDisposable
        if (null != disposable && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    abstract override fun onError(e: Throwable)

    abstract override fun onComplete()

    abstract override fun onNext(t: T)

    abstract fun onRxError(e: Throwable)

    abstract fun onRxNext(t: T)

    abstract fun onRxSubscribe(d: Disposable)

}
