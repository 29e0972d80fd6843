/*
 * Test support for the shared MockWebServer, which answers from a path map. launchMain seeds the
 * version reply and the stored page URL before building MainActivity. Other helpers reach the
 * inner platform WebView and its shadow, and waitUntil polls for a condition. Tests put entries
 * into responses before triggering requests, and unknown paths get 404.
 */
package com.misano.yu.zhuan.wan

import android.content.Intent
import android.os.Looper
import com.misano.yu.zhuan.wan.network.RxNetworkUrl
import com.tencent.smtt.sdk.WebView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.ConcurrentHashMap

/**
 * One local server for the version check, the page address and downloads, shared by all tests:
 * RetrofitClient reads RxNetworkUrl.baseUrlCN only once.
 */
object TestServer {
    /**
     * Keyed by the request path, query included. It is concurrent because the server's dispatcher
     * reads it on its own threads while tests write to it.
     */
    val responses = ConcurrentHashMap<String, MockResponse>()
    val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            // A 404 is returned for any path with no response entry.
            override fun dispatch(request: RecordedRequest): MockResponse =
                responses[request.path] ?: MockResponse().setResponseCode(404)
        }
        server.start()
        // Object init runs on first access, so TestServer must be touched before the client is
        // first built.
        RxNetworkUrl.baseUrlCN = server.url("/").toString()
    }

    /**
     * These getters use the port the server actually bound, read each time.
     */
    val pageUrl: String get() = server.url("/index.html").toString()
    val apkUrl: String get() = server.url("/files/game.apk").toString()
}

/** Starts MainActivity as SplashActivity does, with the page and version server on this machine. */
fun launchMain(latestVersionCode: Int = 1, intent: Intent? = null): MainActivity {
    // Each launch replaces the version reply. latestVersionCode fills the versionCode field, and
    // apkUrl points back at this server.
    TestServer.responses["/getLatestVersion"] = MockResponse().setBody(
        """{"code":200,"msg":"","data":{"apkUrl":"${TestServer.apkUrl}","versionCode":$latestVersionCode,"versionName":"2.0","remark":"修复问题"}}"""
    )
    // commit() writes synchronously, so the page URL is stored before the activity reads it.
    RuntimeEnvironment.getApplication().getSharedPreferences("zhang_yu", 0).edit()
        .putString("base_url", TestServer.pageUrl).commit()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** The system WebView inside the X5 WebView (no X5 core here). */
fun MainActivity.page(): android.webkit.WebView =
    findViewById<WebView>(R.id.wv_x5).view as android.webkit.WebView

/**
 * The shadow of that inner WebView, holding the recorded loads, scripts and registered interfaces.
 */
fun MainActivity.shadowPage(): ShadowWebView = shadowOf(page())

/** Runs the main looper until the condition holds, for work that comes back from Rx's io threads. */
fun waitUntil(condition: () -> Boolean) {
    // Polls every 10 ms and idles the main looper on each round so that posted results run. After
    // 10 seconds it fails with an IllegalStateException.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
