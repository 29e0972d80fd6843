/*
 * Unit checks of the network layer. They cover ApiResponse.data() unwrapping and NetworkObserver's
 * mapping from errors to user messages. They also cover DownloadInterceptor's progress reports
 * against the shared test server and the retry count of RetryWithDelay. The last two cover the
 * dispose order of the Rx observers and the UTF-8 conversion of StringConverterFactory. Inputs are
 * built directly, so no activity is launched.
 */
package com.misano.yu.zhuan.wan.network

import com.misano.yu.zhuan.wan.TestServer
import com.misano.yu.zhuan.wan.network.converterfactory.StringConverterFactory
import com.misano.yu.zhuan.wan.network.interceptor.DownloadInterceptor
import com.misano.yu.zhuan.wan.network.observer.BaseRxObserver
import com.misano.yu.zhuan.wan.network.observer.CONNECT_EXCEPTION
import com.misano.yu.zhuan.wan.network.observer.HTTP_EXCEPTION
import com.misano.yu.zhuan.wan.network.observer.NetworkObserver
import com.misano.yu.zhuan.wan.network.observer.RetryWithDelay
import com.misano.yu.zhuan.wan.network.observer.RxIntervalObserver
import com.misano.yu.zhuan.wan.network.observer.RxObserver
import com.misano.yu.zhuan.wan.network.observer.RxTimeObserver
import com.misano.yu.zhuan.wan.network.observer.SOCKET_TIMEOUT_EXCEPTION
import com.misano.yu.zhuan.wan.network.observer.UNKNOWN_HOST_EXCEPTION
import com.misano.yu.zhuan.wan.waitUntil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    /**
     * A fixed failure message lets the contents of ApiException be compared.
     */
    private fun response(code: Int, data: String?) = ApiResponse<String>().apply {
        this.code = code
        this.msg = "失败"
        this.data = data
    }

    @Test
    fun apiResponseDataOnlyFor200WithData() {
        // A 200 response with data returns that data.
        assertEquals("v", response(200, "v").data())
        try {
            // A 200 response without data throws NullPointerException, not ApiException.
            response(200, null).data()
            fail()
        } catch (e: NullPointerException) {
        }
        // Any code other than 200 throws ApiException carrying the response's msg and code, even
        // when data is present; 201 fails too.
        for (code in listOf(201, 500, 404)) {
            try {
                response(code, "v").data()
                fail()
            } catch (e: ApiException) {
                assertEquals("失败", e.errorMessage)
                assertEquals(code, e.errorCode)
            }
        }
    }

    /**
     * An HttpException for the given status, with an empty body.
     */
    private fun httpError(code: Int) =
        HttpException(Response.error<Any>(code, "".toResponseBody(null)))

    /** Returns the message onRxError got (null when not called) and the latest toast. */
    private fun onError(e: Throwable): Pair<String?, String?> {
        var received: Throwable? = null
        // Reset so that a case showing no toast yields null.
        ShadowToast.reset()
        object : NetworkObserver<Any>() {
            override fun onRxNext(t: Any) {}
            override fun hideUi() {}
            override fun onRxError(e: Throwable) {
                received = e
            }
        }.onError(e)
        return Pair(received?.message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun networkObserverMapsErrorsToUserMessages() {
        // A timeout reaches onRxError with the mapped message and toasts that same message.
        assertEquals(Pair(SOCKET_TIMEOUT_EXCEPTION, SOCKET_TIMEOUT_EXCEPTION), onError(SocketTimeoutException()))
        // A 401 toasts its own text and never calls onRxError.
        assertEquals(Pair(null, "Token失效"), onError(httpError(401)))
        // A 504 is treated like a failed connection. Other HTTP codes, such as 500, get the
        // general HTTP message.
        assertEquals(Pair(CONNECT_EXCEPTION, CONNECT_EXCEPTION), onError(httpError(504)))
        assertEquals(Pair(HTTP_EXCEPTION, HTTP_EXCEPTION), onError(httpError(500)))
        assertEquals(Pair(CONNECT_EXCEPTION, CONNECT_EXCEPTION), onError(ConnectException()))
        assertEquals(Pair(UNKNOWN_HOST_EXCEPTION, UNKNOWN_HOST_EXCEPTION), onError(UnknownHostException()))
        // Unmapped errors reach onRxError unchanged and produce no toast.
        assertEquals(Pair("other", null), onError(IOException("other")))
    }

    @Test
    fun downloadInterceptorReportsEachNewPercentageRead() {
        // 200,000 zero bytes with a known length, so percentages can be computed.
        TestServer.responses["/files/big.bin"] = MockResponse().setBody(Buffer().write(ByteArray(200_000)))
        val reported = mutableListOf<Int>()
        val client = OkHttpClient.Builder().addInterceptor(DownloadInterceptor(object : DownloadListener {
            override fun onProgress(progress: Int) {
                reported.add(progress)
            }
        })).build()
        val request = Request.Builder().url(TestServer.server.url("/files/big.bin")).build()
        assertEquals(200_000, client.newCall(request).execute().body!!.bytes().size)
        // More than one report shows that progress arrives during reading, not only at the end.
        assertTrue(reported.size > 1)
        // The reports are strictly increasing, with no repeats.
        assertEquals(reported.distinct().sorted(), reported)
        assertEquals(100, reported.last())
    }

    @Test
    fun retryWithDelayRetriesItsBudgetThenPassesTheError() {
        var subscriptions = 0
        var error: Throwable? = null
        // The source always fails and counts its subscriptions: one initial subscription plus one
        // per retry.
        Observable.error<Int>(IOException("down"))
            .doOnSubscribe { subscriptions++ }
            .retryWhen(RetryWithDelay(2, 0))
            .subscribe({}, { error = it })
        // Waits because the error may come back on another thread.
        waitUntil { error != null }
        assertEquals(3, subscriptions)
        assertEquals("down", error!!.message)
    }

    @Test
    fun rxObserversDisposeBeforeOnRxErrorAndOnComplete() {
        // Each observer records whether its disposable was already disposed when its onRxError
        // body ran.
        val disposedAtError = mutableListOf<Boolean>()
        val observers: List<BaseRxObserver<Int>> = listOf(
            object : RxObserver<Int>() {
                override fun onRxError(e: Throwable) { disposedAtError.add(mDisposable!!.isDisposed) }
                override fun onRxNext(t: Int) {}
                override fun onRxSubscribe(d: Disposable) {}
            },
            object : RxTimeObserver<Int>() {
                override fun onRxError(e: Throwable) { disposedAtError.add(mDisposable!!.isDisposed) }
                override fun onRxNext(t: Int) {}
                override fun onRxSubscribe(d: Disposable) {}
            },
            object : RxIntervalObserver<Int>() {
                override fun onRxError(e: Throwable) { disposedAtError.add(mDisposable!!.isDisposed) }
                override fun onRxNext(t: Int) {}
                override fun onRxSubscribe(d: Disposable) {}
            }
        )
        for (observer in observers) {
            val failing = PublishSubject.create<Int>()
            // The same observer is subscribed twice, first to a subject that errors and then to
            // one that completes. After both, its current disposable must be disposed.
            failing.subscribe(observer)
            failing.onError(IOException())
            val completing = PublishSubject.create<Int>()
            completing.subscribe(observer)
            completing.onComplete()
            assertTrue(observer.mDisposable!!.isDisposed)
        }
        // All three observers were disposed before their onRxError bodies ran.
        assertEquals(listOf(true, true, true), disposedAtError)
    }

    @Test
    fun stringConverterFactoryConvertsBodiesAsUtf8Strings() {
        // A minimal Retrofit instance, needed only as an argument to the factory methods.
        val retrofit = Retrofit.Builder().baseUrl(TestServer.server.url("/")).build()
        val factory = StringConverterFactory.create()
        @Suppress("UNCHECKED_CAST")
        val request = factory.requestBodyConverter(String::class.java, arrayOf(), arrayOf(), retrofit)
            as Converter<String, RequestBody>
        // Non-ASCII text is used so that a wrong charset would change the bytes.
        val body = request.convert("中文 body")!!
        // The request body declares UTF-8, and the text written out reads back unchanged.
        assertEquals(Charsets.UTF_8, body.contentType()!!.charset())
        assertEquals("中文 body", Buffer().also { body.writeTo(it) }.readUtf8())
        val response = factory.responseBodyConverter(String::class.java, arrayOf(), retrofit)!!
        // A body with no media type still comes back as the same UTF-8 string.
        assertEquals("中文 body", response.convert("中文 body".toResponseBody(null)))
    }
}
