package com.valdevik.kcsz.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

/**
 * A question's text: every "[http…]" marker in it (as getRichString writes picture names) is
 * shown as the picture at that url, the rest as text.
 */
class QuestionTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Text that already carries its images (set again after an image loaded) is kept as it is.
        if (text == null || (text is Spanned && text.getSpans(0, text.length, ImageSpan::class.java).isNotEmpty())) {
            super.setText(text, type)
            return
        }
        val matcher = PICTURE.matcher(text)
        if (!matcher.find()) {
            super.setText(text, type)
            return
        }
        val parser = URLImageParser(this, context, textSize.toInt())
        val builder = SpannableString(text)
        do {
            val marker = matcher.group()
            val url = marker.substring(1, marker.length - 1)
            // The span covers the brackets too, so the whole marker is drawn as the picture.
            builder.setSpan(
                ImageSpan(parser.getDrawable(url), ImageSpan.ALIGN_BASELINE),
                matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } while (matcher.find())
        super.setText(builder, BufferType.SPANNABLE)
    }

    private companion object {
        val PICTURE: Pattern = Pattern.compile("\\[http[^\\]]+\\]")
    }
}
