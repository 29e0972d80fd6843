/*
 * Starts the app's third-party SDKs behind a privacy gate. onCreate stores the Application context
 * in the companion, loads the saved privacy choice and calls initSdks. With consent, initSdks
 * starts the X5 web environment and the MDID identifier SDK; OaidListener saves the OAID through
 * AppPrefs, and the SDK's return code goes to handleSdkInitError. Without consent, the X5
 * sensitive APIs are switched off instead. Every member reads the companion's context and privacy
 * flag, so onCreate must run before any of them.
 */
package com.misano.yu.zhuan.wan.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import app.util.AppLogger
import app.util.AppPrefs
import app.util.ToastUtil
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.tencent.smtt.sdk.QbSdk

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before initSdks reads context; the lateinit field throws if it is read any
        // sooner.
        appContext = this
        // The X5 and MDID SDKs are only initialised once privacy is accepted.
        privacyAccepted = AppPrefs.isPrivacyAccepted()
        initSdks()
    }
    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context
        val context: Context
            get() = appContext
        /**
         * In-memory copy of the consent, false until onCreate loads it from AppPrefs.
         */
        private var privacyAccepted = false
        val isPrivacyAccepted: Boolean
            get() = privacyAccepted

        fun initSdks() {
            AppLogger.logDebug("App", "11 QbSdk-QbSdk=${QbSdk.isEnableSensitiveApi()}")
            if (isPrivacyAccepted) {
                QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
                    override fun onViewInitFinished(isX5Core: Boolean) {
                        Log.d("App", " onViewInitFinished is $isX5Core")
                    }

                    override fun onCoreInitFinished() {}
                })
                val ret: Int = MdidSdkHelper.InitSdk(context, true, OaidListener)
                handleSdkInitError(ret)
            } else {
                QbSdk.disableSensitiveApi()
                AppLogger.logDebug("App", "QbSdk-QbSdk=${QbSdk.isEnableSensitiveApi()}")
            }
        }

        /**
         * Saves the OAID only when the device is supported, a supplier is given and the ID is
         * non-empty; every other case just logs.
         */
        object OaidListener : IIdentifierListener {
            override fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?) {
                if (isSupport && idSupplier != null) {
                    if (idSupplier.oaid.isNotEmpty()) {
                        AppLogger.logDebug("App", "oaid=${idSupplier.oaid}")
                        AppPrefs.setUuid(idSupplier.oaid)
                    } else {
                        AppLogger.logDebug("App", "oaid 为NULL")
                    }
                } else {
                    AppLogger.logDebug("App", "01-不支持的设备")
                }
            }
        }

        /**
         * Changes only the in-memory flag. It doesn't write AppPrefs or start the SDKs, so
         * initSdks must be called afterwards for a new consent to take effect.
         */
        fun setPrivacyAccepted(value: Boolean) {
            privacyAccepted = value
        }

        // Result codes returned by MdidSdkHelper.InitSdk
        fun handleSdkInitError(ret: Int) {
            // Codes not listed here fall through with no action; 1008614 is logged without a
            // toast.
            when (ret) {
                1008615 -> {
                    AppLogger.logDebug("App", "反射调用出错")
                    ToastUtil.show(context, "反射调用出错")
                }

                1008611 -> {
                    AppLogger.logDebug("App", "不支持的设备厂商")
                    ToastUtil.show(context, "不支持的设备厂商")
                }

                1008613 -> {
                    AppLogger.logDebug("App", "加载配置文件出错")
                    ToastUtil.show(context, "加载配置文件出错")
                }

                1008614 -> {
                    AppLogger.logDebug("App", "子线程刷新UI")
                }

                1008612 -> {
                    AppLogger.logDebug("App", "不支持的设备")
                    ToastUtil.show(context, "不支持的设备")
                }
            }
        }
    }

}
