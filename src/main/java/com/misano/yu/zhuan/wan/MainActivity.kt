/*
 * Hosts the app's web page in a WebView and links it to native features. initData stores a device
 * UUID, loads the saved base URL through loadWebPage and checks for a newer app version.
 * loadWebPage configures the view, installs the page and chrome clients, and exposes two
 * JavaScript bridges. When the page needs location or a file upload, its request waits in a field
 * until onPermissionResult or openAlbum answers it. APK download progress goes from the download
 * listener through progressHandler back into the page's onProgress function.
 */
package com.misano.yu.zhuan.wan

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import com.huantansheng.easyphotos.Builder.AlbumBuilder
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.misano.yu.zhuan.wan.base.App
import com.misano.yu.zhuan.wan.model.VersionModel
import com.misano.yu.zhuan.wan.network.ApiResponse
import com.misano.yu.zhuan.wan.network.DownloadListener
import com.misano.yu.zhuan.wan.network.RxNetworkUtils
import com.misano.yu.zhuan.wan.network.observer.NetworkObserver
import app.base.PermissionActivity
import app.bridge.AppBridge
import app.bridge.NativeBridge
import app.bridge.NativeCallListener
import app.bridge.WebActions
import app.ui.dialog.AgreementDialog
import app.ui.dialog.EditTextDialog
import app.ui.dialog.ImageEngineFactory
import app.util.AppInstallUtil
import app.util.AppLogger
import app.util.AppPrefs
import app.util.PackageUtil
import app.util.ToastUtil
import app.util.UuidUtil

