/*
 * Retrofit endpoints: a version check parsed into ApiResponse, and an APK download by full URL
 * whose body is streamed rather than buffered in memory.
 */
package com.misano.yu.zhuan.wan.network

import com.misano.yu.zhuan.wan.model.VersionModel
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IRequest {
    @GET("getLatestVersion ")
    fun getCheckVersion(): Observable<ApiResponse<VersionModel>>

    @Streaming
    @GET
    fun downloadApk(@Url url: String): Observable<ResponseBody>
}
