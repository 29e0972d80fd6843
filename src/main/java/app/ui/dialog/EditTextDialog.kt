/*
 * Shows a centered, full-width dialog with a title, an optional subtitle and a text field, and
 * reports the user's choice to an EditTextListener. Confirm passes the field's text with
 * surrounding whitespace trimmed, so input of only spaces arrives as an empty string; cancel
 * reports onCancel. Both buttons close the dialog through cancel() before calling the listener,
 * which stays null until setListener is called.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.misano.yu.zhuan.wan.R

class EditTextDialog : Dialog {

    private var listener: EditTextListener? = null

    constructor(context: Context) : this(context, 0)
    constructor(context: Context, themeResId: Int) : super(context, R.style.dialog) {
        this.setContentView(R.layout.dialog_edit_text)
        this.window?.run {
            setGravity(Gravity.CENTER)
        }
        this.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this.cancel()
            listener?.onCancel()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            this.cancel()
            listener?.onConfirm(findViewById<AppCompatEditText>(R.id.aet_d_edit).editableText.toString().trim())
        }
    }

    fun setEditVisibility(visibility: Int) {
        findViewById<AppCompatEditText>(R.id.aet_d_edit).visibility = visibility
    }


    fun setListener(listener: EditTextListener) {
        this.listener = listener
    }

    /**
     * Shows the subtitle and hides the text field, but confirm still reads that hidden field's
     * text.
     */
    fun showSubtitle(text: String) {
        findViewById<TextView>(R.id.tv_subtitle).run {
            this.text = text
            visibility = View.VISIBLE
        }
        setEditVisibility(View.GONE)
    }

    fun setDialogTitle(title: String) {
        findViewById<TextView>(R.id.tv_d_edit).text = title
    }

    interface EditTextListener {
        fun onConfirm(content: String)
        fun onCancel()
    }

}
