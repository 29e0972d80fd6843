/*
 * Turns a stream of failures into a retry signal. Each failure becomes either a delayed emission,
 * which tells the source to resubscribe, or an error that ends retrying. The limit and delay are
 * public vars, so they can be changed after construction.
 */
package com.misano.yu.zhuan.wan.network.observer

import app.util.AppLogger

import com.misano.yu.zhuan.wan.network.RxHelper

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

//失败后按间隔延迟重试，最多重试 maxRetries 次
class RetryWithDelay(maxRetries: Long, retryDelaySeconds: Long) :
    Function<Observable<out Throwable>, Observable<*>> {
    /**
     * Counts every failure this instance sees and is not reset here.
     */
    private var retryCount = 0
    var maxRetries: Long = 0
    var retryDelaySeconds: Long = 0

    init {
        this.maxRetries = maxRetries
        this.retryDelaySeconds = retryDelaySeconds
    }

    /**
     * 将错误流转换为重试流：未超过最大重试次数时，延迟后发出数据以触发重试；
     * 否则把原异常发送给下游。
     *
     * @param [t] 由每次失败产生的 [Throwable] 组成的序列
     *
     * @return 发出数据时触发重试的 [Observable]
     */
    override fun apply(t: Observable<out Throwable>): Observable<*> {
        // Example with maxRetries = 3: failures one to three each wait retryDelaySeconds and then
        // retry, while the fourth is re-emitted as the error. With maxRetries = 0, the first
        // failure passes straight through.
        return t
            .flatMap(Function<Throwable, ObservableSource<out Any>> { throwable ->
                retryCount++
                if (retryCount <= maxRetries) {
                    AppLogger.logDetail("RetryWithDelay","下载APK 重试次数=$retryCount, $retryDelaySeconds 秒一次")
                    return@Function  RxHelper.timerSecond(retryDelaySeconds)
                } else  Observable.error<Any>(throwable)
            })
    }
}
