/*
 * Builds a fixed text that contains bracketed image references. Each bracketed part that contains
 * "http" becomes an ImageSpan over that bracketed range, and the result is set on the layout's
 * TextView once onCreate has inflated it.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.widget.URLImageParser
import java.util.regex.Pattern

class TestActivity : AppCompatActivity() {

    /**
     * 在TextView中显示图文混排内容
     */
    private fun showMixedText(context: Context) {


        /**
         * 文本与网络图片混排
         */
        val textSize = findViewById<TextView>(ViewIds.textView).textSize

        val mixText = "这是图文混排的例子：\n网络图片：[http://img.example/images/2019m11x/ct_ve03003m_ks1choose_054_201911.jpg]阿三打撒萨达萨达撒旦[http://b.hiphotos.baidu.com/zhidao/pic/item/d6ca7bcb0a46f21f27c5c194f7246b600d33ae00.jpg]"

        val imgBuilder = SpannableString(mixText)

        // 创建正则表达式，匹配[pic]
        val pattern = Pattern.compile("\\[[^\\]]+\\]")
        // Each match is a "[" followed by one or more non-"]" characters and a "]". Brackets
        // cannot nest, so the first "]" ends the match.
        val matcher = pattern.matcher(mixText)
        while (matcher.find()) {
            val url = matcher.group()
            // A bracketed part without "http" gets no span and stays as plain text.
            if (url.contains("http")) {
                // 需要穿件一个URLImageParser
                var urlImageParser = URLImageParser(
                    findViewById(ViewIds.textView),
                    context,
                    textSize.toInt()
                )

                // 去除 []
                val realURL =
                    url.substring(1, url.length - 1)
                val drawable = urlImageParser.getDrawable(realURL)

                val imageSpan =
                    ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)

                val start = matcher.start()
                val end = matcher.end()
                // The span covers the whole match, brackets included, so the image is drawn in
                // place of that bracketed text. EXCLUSIVE_EXCLUSIVE keeps the span from growing
                // over text inserted at either edge.
                imgBuilder.setSpan(
                    imageSpan,
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        findViewById<TextView>(ViewIds.textView).setText(imgBuilder)
    }

    //往TextView中图文混排
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // This call must come after setContentView, because showMixedText looks up the TextView by
        // id.
        showMixedText(this)

    }

}
