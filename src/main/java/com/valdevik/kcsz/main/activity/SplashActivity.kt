/*
 * Shows the splash screen and, on the very first launch, a privacy agreement dialog that must be
 * accepted first. Accepting saves a flag in the "first" preferences file, so later launches skip
 * the dialog and go straight to init. init sets up the network base and video player, then starts
 * a fade-in animation and a config request side by side. When the animation ends, the screen
 * routes to login or main depending on whether a token is stored. It does not wait for the config
 * result, whose two flags are saved by ConfigCallback.
 */
package com.valdevik.kcsz.main.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ConfigBean
import com.valdevik.kcsz.core.Initial
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.MainActivity
import org.jetbrains.anko.startActivity
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class SplashActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // An empty stored value, including a missing key, means the agreement was never accepted.
        if (TextUtils.isEmpty(getSharedPreferences("first", Context.MODE_PRIVATE).getString("first", ""))) {
            showAgreementDialog()
        } else {
            init()
        }
    }

    private fun showAgreementDialog() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = Dialog(this, R.style.comment_dialog)
        val view = inflater.inflate(R.layout.dialog_agreement, null)
        dialog.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val content = view.findViewById<View>(R.id.content) as TextView
        val cancelBtn = view.findViewById<View>(R.id.cancel_btn) as TextView
        val confirmBtn = view.findViewById<View>(R.id.confirm_btn) as TextView
        // Declining closes the screen without saving the flag, so the dialog appears again on the
        // next launch.
        cancelBtn.setOnClickListener { finish() }
        confirmBtn.setOnClickListener {
            dialog.dismiss()
            //记录第一次启动
            val sp = getSharedPreferences("first", Context.MODE_PRIVATE).edit()
            sp.putString("first", "1")
            // commit writes synchronously, so the flag is stored before init starts.
            sp.commit()
            init()
        }
        // Tapping anywhere in the text, not only the red title, opens the agreement page.
        content.setOnClickListener { startActivity<UserAgreementActivity>() }
        SpanUtils.with(content)
            .append("\t\t亲爱的用户：\n\n\t\t感谢您的使用！我们非常重视您的个人信息和隐私安全。为了更好地保障您的个人权益，请您充分阅读并理解")
            .append("《用户隐私协议》").setForegroundColor(ContextCompat.getColor(this, R.color.text_red))
            .append("，同意并全部接受全部条款后开始使用我们的产品和服务。")
            .create()
        // Back and outside taps cannot dismiss the dialog, so the user must choose one of the two
        // buttons.
        dialog.setCancelable(false)
        dialog.setContentView(view)
        dialog.show()
    }

    private fun init() {
        // Runs before loadConfig, which is the first place the lazy api is created from
        // RetrofitClient.
        Initial.init(this,"http://app.example/",0)
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        playSplashAnimation()
        loadConfig()
    }

    private fun loadConfig() {
        launchNet(api.getIsOpenListAsync(), ConfigCallback(), scope)
    }

    /**
     * Navigation happens only in onEnd, about 2000 ms after the fade starts.
     */
    fun playSplashAnimation() {
        YoYo.with(Techniques.FadeIn)
            .duration(2000)
            .onEnd {
                if (TextUtils.isEmpty(UserPreferences.getToken())) {
                    // The login flag is derived from whether a token is stored: an empty token
                    // leads to the login screen.
                    UserPreferences.isLoggedIn = false
                    startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    UserPreferences.isLoggedIn = true
                    startActivity(Intent(activity, MainActivity::class.java))
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish()
            }
            .playOn(findViewById<View>(R.id.iv_splash))
    }

    /**
     * Stores the two open flags from the config response in UserPreferences.
     */
    class ConfigCallback : DialogCallback<ConfigBean>() {
        override fun handleResult(result: ConfigBean) {
            UserPreferences.setIsOpenDangxiao(result.isopendangxiao)
            UserPreferences.setIsOpenRegist(result.isopenregist)
        }
    }
}
