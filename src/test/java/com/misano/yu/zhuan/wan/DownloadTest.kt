/*
 * End-to-end checks of the page bridge's download call. The test server serves a generated APK,
 * which the bridge saves under filesDir while reporting progress to the page. The resulting
 * installer intent is then inspected. An empty URL must only toast.
 */
package com.misano.yu.zhuan.wan

import android.content.Intent
import app.bridge.AppBridge
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @Test
    fun pageDownloadsApkWithProgressAndHandsItToTheInstaller() {
        // A distinct byte pattern lets the saved file be compared byte for byte with what the
        // server sent.
        val apk = ByteArray(200_000) { it.toByte() }
        TestServer.responses["/files/game.apk"] = MockResponse().setBody(Buffer().write(apk))
        val main = launchMain()
        val bridge = main.shadowPage().getJavascriptInterface("dysdk") as AppBridge

        bridge.downloadAndInstall(TestServer.apkUrl, "com.example.game")
        // The download finishes on an io thread, so the main looper is pumped until the install
        // activity has been started.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The expected URI uses the provider authority, an apk path segment and the file name
        // taken from the URL.
        assertEquals("content://com.misano.yu.zhuan.wan.dyFileProvider/apk/game.apk", intent.dataString)
        assertArrayEquals(apk, File(main.filesDir, "game.apk").readBytes())
        // The last call loaded into the page reports 100 for this package name, with 0 as the
        // third argument.
        assertEquals("javascript:onProgress('com.example.game',100,0)", main.shadowPage().lastLoadedUrl)
    }

    @Test
    fun emptyUrlOnlyToasts() {
        val main = launchMain()
        val bridge = main.shadowPage().getJavascriptInterface("dysdk") as AppBridge
        bridge.downloadAndInstall("", "com.example.game")
        // Drains the main looper so posted toast work runs before the check.
        ShadowLooper.idleMainLooper()
        assertEquals("下载地址为空", ShadowToast.getTextOfLatestToast())
        // An empty URL starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
