/*
 * Robolectric checks of UI rules. They cover the edit-text dialog's title, subtitle, trimming and
 * dismissal, and the full-screen default of StatusActivity. They also cover the coloured status
 * bar view with its content padding, and the 20dp fallback height. The two small activities at the
 * top set up these cases. One turns full screen off and uses a red bar. The other makes every
 * resource identifier lookup fail, so the status-bar height must come from the fallback.
 */
package app

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import app.base.StatusActivity
import app.ui.dialog.EditTextDialog
import app.ui.dialog.StatusBarHelper
import com.misano.yu.zhuan.wan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

/**
 * Not full screen and with a red colour, so StatusActivity shows its status bar view and pads the
 * content.
 */
class StatusBarViewActivity : StatusActivity() {
    override fun isFullScreen() = false
    override fun getStatusBarColor() = Color.RED
}

/**
 * Its Resources answer 0 from getIdentifier for any name, so the lookup of the status bar height
 * resource finds nothing.
 */
class NoStatusBarHeightActivity : Activity() {
    /**
     * Lazy, so the base resources exist when first read. super.getResources reaches Activity's own
     * resources and avoids recursing into the override below.
     */
    private val noStatusBarHeight by lazy {
        val base = super.getResources()
        @Suppress("DEPRECATION")
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getIdentifier(name: String?, defType: String?, defPackage: String?) = 0
        }
    }

    override fun getResources(): Resources = noStatusBarHeight
}

@RunWith(RobolectricTestRunner::class)
class UiRulesTest {

    @Test
    fun editTextDialogShowsTitleSubtitleAndHandsOverTrimmedText() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // activity context.
        val activity = Robolectric.buildActivity(StatusActivity::class.java).setup().get()
        val dialog = EditTextDialog(activity)
        val confirmed = mutableListOf<String>()
        var cancelled = 0
        dialog.setListener(object : EditTextDialog.EditTextListener {
            override fun onConfirm(content: String) {
                confirmed.add(content)
            }

            override fun onCancel() {
                cancelled++
            }
        })
        dialog.setDialogTitle("标题")
        // Checked before show(): the title view already exists, so the content view is set when
        // the dialog is built.
        assertEquals("标题", dialog.findViewById<TextView>(R.id.tv_d_edit).text.toString())
        dialog.show()
        val edit = dialog.findViewById<EditText>(R.id.aet_d_edit)
        // One padded name and one all-blank entry. Confirm trims both, so the blank one reaches
        // onConfirm as an empty string rather than being rejected.
        for (text in listOf("  名字  ", "   ")) {
            edit.setText(text)
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
        }
        assertEquals(listOf("名字", ""), confirmed)
        // Confirm dismisses the dialog, and both clicks still reached the listener.
        assertFalse(dialog.isShowing)

        // showSubtitle turns the dialog into a message: the subtitle becomes visible with the
        // given text and the input field is hidden.
        dialog.showSubtitle("副标题")
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_subtitle).visibility)
        assertEquals("副标题", dialog.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        assertEquals(View.GONE, edit.visibility)
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancel reaches onCancel exactly once.
        assertEquals(1, cancelled)
    }

    @Test
    fun statusActivityIsFullScreenByDefault() {
        val activity = Robolectric.buildActivity(StatusActivity::class.java).setup().get()
        // A StatusActivity with no overrides sets FLAG_FULLSCREEN on its window.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun statusPageColoursTheStatusBarViewAndPadsTheContentUnlessOffset() {
        // the window's content frame, before AppCompat moves the content id to a frame inside it
        val activity = Robolectric.buildActivity(StatusBarViewActivity::class.java).create().get()
        val decor = activity.window.decorView as ViewGroup
        val content = decor.findViewById<View>(android.R.id.content)
        // The coloured status bar view is expected to be the decor's last child.
        val statusBar = decor.getChildAt(decor.childCount - 1)
        val height = StatusBarHelper(activity).getStatusBarHeight()
        // A non-zero height keeps the height and padding checks below from passing trivially.
        assertNotEquals(0, height)
        assertEquals(Color.RED, (statusBar.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, statusBar.visibility)
        assertEquals(height, statusBar.layoutParams.height)
        // The content frame is pushed down by exactly the bar height.
        assertEquals(height, content.paddingTop)

        // A non-zero offsetTop hides the bar view and removes the content padding, with the same
        // colour as before.
        StatusBarHelper(activity).applyStatusBarStyle(offsetTop = 8, statusBarColor = Color.RED, lightStatusBar = false)
        assertEquals(View.GONE, decor.getChildAt(decor.childCount - 1).visibility)
        assertEquals(0, content.paddingTop)
    }

    @Test
    @Config(fontScale = 2f)
    fun statusBarHeightFallsBackTo20dp() {
        // Every identifier lookup answers 0 here, so getStatusBarHeight takes its fallback branch.
        val activity = Robolectric.buildActivity(NoStatusBarHeightActivity::class.java).setup().get()
        // The expected value scales with display density, not with the doubled font scale; at
        // density 1.0 it would be 20 pixels.
        val expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, activity.resources.displayMetrics).toInt()
        assertEquals(expected, StatusBarHelper(activity).getStatusBarHeight())
    }
}
