/*
 * Entry points for network calls. Each call fetches an IRequest from the RetrofitClient singleton,
 * so all requests share its clients, base URL and download listener. Private helpers turn JSON
 * strings or string maps into request bodies.
 */
package com.misano.yu.zhuan.wan.network

import app.util.AppLogger
import com.misano.yu.zhuan.wan.model.VersionModel
import io.reactivex.Observable
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

object RxNetworkUtils {
    private const val TAG = "RxNetworkUtils"
    private val client: IRequest
        get() = RetrofitClient.instance.getApiService()

    private val clientDownload: IRequest
        get() = RetrofitClient.instance.apiDownloadService

    private val clientString: IRequest
        get() = RetrofitClient.instance.apiStringService

    fun getCheckVersion(): Observable<ApiResponse<VersionModel>> {
        return client.getCheckVersion().compose(RxHelper.applySchedulers())
    }

    /**
     * No schedulers are applied here, so the caller picks the threads; the body comes from the
     * 900-second client that reports progress.
     */
    fun downloadApk(url: String): Observable<ResponseBody> {
        return clientDownload.downloadApk(url)
    }

    fun setDownloadListener(listener: DownloadListener) {
        RetrofitClient.instance.setDownloadListener(listener)
    }

    private fun getBody(json: String): RequestBody {
        val body: RequestBody = json.toRequestBody(
            "application/json;charset=utf-8".toMediaType()
        )
        AppLogger.logDebug("NetworkUtils", "GSon= $json")
        return body
    }

    /**
     * FormBody.Builder percent-encodes each key and value.
     */
    private fun getFromBody(map: Map<String, String>): RequestBody {
        val builder: FormBody.Builder = FormBody.Builder()
        for ((key, value) in map) {
            builder.add(key, value)
        }
        return builder.build()
    }

    /**
     * Joins entries as key=value with & and no encoding; for example, {a=1, b=2} gives a=1&b=2,
     * and an empty map gives an empty body.
     */
    private fun getMediaTypeBody(map: Map<String, String>): RequestBody {
        val str = StringBuilder()
        var i = 0
        for ((key, value) in map) {
            if (i == 0) {
                str.append(key).append("=").append(value)
            } else {
                str.append("&").append(key).append("=").append(value)
            }
            i++
        }
        return str.toString().toRequestBody(
            "application/x-www-form-urlencoded".toMediaType()
        )
    }
}
