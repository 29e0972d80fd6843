/*
 * Base activity whose onCreate sets the layout and then calls initData and initView, after
 * StatusActivity has set up the status bar. checkPrivacy runs a callback at once when privacy is
 * already accepted. Otherwise it shows a reused agreement dialog whose listener records acceptance
 * before running the callback. Permission results are folded into one granted flag for
 * onPermissionResult.
 */
package app.base

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.ui.dialog.AgreementDialog
import app.util.AppPrefs
import com.misano.yu.zhuan.wan.base.App

abstract class PermissionActivity : StatusActivity() {

    val requestCode = 101

    // 隐私弹窗实例
    var privacyDialog: AgreementDialog? = null

    abstract fun getLayoutId(): Int
    abstract  fun initData()

    abstract  fun initView()

    /**
     * An empty array returns true. Because && short-circuits, no permission after the first denied
     * one is checked.
     */
    fun hasAllPermissions(permissions: Array<String>): Boolean {
        if (permissions.isEmpty()) return true

        var allGranted = true

        for (permission in permissions) {
            allGranted =
                allGranted && ContextCompat.checkSelfPermission(this, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }
        return allGranted
    }

    fun checkPrivacy(callback: AgreementDialog.Callback) {
        checkPrivacyWithCallback(callback, null)
    }

    /**
     * The dialog is created once per activity and then reused, but its listener is replaced on
     * every call. Only the callback from the latest call runs on agree. Closing without agreeing
     * runs only the notifier, if one was given.
     */
    fun checkPrivacyWithCallback(callback: AgreementDialog.Callback, notifier: AgreementDialog.Notifier?) {
        if (!App.isPrivacyAccepted) {
            // 初始化隐私弹窗实例（仅首次）
            if (privacyDialog == null) {
                privacyDialog = AgreementDialog(this)
            }
            // 每次显示都交给本次等待的回调
            privacyDialog?.setListener(PrivacyDialogListener(notifier, callback))
            // 显示弹窗
            privacyDialog?.show()
        } else {
            callback.call()
        }
    }


    class PrivacyDialogListener(private val notifier: AgreementDialog.Notifier?,private val callback: AgreementDialog.Callback) :
        AgreementDialog.AgreementListener {

        /**
         * Acceptance is stored in App and in AppPrefs, and the SDKs are initialised, all before
         * the callback runs.
         */
        override fun onAgree() {
            App.setPrivacyAccepted(true)
            AppPrefs.setPrivacyAccepted( true)
            App.initSdks()
            callback.call() // 只有此处触发Callback
        }

        override fun close() {
            notifier?.notifyEvent()
        }
    }

    /**
     * Hook for subclasses, called with the request code and whether every result was granted; it
     * does nothing by default.
     */
    open fun onPermissionResult(requestCode: Int, granted: Boolean) {
    }

    /**
     * 展示Toast（string资源）
     */
    fun showToastRes(@StringRes toastTextRes: Int) {
        showToast(getString(toastTextRes))
    }

    /**
     * 展示Toast（直接传入文本）
     */
    fun showToast(toastText: String) {
        Toast.makeText(this@PermissionActivity, toastText, Toast.LENGTH_LONG).show()
    }



    /**
     * 隐私同意是否已超过48小时
     */
    fun isPrivacyExpired(): Boolean {
        val now = System.currentTimeMillis()
        val time = AppPrefs.getPrivacyTime()

        // 1000*60*60*48 is 172,800,000 ms. With no stored time the default of 0 is used, so any
        // current time counts as expired.
        return (now - time > 1000 * 60 * 60 * 48)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips setContentView. initData always runs before initView.
        val layoutId = getLayoutId()
        if (layoutId!=0){
            setContentView(layoutId)
        }
       initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 页面销毁时关闭隐私弹窗
        privacyDialog?.cancel()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // isSuccess stays true only if every result is granted, so an empty grantResults array
        // reports granted.
        var isSuccess = true
        for (result in grantResults) {
            isSuccess = isSuccess && (result == PackageManager.PERMISSION_GRANTED)
        }
        onPermissionResult(requestCode,isSuccess)
    }
}
