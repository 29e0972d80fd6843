package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.StatusBarHelper

open class StatusActivity : AppCompatActivity()  {

    open fun isStatusPageEnabled(): Boolean = true

    open fun getEmptyViewId(): Int = -1

    private var statusController: StatusBarHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusController = StatusBarHelper(this)
        if (!isStatusPageEnabled()) {
            statusController?.applyStatusBarStyle(
                 offsetTop = 0,
                 statusBarColor = getEmptyViewId(),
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
