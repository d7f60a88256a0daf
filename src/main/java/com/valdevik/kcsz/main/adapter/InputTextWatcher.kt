/*
 * Keeps an exam item's typed answer in step with its input field: after each edit the trimmed text
 * is stored in the item's inputcontent.
 */
package com.valdevik.kcsz.main.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.valdevik.kcsz.bean.ErrorExamBean

class InputTextWatcher(private val data:ErrorExamBean.Data) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (!TextUtils.isEmpty(s.toString())) {
            // Trimming means "  5 " is stored as "5", and text of spaces only is stored as an
            // empty string.
            data.inputcontent = s.toString().trim()
        } else {
            data.inputcontent = ""
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
