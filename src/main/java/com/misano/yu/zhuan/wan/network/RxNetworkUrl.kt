/*
 * Holds the API base URL, which RetrofitClient reads once when it is first built.
 */
package com.misano.yu.zhuan.wan.network

object RxNetworkUrl {
    var baseUrlCN: String = "https://api.example/"
}
