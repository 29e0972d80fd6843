/*
 * Long-click listener that always consumes the event, so no default long-press action runs.
 */
package com.misano.yu.zhuan.wan

import android.view.View

object ConsumeLongClickListener: View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
