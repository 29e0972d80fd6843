/*
 * Converts dp to pixels using the display density and truncates the result: 10dp at density 2.75
 * gives 27.5, returned as 27.
 */
package app.util

import android.content.Context
import android.util.TypedValue

object DensityUtils {

    fun dpToPx(context: Context, dp: Float): Int {
        val resources = context.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
        ).toInt()
    }
}
