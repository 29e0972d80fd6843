/*
 * Checks the update flow. A server versionCode above the installed one makes MainActivity show an
 * EditTextDialog titled for the update, with the server remark as its subtitle. Confirming then
 * opens the APK URL.
 */
package com.misano.yu.zhuan.wan

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.ui.dialog.EditTextDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {

    @Test
    fun newerVersionOpensUpdateDialogAndConfirmOpensApkUrl() {
        // The server reply advertises versionCode 2.
        val main = launchMain(latestVersionCode = 2)
        // The version check returns from the network asynchronously, so the looper is pumped until
        // the dialog appears.
        waitUntil { ShadowDialog.getLatestDialog() is EditTextDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("版本更新", dialog.findViewById<TextView>(R.id.tv_d_edit).text.toString())
        // The subtitle is the remark followed by a fixed question suffix.
        assertEquals("修复问题，是否更新？", dialog.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        // The input field is hidden because the dialog only asks for confirmation.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.aet_d_edit).visibility)

        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Confirm starts a VIEW intent whose data is the APK URL from the reply.
        assertEquals(TestServer.apkUrl, intent.dataString)
    }
}
