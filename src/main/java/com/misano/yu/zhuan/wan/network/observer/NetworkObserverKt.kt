/*
 * User-facing messages that NetworkObserver shows as toasts and wraps in Throwables for recognised
 * failures.
 */
@file:JvmName("NetworkObserverKt")

package com.misano.yu.zhuan.wan.network.observer

const val CONNECT_EXCEPTION = "网络连接异常，请检查您的网络状态"

const val HTTP_EXCEPTION = "服务器异常，请检查您的网络状态"

const val SOCKET_TIMEOUT_EXCEPTION = "连接超时，请检查您的网络状态，稍后重试"

const val UNKNOWN_HOST_EXCEPTION = "UNKNOWN HOST异常，请检查您的网络状态"
