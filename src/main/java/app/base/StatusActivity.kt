/*
 * Sets the window style when the activity is created. By default it is full screen; a subclass
 * returning false from isFullScreen instead gets a light status bar in getStatusBarColor's colour
 * with no top offset. The helper is cleared in onDestroy.
 */
package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.StatusBarHelper

open class StatusActivity : AppCompatActivity()  {

    open fun isFullScreen(): Boolean = true

    open fun getStatusBarColor(): Int = -1

    private var statusController: StatusBarHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusController = StatusBarHelper(this)
        if (!isFullScreen()) {
            statusController?.applyStatusBarStyle(
                 offsetTop = 0,
                 statusBarColor = getStatusBarColor(),
                 lightStatusBar = true
            )
        } else {
            statusController?.setFullscreenFlag()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        statusController?.clearStatusBarView()
    }
}
