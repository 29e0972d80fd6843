/*
 * Observer base that stores the Disposable and forwards each event to its onRx hook. It disposes
 * on error or completion and passes errors through unchanged.
 */
package com.misano.yu.zhuan.wan.network.observer

import io.reactivex.disposables.Disposable

abstract class RxIntervalObserver<T> : BaseRxObserver<T>() {

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
        onRxSubscribe(d)
    }

    override fun onNext(t: T) {
        onRxNext(t)
    }

    override fun onError(e: Throwable) {
        onDisposable()
        onRxError(e)
    }

    override fun onComplete() {
        onDisposable()
    }
}
