/*
 * Checks MainActivity's page behaviour through Robolectric's WebView shadow. It covers the
 * first-run uuid, and the progress bar and splash driven by page events. It also covers the single
 * native call carrying the uuid, and the dysdk bridge calls for installed-app checks, the browser,
 * app launch and back navigation. installGame registers a fake launchable package in the shadow
 * package manager so those bridge calls have something to find.
 */
package com.misano.yu.zhuan.wan

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebSettings
import android.widget.ProgressBar
import app.bridge.AppBridge
import app.bridge.NativeBridge
import app.util.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PageTest {

    private fun installGame() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // A package with a MAIN/LAUNCHER activity counts as both installed and launchable;
        // com.example.game.Start is the component a launch should resolve to.
        pm.installPackage(PackageInfo().apply { packageName = "com.example.game" })
        val launcher = ComponentName("com.example.game", "com.example.game.Start")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    /**
     * The SDK bridge is registered on the page under the JavaScript name dysdk.
     */
    private fun MainActivity.dysdk() = shadowPage().getJavascriptInterface("dysdk") as AppBridge

    @Test
    fun firstRunSavesUuidOnceAndThePageDrivesProgressSplashAndNativeCall() {
        val main = launchMain()
        val uuid = AppPrefs.getUuid()
        assertNotEquals("", uuid)
        // A second launch must keep the saved uuid rather than generate a new one.
        launchMain()
        assertEquals(uuid, AppPrefs.getUuid())

        val page = main.shadowPage()
        // Page events are driven by calling the WebViewClient directly; the progress bar shows on
        // start and hides on finish.
        page.webViewClient.onPageStarted(main.page(), TestServer.pageUrl, null)
        assertEquals(View.VISIBLE, main.findViewById<ProgressBar>(R.id.progress_bar).visibility)
        page.webViewClient.onPageFinished(main.page(), TestServer.pageUrl)
        assertEquals(View.GONE, main.findViewById<ProgressBar>(R.id.progress_bar).visibility)
        // The clock is advanced 500 ms before the splash and the native call are checked, so work
        // posted with a delay also runs.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, main.findViewById<View>(R.id.v_splash).visibility)
        // The page receives nativeCall with the saved uuid as its argument.
        assertEquals("javascript:nativeCall('$uuid')", page.lastEvaluatedJavascript)
        val firstCall = page.lastEvaluatedJavascriptCallback
        page.webViewClient.onPageFinished(main.page(), TestServer.pageUrl)
        // A second onPageFinished evaluates nothing new, because the same callback object is still
        // the last one. The native call is therefore not repeated.
        assertSame(firstCall, page.lastEvaluatedJavascriptCallback)
        // Long clicks on the page view go to the shared ConsumeLongClickListener object.
        assertSame(ConsumeLongClickListener, shadowOf(main.page() as View).onLongClickListener)
        // an HTTPS page loads no scripts over plain HTTP
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, main.page().settings.mixedContentMode)
    }

    @Test
    fun callNativeLoadsTheUrl() {
        val main = launchMain()
        (main.shadowPage().getJavascriptInterface("android") as NativeBridge).callNative("${TestServer.pageUrl}#/task")
        ShadowLooper.idleMainLooper()
        // callNative loads exactly the URL it was given, fragment included, once the main looper
        // runs.
        assertEquals("${TestServer.pageUrl}#/task", main.shadowPage().lastLoadedUrl)
    }

    @Test
    fun checkAppInstalledAnswersOneOnlyForInstalledPackages() {
        installGame()
        val main = launchMain()
        // 1 for an installed package and 0 for any other.
        assertEquals(1, main.dysdk().checkAppInstalled("com.example.game"))
        assertEquals(0, main.dysdk().checkAppInstalled("com.example.missing"))
    }

    @Test
    fun openBrowserViewsTheUrlAndToastsWhenEmpty() {
        val main = launchMain()
        // openBrowser starts a VIEW intent for the given URL once the main looper runs.
        main.dysdk().openBrowser("https://example.com/a")
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/a", intent.dataString)

        main.dysdk().openBrowser("")
        ShadowLooper.idleMainLooper()
        assertEquals("传入的地址为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startAppLaunchesTheInstalledAppAndToastsOtherwise() {
        installGame()
        val main = launchMain()
        main.dysdk().startApp("com.example.game")
        ShadowLooper.idleMainLooper()
        // The launch resolves to the launcher activity registered by installGame.
        assertEquals("com.example.game.Start", shadowOf(main).nextStartedActivity.component!!.className)

        // An empty package name and an unknown package each produce their own toast.
        main.dysdk().startApp("")
        ShadowLooper.idleMainLooper()
        assertEquals("包名为空", ShadowToast.getTextOfLatestToast())
        main.dysdk().startApp("com.example.missing")
        ShadowLooper.idleMainLooper()
        assertEquals("该应用不存在！请稍后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backGoesBackInThePageElseFinishes() {
        val main = launchMain()
        // With history, back steps back once in the page and the activity stays open. Without
        // history, back finishes the activity.
        main.shadowPage().setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, main.shadowPage().goBackInvocations)
        assertFalse(main.isFinishing)
        main.shadowPage().setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