class MainActivity : PermissionActivity() {
    /**
     * Set on the first onPageFinished, so nativeCall(uuid) reaches the page once per activity,
     * even when later pages finish loading.
     */
    private var jsCalled: Boolean = false
    /**
     * Origin and callback of the pending geolocation prompt. They are kept so onPermissionResult
     * can answer the prompt after the system permission dialog returns with code 103.
     */
    private var geoOrigin: String = ""
    private var geoCallback: GeolocationPermissionsCallback? = null
    /**
     * Pending file-chooser callback from onShowFileChooser. openAlbum and onPermissionResult
     * answer it with the chosen photo URI or with null.
     */
    private var uploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Both must be held before openAlbum runs directly; otherwise they are requested with code
     * 102.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Checked before a geolocation prompt is answered; requested with code 103 when missing.
     */
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE
    )

    /**
     * Update dialog, created lazily by displayUpdateDialog and cancelled in onDestroy.
     */
    private var dialog: EditTextDialog? = null

    /**
     * Built in init with no explicit Looper, so it uses the looper of the thread that constructs
     * the activity, and its loadUrl calls run there.
     */
    private val progressHandler: Handler

    // Forwards progress messages (what == 1) to the page's onProgress()
    init {
        // Example: package com.example.app at 42 percent yields
        // javascript:onProgress('com.example.app',42,0); a null obj gives an empty id. Returning
        // false leaves the message for Handler's own handleMessage.
        progressHandler = Handler(Handler.Callback { msg ->
            if (msg.what == 1) {
                // The view and isFinishing checks keep late download messages from reaching a page
                // that is already gone.
                if (findViewById<WebView>(R.id.wv_x5) != null && !isFinishing) {
                    val obj = msg.obj
                    val id = if (obj != null) obj.toString() else ""
                    val javaScriptString =
                        String.format("javascript:onProgress('%s',%d,%d)", id, msg.arg1, msg.arg2)
                    Log.i("json", "javaScriptString = $javaScriptString")
                    findViewById<WebView>(R.id.wv_x5).loadUrl(javaScriptString)
                }
            }
            false
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_main
    val logTag = "MainActivity"

    /**
     * A request code equal to the inherited requestCode retries loading the saved URL; 102
     * continues the file upload and 103 the geolocation prompt. On denial, the pending web
     * callbacks are still answered, so the page does not wait forever.
     */
    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
        if (granted) {
            if (requestCode == this.requestCode) {
                loadSavedUrl()
            } else if (requestCode == 102) {
                openAlbum()
            } else if (requestCode == 103) {
                geoCallback?.invoke(geoOrigin, true, false)
            }
        } else {
            showToastRes(R.string.permission_agree)
            if (requestCode == 103) {
                // Refusing location records the current time with setPrivacyTime before the origin
                // is refused.
                AppPrefs.setPrivacyTime(System.currentTimeMillis())
                geoCallback?.invoke(geoOrigin, false, false)
            } else if (requestCode == 102) {
                // Null tells the page the upload was cancelled.
                uploadCallback?.onReceiveValue(null)
            }
        }
    }

    override fun initData() {
        // The clip drawable draws the solid colour from the start edge in proportion to its level,
        // which ProgressBar sets from progress.
        findViewById<ProgressBar>(R.id.progress_bar).progressDrawable =
            ClipDrawable(ColorDrawable(-0xdf320e), Gravity.START, ClipDrawable.HORIZONTAL)
        // The UUID is created only once and persisted, so the value sent to the page through
        // nativeCall stays the same across launches.
        if (AppPrefs.getUuid().isEmpty()) {
            AppPrefs.setUuid(UuidUtil.generate())
        }
        loadSavedUrl()
        checkVersion()
    }

    override fun onBackPressed() {
        Log.i(logTag, "onBackPressed")
        // Web history is used first; the activity finishes only when the WebView has no page to go
        // back to.
        if (findViewById<WebView>(R.id.wv_x5).canGoBack()) {
            findViewById<WebView>(R.id.wv_x5).goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the update dialog if it is still showing as the activity goes away.
        dialog?.cancel()
    }

    private fun checkVersion() {
        RxNetworkUtils.getCheckVersion()
            .subscribe(object : NetworkObserver<ApiResponse<VersionModel>>() {
                override fun onRxNext(t: ApiResponse<VersionModel>) {
                    // Only a successful response with data is compared; errors and empty data are
                    // ignored silently.
                    if (t.isSuccess() && t.data != null) {
                        val localVersionCode = PackageUtil.getVersionCode(this@MainActivity)
                        val model = t.data()
                        val msg =
                            "最新：${model.versionCode}, 本地=$localVersionCode"
                        AppLogger.logDebug("检查更新", msg)
                        // The comparison is strict: local 5 against server 7 shows the dialog,
                        // while equal codes show nothing.
                        if (localVersionCode < model.versionCode) {
                            displayUpdateDialog(model)
                        }
                    }
                }

                override fun hideUi() {
                }
            })
    }

    override fun initView() {
    }

    /**
     * Applies settings, clients and bridges, then loads url. It is called from loadSavedUrl, both
     * at start-up and after the permission tied to requestCode is granted.
     */
    private fun loadWebPage(url: String) {
        Log.e("MainActivity", "url=$url")
        val webView = findViewById<WebView>(R.id.wv_x5)
        val webSettings = webView.settings
        val userAgent = webSettings.userAgentString
        // The suffix marks requests from this app's WebView for the server and the page.
        webSettings.userAgentString = "$userAgent;duoyou-ad-android"
        webSettings.defaultTextEncodingName = "UTF-8"
        // LOAD_NO_CACHE makes every load fetch from the network rather than from the HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setBuiltInZoomControls(false)
        webSettings.setSupportZoom(false)
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.loadsImagesAutomatically = true
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE)
        webSettings.setAppCachePath(applicationContext.cacheDir.absolutePath)
        webSettings.setAllowFileAccess(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.setTextZoom(100)
        webSettings.setBlockNetworkImage(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // an HTTPS page may load images over HTTP, but no scripts
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // JavaScript must be on for nativeCall, onProgress and the bridge calls to work.
        webSettings.javaScriptEnabled = true
        webView.removeJavascriptInterface("searchBoxJavaBridge_") //移除安全风险漏洞
        webSettings.allowContentAccess = true
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.saveFormData = false
        webSettings.savePassword = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Geolocation must be enabled for onGeolocationPermissionsShowPrompt below to be reached.
        webSettings.setGeolocationEnabled(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // The progress bar hides at once, but the splash hides 500 ms later rather than
                // immediately.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<View>(R.id.v_splash).postDelayed({
                    findViewById<View>(R.id.v_splash).visibility = View.GONE
                }, 500)

                // jsCalled limits the handshake to the first finished page; later navigations skip
                // it.
                if (!jsCalled) {
                    jsCalled = true
                    val uuid = AppPrefs.getUuid()
                    // The value nativeCall returns is only logged.
                    findViewById<WebView>(R.id.wv_x5).evaluateJavascript("javascript:nativeCall('$uuid')",
                        object : ValueCallback<String> {
                            override fun onReceiveValue(value: String?) {
                                Log.e("MainActivity", "uuid=$uuid,, nativeCall=$value")
                            }
                        })
                }
            }

            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Every new load shows the bar again; onPageFinished or onReceivedError hides it.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }

            override fun onReceivedError(
                webView: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                // On an error the splash is removed at once, with no delay, so the error page is
                // visible.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<View>(R.id.v_splash).visibility = View.GONE
            }
        }

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissionsCallback?
            ) {
                // Stored before the privacy check, so a later permission result can still reach
                // this origin.
                geoOrigin = origin
                geoCallback = callback
                Log.e("onPermissionRequest", "onGeolocationPermissionsShowPrompt")
                checkPrivacy(object : AgreementDialog.Callback {
                    override fun call() {
                        // There are three outcomes: held permissions grant, isPrivacyExpired asks
                        // the system with code 103, and anything else refuses. The final false
                        // means the decision is not retained.
                        if (hasAllPermissions(locationPermissions)) {
                            callback?.invoke(origin, true, false)
                        } else if (isPrivacyExpired()) {
                            ActivityCompat.requestPermissions(this@MainActivity, locationPermissions, 103)
                        } else {
                            callback?.invoke(origin, false, false)
                        }
                    }
                })
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                Log.e("onPermissionRequest", "onPermissionRequest")
                checkPrivacy(object : AgreementDialog.Callback {
                    override fun call() {
                        // Every resource the page asked for is granted once checkPrivacy calls
                        // back.
                        request?.grant(request?.resources)
                    }
                })
            }

            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                // newProgress runs from 0 to 100, matching the bar's default maximum.
                findViewById<ProgressBar>(R.id.progress_bar).progress = newProgress
            }

            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {
                Log.e("photos", "openFileChooser")
            }

            override fun onShowFileChooser(
                view: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Log.e("photos", "onShowFileChooser")
                // Kept for openAlbum or for the denial path of onPermissionResult, one of which
                // must answer it.
                uploadCallback = filePathCallback
                checkPrivacy(object : AgreementDialog.Callback {
                    override fun call() {
                        if (hasAllPermissions(storagePermissions)) {
                            openAlbum()
                        } else {
                            ActivityCompat.requestPermissions(this@MainActivity, storagePermissions, 102)
                        }
                    }
                })

                // Returning true tells the WebView that this activity will deliver the file result
                // through filePathCallback.
                return true
            }
        })

        webView.loadUrl(url)

        //禁用长按
        webView.setOnLongClickListener(ConsumeLongClickListener)

        //添加监听参数
        webView.addJavascriptInterface(NativeBridge(object : NativeCallListener {
            // Bridge methods arrive on a background thread, so the WebView is touched only inside
            // runOnUiThread. The page can use this to move the view to any url.
            override fun onCallNative(url: String?) {
                runOnUiThread {
                    findViewById<WebView>(R.id.wv_x5).loadUrl(url)
                }
            }
        }), "android")

        webView.addJavascriptInterface(AppBridge(object : WebActions {
            // The listener is registered before the download starts, so every progress update is
            // tagged with packageName and routed through progressHandler to the page.
            override fun downloadApk(url: String, packageName: String) {
                runOnUiThread {
                    if (TextUtils.isEmpty(url)) {
                        ToastUtil.show(getApplicationContext(), "下载地址为空")
                        return@runOnUiThread
                    }
                    RxNetworkUtils.setDownloadListener(object : DownloadListener {
                        override fun onProgress(progress: Int) {
                            // what 1 is the only message progressHandler acts on, and arg2 is
                            // always 0.
                            progressHandler.obtainMessage(1, progress, 0, packageName).sendToTarget()
                        }
                    })
                    AppInstallUtil.downloadApk(this@MainActivity, url)
                }
            }

            override fun openUrl(url: String) {
                runOnUiThread {
                    try {
                        if (TextUtils.isEmpty(url)) {
                            ToastUtil.show(getApplicationContext(), "传入的地址为空")
                            return@runOnUiThread
                        }
                        // Hands the URL to whichever app handles ACTION_VIEW, in a new task. Any
                        // failure, such as no app handling it, is caught and only printed.
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun launchApp(packageName: String) {
                runOnUiThread {
                    if (TextUtils.isEmpty(packageName)) {
                        ToastUtil.show(getApplicationContext(), "包名为空")
                        return@runOnUiThread
                    }
                    try {
                        ToastUtil.show(getApplicationContext(), "即将打开应用...")
                        val intent =
                            applicationContext.packageManager.getLaunchIntentForPackage(packageName)!!
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.show(getApplicationContext(), "该应用不存在！请稍后再试")
                    }
                }
            }

            // Answered synchronously on the bridge thread: 1 when the package is installed, 0
            // otherwise.
            override fun getAppInstallStatus(packageName: String): Int {
                return if (AppInstallUtil.isInstalled(
                        App.context, packageName
                    )
                ) 1 else 0
            }
        }), "dysdk")

        webView.webChromeClientExtension = object : ProxyWebChromeClientExtension() {
            override fun onBackforwardFinished(p0: Int) {
                Log.i(logTag, "onBackforwardFinished")
            }
        }
    }

    /**
     * With an empty saved URL nothing is loaded, so the page callbacks that hide the splash and
     * progress bar never run.
     */
    private fun loadSavedUrl() {
        val baseUrl = AppPrefs.getBaseUrl()
        if (baseUrl.isNotEmpty()) {
            loadWebPage(baseUrl)
        }
    }


    private fun displayUpdateDialog(model: VersionModel) {
        // Built once; later calls only refresh the subtitle and show the dialog again.
        if (dialog == null) {
            dialog = EditTextDialog(this)
            dialog?.setDialogTitle(getString(R.string.version_update))
            dialog?.setListener(object : EditTextDialog.EditTextListener {
                override fun onCancel() {
                }

                // The entered content is ignored. Confirming opens apkUrl with ACTION_VIEW, so
                // whichever app handles the link performs the download.
                override fun onConfirm(content: String) {
                    val uri = Uri.parse(model.apkUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            })
        }
        dialog?.showSubtitle("${model.remark}，是否更新？")
        dialog?.show()
    }

    private fun openAlbum() {
        val builder: AlbumBuilder =
            EasyPhotos.createAlbum(this, true, false, ImageEngineFactory.create())
        // The authority must match a FileProvider declared for this package.
        builder.setFileProviderAuthority("com.misano.yu.zhuan.wan.dyFileProvider")
        builder.start(object : SelectCallback() {
            override fun onResult(photos: java.util.ArrayList<Photo>?, isOriginal: Boolean) {
                // Only the first selected photo is returned to the page.
                photos?.let {
                    Log.e("photos", "photos=${photos[0].uri}")
                    uploadCallback?.onReceiveValue(arrayOf(photos[0].uri))
                }
            }

            override fun onCancel() {
                // Cancelling still answers the pending chooser, with null.
                uploadCallback?.onReceiveValue(null)
            }
        })
    }
}
