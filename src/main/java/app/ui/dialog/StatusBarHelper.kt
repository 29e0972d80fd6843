/*
 * Makes an activity's content draw under the status bar and paints a custom colored view in the
 * status bar's place, padding the content so it starts below that view. The background view is
 * created on the first applyStatusBarStyle call and reused by later calls until clearStatusBarView
 * drops the reference. Every height comes from getStatusBarHeight.
 */
package app.ui.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.util.DensityUtils

/**
 * describe 状态栏帮助类
 */
class StatusBarHelper(mActivity: Activity) {

    private var statusBarView: View? = null
    private var activity: Activity = mActivity

    /**
     * 获取状态栏的高度
     */
    fun getStatusBarHeight(): Int {
        val resources = activity.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = 0
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        // Falls back to 20dp, converted by DensityUtils, when the system dimension is missing or
        // resolves to zero.
        return if (result == 0) DensityUtils.dpToPx(activity, 20f) else result
    }

    /**
     * 给定view判断当前状态是否可见
     */
    private fun isViewVisible(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }

    /**
     * 释放状态栏背景View的引用
     */
    fun clearStatusBarView() {
        // Only drops the reference: the view stays in the decor view, and the next
        // applyStatusBarStyle call adds a new one.
        statusBarView?.run {
            statusBarView = null
        }
    }

    /**
     * 设置全屏
     */
    fun setFullscreenFlag() {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * 设置状态栏样式
     * - 内容延伸到状态栏下方，并在顶部插入一个自定义的状态栏背景View
     * @param offsetTop         为0时显示状态栏背景并给内容区留出状态栏高度的顶部内边距，否则隐藏
     * @param statusBarColor    颜色
     * @param lightStatusBar    是否将状态栏文字改为深色（API 23及以上）
     */
    fun applyStatusBarStyle(offsetTop: Int, statusBarColor: Int, lightStatusBar: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val top: Int

            // Setup runs only while no background view is held, and the later !! uses depend on it
            // having been assigned here.
            if (statusBarView == null) {
                val decorView = activity.window.decorView
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                // 内容延伸到状态栏下方
                activity.window.statusBarColor = Color.TRANSPARENT // 状态栏透明
                (activity.window.decorView as ViewGroup).run {
                    statusBarView = View(activity)
                    addView(statusBarView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight())
                    )
                }
            }

            // Example: with a 63px status bar and offsetTop 0, the colored view shows and the
            // content gets 63px of top padding; any non-zero offsetTop hides the view and removes
            // the padding.
            if (offsetTop == 0) { // 显示状态栏背景
                top = getStatusBarHeight()
                if (!isViewVisible(statusBarView!!)) {
                    statusBarView!!.visibility = View.VISIBLE
                }
                statusBarView!!.setBackgroundColor(statusBarColor)
            } else { // 隐藏状态栏背景
                if (isViewVisible(statusBarView!!)) {
                    statusBarView!!.visibility = View.GONE
                }
                top = 0
            }
            (activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup).run {
                // Stops the system from adding its own inset padding, so only the padding set
                // below applies.
                this.fitsSystemWindows = false
                this.setPadding(0, top, 0, 0)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) { // 状态栏文字改为深色
                // Replaces all the flags, so the LAYOUT_STABLE flag set earlier is dropped;
                // passing false leaves any earlier dark-text flag in place.
                activity.window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
        }
    }
}
