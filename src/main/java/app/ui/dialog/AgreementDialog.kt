/*
 * Shows a centered, full-width agreement dialog whose body is a WebView loading a fixed page, with
 * close, disagree and agree controls. Each control first dismisses the dialog and then reports to
 * the optional AgreementListener: close and disagree both call close(), and agree calls onAgree().
 * The listener is only assigned through setListener after construction, so a click before that
 * just dismisses.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.net.http.SslError
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.misano.yu.zhuan.wan.R

class AgreementDialog: Dialog {
    private var listener: AgreementListener? = null
    constructor(context: Context) : this(context, 0)
    /**
     * Both constructors end here, so the views and click handlers exist as soon as the dialog is
     * created.
     */
    constructor(context: Context, themeResId: Int) : super(context, R.style.dialog) {
        setContentView(R.layout.dialog_agree)
        this.window?.run {
            setGravity(Gravity.CENTER)
        }
        this.window?.run {
            // Full screen width, with the height sized to the content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this.dismiss()
            listener?.close()
        }
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            this.dismiss()
            listener?.close()
        }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            this.dismiss()
            listener?.onAgree()
        }
        setupWebView()
    }

    private fun setupWebView() {
        // JavaScript and DOM storage are switched on before the page is loaded, so scripts that
        // rely on them can run.
        val webSetting = findViewById<WebView>(R.id.wv_content).settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        findViewById<WebView>(R.id.wv_content).webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The default handling cancels loading of pages with an invalid certificate
                super.onReceivedSslError(view, handler, error)
            }

            // Every navigation is reloaded into this same WebView and true is returned, so links
            // never leave the dialog for an outside browser.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { findViewById<WebView>(R.id.wv_content).loadUrl(it) }
                return true
            }
        }
        findViewById<WebView>(R.id.wv_content).loadUrl("https://agreement.example/#/PrivacyAgreement?type=1")
    }

    fun setListener(listener: AgreementListener) {
        this.listener = listener
    }


    interface AgreementListener {
        fun close()
        fun onAgree()
    }

    interface Callback {
        fun call()
    }

    interface Notifier {
        fun notifyEvent()
    }
}
