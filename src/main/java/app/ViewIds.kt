package app

import com.misano.yu.zhuan.wan.R

/**
 * The view ids the dialogs look up.
 */
object ViewIds {
    const val iv_close = R.id.iv_close
    const val tv_disagree = R.id.tv_disagree
    const val tv_agree = R.id.tv_agree
    const val wv_content = R.id.wv_content
    const val tv_cancel = R.id.tv_cancel
    const val tv_confirm = R.id.tv_confirm
    const val aet_d_edit = R.id.aet_d_edit
    const val tv_subtitle = R.id.tv_subtitle
    const val tv_d_edit = R.id.tv_d_edit
}
