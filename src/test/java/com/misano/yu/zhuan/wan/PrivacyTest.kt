/*
 * Checks the privacy gate and the permission paths behind it. App's privacy flag decides SDK setup
 * and which oaid becomes the uuid. The agreement dialog runs a waiting action only on agree.
 * Location prompts and file-chooser requests from the web page go through runtime permissions,
 * with request codes 103 and 102, before the page is answered.
 */
package com.misano.yu.zhuan.wan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import app.ui.dialog.AgreementDialog
import app.util.AppPrefs
import com.bun.miitmdid.interfaces.IdSupplier
import com.misano.yu.zhuan.wan.base.App
import com.tencent.smtt.sdk.QbSdk
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {

    /**
     * The two location permissions, requested together under code 103.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
    /**
     * The two storage permissions, requested together under code 102.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * An id supplier that returns the given oaid.
     */
    private fun oaid(id: String) = object : IdSupplier {
        override val oaid = id
    }

    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    @Test
    fun sdkSetupFollowsThePrivacyFlag() {
        // Before consent, no sensitive SDK use is switched on and nothing has been toasted.
        assertFalse(App.isPrivacyAccepted)
        assertFalse(QbSdk.isEnableSensitiveApi())
        assertNull(ShadowToast.getTextOfLatestToast())

        App.setPrivacyAccepted(true)
        // With consent given, initSdks runs and ends here with the 不支持的设备 toast.
        App.initSdks()
        assertEquals("不支持的设备", ShadowToast.getTextOfLatestToast())

        App.Companion.OaidListener.OnSupport(true, oaid("oaid-1"))
        App.Companion.OaidListener.OnSupport(true, oaid(""))
        App.Companion.OaidListener.OnSupport(false, oaid("oaid-2"))
        // Only a supported, non-empty oaid is saved as the uuid. The empty oaid and the
        // unsupported one both leave oaid-1 in place.
        assertEquals("oaid-1", AppPrefs.getUuid())

        // Each init error code maps to its toast text. Two codes, one of them 0, map to null,
        // which means no toast.
        val toasts = mapOf(1008615 to "反射调用出错", 1008611 to "不支持的设备厂商", 1008613 to "加载配置文件出错",
            1008612 to "不支持的设备", 1008614 to null, 0 to null)
        for ((code, text) in toasts) {
            // Reset so that a case showing no toast reads as null rather than as the previous
            // text.
            ShadowToast.reset()
            App.handleSdkInitError(code)
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun consentRunsTheWaitingActionOnlyOnAgree() {
        val main = launchMain()
        var granted: Array<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(TestServer.pageUrl)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) {
                granted = resources
            }
            override fun deny() {}
        }
        // A camera request from the page before consent opens the agreement dialog and waits
        // instead of granting.
        main.shadowPage().webChromeClient.onPermissionRequest(request)
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertNull(granted)
        // Agree dismisses the dialog and sets the flag both in memory and in stored prefs. It then
        // grants exactly the requested resources.
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(App.isPrivacyAccepted && AppPrefs.isPrivacyAccepted())
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)

        // Consent is cleared so that each pass of the loop opens a fresh dialog through
        // checkPrivacyWithCallback.
        App.setPrivacyAccepted(false)
        var notified = 0
        var called = 0
        // Close and disagree each dismiss the dialog and notify once, and neither runs the
        // callback.
        for (button in listOf(R.id.iv_close, R.id.tv_disagree)) {
            main.checkPrivacyWithCallback(object : AgreementDialog.Callback {
                override fun call() {
                    called++
                }
            }, object : AgreementDialog.Notifier {
                override fun notifyEvent() {
                    notified++
                }
            })
            main.privacyDialog!!.findViewById<View>(button).performClick()
            assertFalse(main.privacyDialog!!.isShowing)
        }
        assertEquals(2, notified)
        assertEquals(0, called)
    }

    @Test
    fun locationIsAllowedWhenGrantedElseRequestedAndARefusalIsRemembered() {
        val main = launchMain()
        App.setPrivacyAccepted(true)
        val answers = mutableListOf<Boolean>()
        val callback = GeolocationPermissions.Callback { _, allow, _ -> answers.add(allow) }
        val chrome = main.shadowPage().webChromeClient

        // Location is not granted yet, so the prompt triggers a runtime request with code 103.
        chrome.onGeolocationPermissionsShowPrompt("https://page", callback)
        val refused = shadowOf(main).lastRequestedPermission
        assertEquals(103, refused.requestCode)
        // Denying both permissions toasts the permission_agree string and stores the time of the
        // refusal.
        main.onRequestPermissionsResult(103, location, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.permission_agree), ShadowToast.getTextOfLatestToast())
        // The stored time falls within the last minute, so it was recorded at the refusal.
        assertTrue(System.currentTimeMillis() - AppPrefs.getPrivacyTime() < 60_000)
        chrome.onGeolocationPermissionsShowPrompt("https://page", callback)
        // A prompt right after the refusal makes no new request, since the last request object is
        // unchanged. The page is answered false both times.
        assertSame(refused, shadowOf(main).lastRequestedPermission)
        assertEquals(listOf(false, false), answers)

        // Once the permissions are granted, the prompt answers true without asking.
        grant(*location)
        chrome.onGeolocationPermissionsShowPrompt("https://page", callback)
        assertEquals(listOf(false, false, true), answers)
    }

    @Test
    fun fileInputOpensTheAlbumAfterStoragePermissionAndReturnsThePick() {
        val main = launchMain()
        App.setPrivacyAccepted(true)
        val picked = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { picked.add(it) }
        val chrome = main.shadowPage().webChromeClient

        // onShowFileChooser returns true, keeping the callback while storage permission is
        // requested.
        assertTrue(chrome.onShowFileChooser(main.page(), callback, null))
        main.onRequestPermissionsResult(102, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // A denial answers the page callback exactly once, with null.
        assertNull(picked.single())

        chrome.onShowFileChooser(main.page(), callback, null)
        assertEquals(102, shadowOf(main).lastRequestedPermission.requestCode)
        grant(*storage)
        // With storage granted, the permission result opens a GET_CONTENT picker that expects a
        // result.
        main.onRequestPermissionsResult(102, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = Uri.parse("content://media/external/images/1")
        // The data URI of an OK result comes back to the page as a one-element array.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertArrayEquals(arrayOf(photo), picked.last())

        chrome.onShowFileChooser(main.page(), callback, null)
        // A cancelled pick answers the page with null.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked.last())
    }
}
