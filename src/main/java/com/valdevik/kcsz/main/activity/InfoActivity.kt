/*
 * Edits the signed-in user's profile. initData fetches the current name and email into editable
 * fields, while the account and unit labels come from UserPreferences. Tapping commit sends the
 * edited fields back as a JSON string. On success the screen shows a short toast and closes.
 */
package com.valdevik.kcsz.main.activity

import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.bean.InfoBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import org.json.JSONObject

class InfoActivity : BaseActivity() {

    private val api by lazy { RetrofitClient.instance.create(UserApi::class.java) }

    /**
     * Reads the fields at tap time, so it sends whatever the user has typed.
     */
    private fun saveUserInfo() {
        val json = JSONObject()
        json.put("username", findViewById<EditText>(ViewIds.et_name).text.toString())
        json.put("email", findViewById<EditText>(ViewIds.et_email).text.toString())
        // Sex is always sent as an empty string.
        json.put("sex", "")
        // The body is the serialized JSON text passed as the data argument, not an object.
        launchNet(api.updateUserInfoAsync(data = json.toString()),
            callback = object : DialogCallback<Any>() {
                override fun handleResult(result: Any) {
                    ToastUtils.showShort("设置成功")
                    finish()
                }
            },
            scope = scope
        )
    }

    override fun getContentView(): Int {
        return R.layout.activity_info
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initData() {
        launchNet(api.selectUserInfoAsync(),
            callback = object : DialogCallback<InfoBean>() {
                // Fills the fields only after the fetch returns, so edits typed before then are
                // overwritten.
                override fun handleResult(result: InfoBean) {
                    findViewById<EditText>(ViewIds.et_name).setText(result.username)
                    findViewById<EditText>(ViewIds.et_email).setText(result.email)
                }
            },
            scope = scope
        )
    }

    override fun initView() {
        setToolbar("个人信息", true)

        findViewById<TextView>(ViewIds.tv_account).text = UserPreferences.instance.name
        findViewById<TextView>(ViewIds.tv_danwei).text = UserPreferences.instance.school
    }

    override fun setListener() {
        findViewById<TextView>(ViewIds.tv_commit).setOnClickListener {
            saveUserInfo()
        }
    }
}
