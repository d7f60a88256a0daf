package com.valdevik.kcsz.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Images inside a TextView's text: [getDrawable] returns at once a size x size placeholder that
 * the picture at the url replaces once loaded (scaled down to the view's width), after which the
 * text is laid out again.
 */
class URLImageParser(private val textView: TextView, private val context: Context, private val size: Int) :
    Html.ImageGetter {

    override fun getDrawable(url: String): Drawable {
        val urlDrawable = URLDrawable(ColorDrawable(Color.parseColor("#E5E5E5")))
        urlDrawable.setBounds(0, 0, size, size)
        Glide.with(context.applicationContext).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                var width = resource.intrinsicWidth
                var height = resource.intrinsicHeight
                val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight
                if (maxWidth in 1 until width) {
                    height = height * maxWidth / width
                    width = maxWidth
                }
                urlDrawable.drawable = resource
                urlDrawable.setBounds(0, 0, width, height)
                // Setting the text again lays it out with the new image size.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return urlDrawable
    }

    /** Draws whatever it currently holds, within its own bounds. */
    private class URLDrawable(var drawable: Drawable) : Drawable() {
        override fun draw(canvas: Canvas) {
            drawable.bounds = bounds
            drawable.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            drawable.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            drawable.colorFilter = colorFilter
        }

        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
