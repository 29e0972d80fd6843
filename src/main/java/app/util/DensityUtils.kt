package app.util

import android.content.Context
import android.util.TypedValue

object DensityUtils {

    fun dpToPx(context: Context, sp: Float): Int {
        val resources = context.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics
        ).toInt()
    }
}
