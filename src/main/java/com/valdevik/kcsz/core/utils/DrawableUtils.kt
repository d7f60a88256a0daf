/*
 * Builds drawables from resource ids.
 */
package com.valdevik.kcsz.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object DrawableUtils {
    /**
     * A drawable that shows [selected] while its view is selected and [normal] otherwise.
     */
    fun generateDrawableSelector(context: Context, @DrawableRes selected: Int, @DrawableRes normal: Int): Drawable {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_selected), ContextCompat.getDrawable(context, selected))
        // The empty state set matches every state, and StateListDrawable uses the first entry that
        // matches, so this fallback has to be added after the selected entry.
        drawable.addState(intArrayOf(), ContextCompat.getDrawable(context, normal))
        return drawable
    }
}
