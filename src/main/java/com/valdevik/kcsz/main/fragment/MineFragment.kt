/*
 * Builds the personal-centre screen. On every resume, if the user is logged in, it fetches the
 * user's info from UserApi and fills in the name and account labels. Each menu row opens an
 * activity, and all rows except About first check the login state and send a logged-out user to
 * LoginActivity instead. The rating row opens the device's app market at this app's own listing.
 */
package com.valdevik.kcsz.main.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.UserApi
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.bean.InfoBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.activity.AboutActivity
import com.valdevik.kcsz.main.activity.CollectionActivity
import com.valdevik.kcsz.main.activity.FeedbackActivity
import com.valdevik.kcsz.main.activity.LoginActivity
import com.valdevik.kcsz.main.activity.MyFollowActivity
import com.valdevik.kcsz.main.activity.SettingActivity
import com.valdevik.kcsz.orIfEmpty
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment() {


    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView() {

    }

    private fun openAppStore() {
        try {
            // The market URI uses the application package name, so it points at this app's
            // listing. If no installed app can handle it, the exception below is caught and a
            // toast is shown instead of crashing.
            val uri = Uri.parse("market://details?id=" + mContext.applicationContext.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("找不到对应的应用市场")
        }
    }


    // This runs on every return to the fragment, so the labels are refreshed after the user comes
    // back from logging in or from settings.
    override fun onResume() {
        super.onResume()
        // 登录态才查询用户信息
        if (UserPreferences.instance.isLoggedIn) {
            loadUserInfo()
        }
    }


    override fun setListener() {
        // Every row passes true, so it needs a login, except About, which passes false and opens
        // for anyone.
        tv_collection.setOnClickListener { openActivity(true, CollectionActivity::class.java) }
        tv_follow.setOnClickListener { openActivity(true, MyFollowActivity::class.java) }
        tv_feedback.setOnClickListener { openActivity(true, FeedbackActivity::class.java) }
        tv_about_us.setOnClickListener { openActivity(false, AboutActivity::class.java) }
        tv_setting.setOnClickListener { openActivity(true, SettingActivity::class.java) }
        tv_to_score.setOnClickListener { openAppStore() }
    }

    // When isCheck is true and nobody is logged in, only LoginActivity starts. The requested
    // target is not opened later, so the user must tap again after logging in.
    private fun openActivity(isCheck: Boolean, target: Class<*>) {
        if (isCheck) {
            if (!UserPreferences.instance.isLoggedIn) {
                //未登录状态点击去登录
                startActivity(Intent(activity, LoginActivity::class.java))
                return
            }
        }
        startActivity(Intent(mContext, target))
    }


    private fun loadUserInfo() {
        launchNet(
            RetrofitClient.getInstance().create(UserApi::class.java).selectUserInfoAsync(),
            object : DialogCallback<InfoBean>() {
                override fun handleResult(result: InfoBean) {
                    // If the username is empty, orIfEmpty replaces it with the "not filled in"
                    // placeholder.
                    tv_name.text =
                        "姓名：${result.username.orIfEmpty("未填写")}"

                    // The account text comes from the locally stored preference name, not from the
                    // fetched result.
                    tv_account.text =
                        "账号：${UserPreferences.instance.name}"
                }
            },
            scope
        )
    }

}
