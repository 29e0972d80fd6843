/*
 * Builds the process-wide Retrofit setup behind RxNetworkUtils. The init block creates two OkHttp
 * clients: a normal one with 60-second timeouts, and a download one with 900-second timeouts plus
 * a DownloadInterceptor. It also creates three Retrofit instances on RxNetworkUrl.baseUrlCN: a
 * Gson one and a string-converter one on the normal client, and a string-converter one on the
 * download client. The getters hand out IRequest services built from these instances. Download
 * progress flows from the interceptor through an internal DownloadListener to the listener stored
 * last by setDownloadListener.
 */
package com.misano.yu.zhuan.wan.network

import app.util.AppLogger
import com.misano.yu.zhuan.wan.network.converterfactory.StringConverterFactory
import com.misano.yu.zhuan.wan.network.interceptor.DownloadInterceptor
import com.misano.yu.zhuan.wan.network.interceptor.UrlInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitClient {
    private var apiService: IRequest? = null
    private var apiServiceString: IRequest? = null
    private var apiServiceDownloadRj45: IRequest? = null
    private var apiServiceDownload: IRequest? = null

    private val retrofit: Retrofit
    private val retrofitString: Retrofit
    private var retrofitDownloadRj45: Retrofit? = null
    private val retrofitDownload: Retrofit

    init {
        // Log lines containing picFile (case-sensitive) are cut to their first 512 characters. For
        // example, a 3,000-character line keeps 512 and a 100-character line is unchanged.
        val logging = HttpLoggingInterceptor(logger = object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                var message = message
                if (message.contains("picFile", false)) {
                    message = message.substring(0, minOf(message.length, 512))
                }
                AppLogger.logDebug("RetrofitClient", "retrofitBack = $message")
            }
        })
        // BODY level logs headers and full bodies for every request on both clients.
        logging.level = HttpLoggingInterceptor.Level.BODY
        val httpClient = OkHttpClient.Builder()
        httpClient.writeTimeout(60, TimeUnit.SECONDS)
        httpClient.readTimeout(60, TimeUnit.SECONDS)
        httpClient.connectTimeout(60, TimeUnit.SECONDS)
        // Interceptors run in the order added, so the logger sees each request after
        // UrlInterceptor has handled it.
        httpClient.addInterceptor(UrlInterceptor()).addInterceptor(logging)
        val client: OkHttpClient = httpClient.build()
        // Reads the listener field at each progress event, so a listener set after this client was
        // built still receives updates.
        val downloadListener: DownloadListener = object : DownloadListener {
            override fun onProgress(progress: Int) {
                AppLogger.logDebug("RetrofitClient", "APK下载进度: $progress%")
                listener?.onProgress(progress)
            }
        }
        val okHttpClient = OkHttpClient.Builder()
            .writeTimeout(900, TimeUnit.SECONDS)
            .readTimeout(900, TimeUnit.SECONDS)
            .connectTimeout(900, TimeUnit.SECONDS)
            .addInterceptor(UrlInterceptor())
            .addInterceptor(DownloadInterceptor(downloadListener))
            .addInterceptor(logging)
            .build()
        // baseUrlCN is read only here, and the singleton is built once, so later changes to the
        // URL don't reach these instances.
        retrofit = Retrofit.Builder()
            .baseUrl(RxNetworkUrl.baseUrlCN)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofitString = Retrofit.Builder()
            .baseUrl(RxNetworkUrl.baseUrlCN)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(StringConverterFactory.create())
            .build()
        // Same base URL but the long-timeout client with progress reporting, used for APK
        // downloads.
        retrofitDownload = Retrofit.Builder()
            .baseUrl(RxNetworkUrl.baseUrlCN)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(StringConverterFactory.create())
            .build()
    }

    val apiDownloadRj45Service: IRequest
        get() {
            if (apiServiceDownloadRj45 == null) {
                return retrofitDownloadRj45!!.create(IRequest::class.java)
            }
            return apiServiceDownloadRj45!!
        }
    /**
     * Holds the latest listener from setDownloadListener; while it is null, progress is only
     * logged.
     */
    private var listener: DownloadListener? = null
    val apiDownloadService: IRequest
        get() {
            if (apiServiceDownload == null) {
                return retrofitDownload.create(IRequest::class.java)
            }
            return apiServiceDownload!!
        }

    fun getApiService(): IRequest {
        if (apiService == null) {
            return retrofit.create(IRequest::class.java)
        }
        return apiService!!
    }
    val apiStringService: IRequest
        get() {
            if (apiServiceString == null) {
                return retrofitString.create(IRequest::class.java)
            }
            return apiServiceString!!
        }


    fun setDownloadListener(listener: DownloadListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Built on first access, under a lock so that concurrent first calls share one instance.
         */
        val instance: RetrofitClient by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = { RetrofitClient() })
    }
}
