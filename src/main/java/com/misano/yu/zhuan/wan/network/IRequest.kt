package com.misano.yu.zhuan.wan.network

import com.misano.yu.zhuan.wan.model.VersionModel
import io.reactivex.Observable
import retrofit2.http.GET

interface IRequest {
    /**
     * Relative path, resolved against the baseUrlCN of the Retrofit that creates this service.
     */
    @GET("getLatestVersion ")
    fun getCheckVersion(): Observable<ApiResponse<VersionModel>>
}
