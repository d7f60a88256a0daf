/*
 * Shows the signed-in user's name and account and routes the menu entries to their screens. Each
 * time the fragment resumes with a logged-in user, loadUserInfo fetches the profile through
 * UserApi and writes it into the header TextViews. Menu clicks go through startPage, which checks
 * AppConfig.config.isLoggedIn() for entries that need a login. The rating entry opens the store
 * page for this app's package instead of another screen.
 */
package com.valdevik.ecourse.main.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.ecourse.AppConfig
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.api.UserApi
import com.valdevik.ecourse.bean.InfoBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseFragment
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.main.activity.AboutActivity
import com.valdevik.ecourse.main.activity.CollectionActivity
import com.valdevik.ecourse.main.activity.FeedbackActivity
import com.valdevik.ecourse.main.activity.LoginActivity
import com.valdevik.ecourse.main.activity.MyFollowActivity
import com.valdevik.ecourse.main.activity.SettingActivity
import com.valdevik.ecourse.orDefault
import com.valdevik.kcsz.R

class MineFragment : BaseFragment() {

    override fun initView() {

    }

    override fun getLayoutId() = R.layout.fragment_mine

    /**
     * Runs the UserApi request through launchNet with a callback that fills the name and account
     * rows once the result arrives.
     */
    private fun loadUserInfo() {
        launchNet(
            RetrofitClient.getInstance().create(UserApi::class.java).getUserInfo(),
            object : NetCallback<InfoBean>() {
                override fun onSuccess(result: InfoBean) {
                    // The name row takes the response's username and falls back to a fixed
                    // placeholder through orDefault.
                    requireView().findViewById<TextView>(R.id.tv_name).text =
                        String.format("姓名：%s", result.username.orDefault("未填写"))
                    // The account comes from the locally stored AppConfig.config, not from the
                    // response.
                    requireView().findViewById<TextView>(R.id.tv_account).text =
                        String.format("账号：%s", AppConfig.config.account)
                }
            },
            scope
        )
    }

    private fun openAppMarket() {
        try {
            // A market: URI built from the app's own package name opens this app's page in
            // whichever store handles the scheme.
            val uri = Uri.parse("market://details?id=${mContext.applicationContext.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // NEW_TASK lets the store start in its own task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("找不到对应的应用市场")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the header after a return from login or settings. A
        // logged-out user triggers no request, so the rows keep their layout text.
        if (AppConfig.config.isLoggedIn()) {
            loadUserInfo()
        }
    }

    /**
     * Every entry except About and Score passes needLogin = true.
     */
    override fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_collection).setOnClickListener {
            startPage(true, CollectionActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.tv_follow).setOnClickListener {
            startPage(true, MyFollowActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            startPage(true, FeedbackActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.tv_about_us).setOnClickListener {
            startPage(false, AboutActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            startPage(true, SettingActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.tv_to_score).setOnClickListener {
            openAppMarket()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When needLogin is true the target opens only for a logged-in user, and everyone else goes to
     * LoginActivity. The target is not opened after a login succeeds.
     */
    private fun startPage(needLogin:Boolean,target: Class<*>){
        if(needLogin) {
            if (AppConfig.config.isLoggedIn()) {
                mContext.let { startActivity(Intent(it, target)) }
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }else{
            mContext.let { startActivity(Intent(it, target)) }
        }
    }
}
