/*
 * Runs the settings screen: a version label, rows that open other screens, a notice dialog about
 * account removal, and logout. initView fills in the version and wires most rows, and setListener
 * wires the logout button and the change-password row. Logout closes MainActivity, clears the
 * login flag and token, opens LoginActivity and then closes this screen.
 */
package com.valdevik.kcsz.main.activity

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.utils.CommonUtils
import com.valdevik.kcsz.main.MainActivity

import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {

    override fun initView() {
        setToolbar(getString(R.string.setting), true)
        val tv_version_number = findViewById<TextView>(R.id.tv_version_number)
        // Shows the version name with a "v" prefix, for example 1.0 becomes "v1.0".
        tv_version_number.text = "v" + CommonUtils.getVersionName(activity)
        val ll_info = findViewById<LinearLayout>(R.id.ll_info)
        ll_info.setOnClickListener { startActivity<InfoActivity>() }
        val ll_change_phone = findViewById<LinearLayout>(R.id.ll_change_phone)
        ll_change_phone.setOnClickListener { startActivity<ChangePhoneActivity>() }
        val ll_ysxy = findViewById<LinearLayout>(R.id.ll_ysxy)
        ll_ysxy.setOnClickListener { startActivity<UserAgreementActivity>() }
        val ll_zhuxiao = findViewById<LinearLayout>(R.id.ll_zhuxiao)
        ll_zhuxiao.setOnClickListener {
            // The dialog can't be cancelled, so its single action button is the only way to close
            // it. That button just dismisses it and does nothing else.
            val builder = QMUIDialog.MessageDialogBuilder(activity).apply {
                setCancelable(false)
                setTitle("温馨提示")
                setMessage("如果您想更正、删除个人信息或注销用户账号，请通过邮箱support@mail.example联系我们，我们将在15个人工作日内处理。")
                addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE, QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                })
            }
            builder.create().show()
        }
    }

    override fun setListener() {
        val bt_log_out = findViewById<Button>(R.id.bt_log_out)
        bt_log_out.setOnClickListener {
            // MainActivity is closed first so it doesn't stay in the back stack behind the login
            // screen.
            ActivityUtils.finishActivity(MainActivity::class.java)
            UserPreferences.isLoggedIn = false
            // Along with the flag, the stored token is cleared, so the next login sets a new one.
            UserPreferences.token = ""
            startActivity<LoginActivity>()
            // Closing this screen means pressing back on the login screen doesn't come back to
            // settings.
            finish()
        }
        val ll_change_pwd = findViewById<LinearLayout>(R.id.ll_change_pwd)
        ll_change_pwd.setOnClickListener {
            startActivity(Intent(activity, ChangePwdActivity::class.java))
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_setting
    }

    override fun hasToolbar(): Boolean {
        return true
    }
}
