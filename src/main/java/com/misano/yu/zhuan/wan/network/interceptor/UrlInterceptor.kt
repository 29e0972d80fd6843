/*
 * OkHttp interceptor that passes each request on unchanged and returns whatever response the rest
 * of the chain produces.
 */
package com.misano.yu.zhuan.wan.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class UrlInterceptor : Interceptor {

    private val port7099 = "7099"
    private val port8989 = "8989"
    private val schemeHttp = "http"
    private val schemeHttps = "https"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
       return  chain.proceed(request)
    }
}
