/*
 * Observer for network calls that calls hideUi on data or error. It turns common failures into a
 * toast plus a Throwable carrying the same message, and releases the subscription on error or
 * completion. Subclasses must implement hideUi and onRxNext. The onRxError and onRxSubscribe hooks
 * do nothing unless overridden.
 */
package com.misano.yu.zhuan.wan.network.observer

import app.util.AppLogger
import app.util.ToastUtil
import com.misano.yu.zhuan.wan.base.App

import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

abstract class NetworkObserver<T> : BaseRxObserver<T>() {

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
        onRxSubscribe(d)
    }

    override fun onNext(t: T) {
        // hideUi runs before the subclass receives the data.
        hideUi()
        onRxNext(t)
    }

    /**
     * 1.回收请求 Disposable
     * 2.统一异常:请求超时 连接服务器失败
     */
    override fun onError(e: Throwable) {
        hideUi()
        AppLogger.logWarning("NetworkObserver", "请求异常" + e)
        // The subscription is released before any handler runs, so it is freed even if a handler
        // throws.
        onDisposable()
        // Each recognised type is replaced by a new Throwable whose message is the matching
        // constant, so the original exception and its cause are not passed on. Any other error
        // reaches onRxError unchanged.
        when (e) {
            is SocketTimeoutException -> {
                showToast(SOCKET_TIMEOUT_EXCEPTION)
                onRxError(Throwable(SOCKET_TIMEOUT_EXCEPTION))
            }
            is HttpException -> {
                // Example: a 500 status falls to the else branch and shows HTTP_EXCEPTION. A 504
                // shows CONNECT_EXCEPTION. A 401 only shows a toast and never calls onRxError.
                when (e.code()) {
                    401 -> {
                        //token 过期
                        showToast("Token失效")
                    }
                    504 -> {
                        showToast(CONNECT_EXCEPTION)
                        onRxError(Throwable(CONNECT_EXCEPTION))
                    }
                    else -> {
                        showToast(HTTP_EXCEPTION)
                        onRxError(Throwable(HTTP_EXCEPTION))
                    }
                }
            }
            is ConnectException -> {
                showToast(CONNECT_EXCEPTION)
                onRxError(Throwable(CONNECT_EXCEPTION))
            }
            is UnknownHostException -> {
                showToast(UNKNOWN_HOST_EXCEPTION)
                onRxError(Throwable(UNKNOWN_HOST_EXCEPTION))
            }
            else -> onRxError(e)
        }
    }

    /**
     * Completion only releases the subscription; hideUi is not called on this path.
     */
    override fun onComplete() {
        onDisposable()
    }

    abstract fun hideUi()

    override fun onRxError(e: Throwable) {
    }

    override fun onRxSubscribe(d: Disposable) {
    }

    private fun showToast(msg: String) {
        ToastUtil.show(App.context, msg)
    }
}
