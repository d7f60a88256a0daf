/*
 * Provides a base activity that builds each screen's content view, adds an optional toolbar, and,
 * on one device type, wraps everything in a timeout layout that opens a screen-saver page after
 * inactivity. onCreate asks the subclass for its content, wraps it, sets it, then calls initView,
 * initData and setListener in that order. onResume starts the inactivity timer. A screen
 * observer's on/off callbacks can also open the screen-saver page when the screen comes back on. A
 * lazily created main-thread coroutine scope and touch handling that hides the keyboard are shared
 * by all subclasses.
 */
package com.valdevik.kcsz.core.base

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.eightbitlab.rxbus.Bus
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.core.Initial
import com.valdevik.kcsz.core.R
import com.valdevik.kcsz.core.saver.ScreenObserver
import com.valdevik.kcsz.core.saver.ScreenSaverActivity
import com.valdevik.kcsz.core.saver.TimeOutExitLinearLayout

import kotlin.KotlinNullPointerException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, ScreenObserver.ScreenStateListener {
    open var container: TimeOutExitLinearLayout? = null
    /**
     * Created on first access, so on devices that never register it the observer is only touched
     * by the stop calls in the timeout callback and onDestroy.
     */
    open val sObserver by lazy { ScreenObserver(this) }
    protected open lateinit var activity: AppCompatActivity
    private var isLight = true
    /**
     * Returns the package name of the top activity in the most recent task, taken from
     * getRunningTasks(1); onScreenOn compares it with this app's package name.
     */
    private fun getTopActivity(context: Context): String? {
        //获取ActivityManager
        val manager: ActivityManager = context
            .getSystemService(ACTIVITY_SERVICE) as ActivityManager
        //获取当前的任务栈
        val runningTaskInfos = manager.getRunningTasks(1)
        var runningActivity: String? = null
        if (runningTaskInfos != null) {
            //获取正在运行的Activity的包名
            runningActivity = runningTaskInfos[0].topActivity!!.packageName
        }
        return runningActivity
    }

    private fun initToolbar() {
        // Runs only when the inflated layout contains R.id.toolbar; the title is cleared so only
        // the custom title view shows text.
        findViewById<Toolbar>(R.id.toolbar)?.let {
            it.title = ""
            try {
                setSupportActionBar(it)
            } catch (e: IllegalAccessException) {
                throw IllegalStateException("you should use the theme that extend NoActionBar or use Window.FEATURE_NO_TITLE before setContent()")
            }
            StatusBarUtil.setPaddingSmart(this, it)
        }

    }

    protected val scope: CoroutineScope
        @JvmName("coroutineScope") get() {
            if (nullableScope == null) {
                nullableScope= CoroutineScope(Dispatchers.Main + SupervisorJob())
            }
            return nullableScope!!
        }
    private var nullableScope: CoroutineScope? = null
    protected fun getScope(): CoroutineScope = scope

    /**
     * True only when the focused view is an EditText and the touch falls outside its window
     * bounds. Example: an EditText at (100, 200) sized 300x50 spans x 100..400 and y 200..250, so
     * a touch at (150, 220) returns false and one at (50, 220) returns true; the bounds are
     * strict, so a touch exactly on an edge counts as outside.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if ((v != null) && (v is EditText)) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
            // 保留点击EditText的事件
        }
        return false

    }


    /**
     * On ACTION_DOWN it hides the keyboard when the touch misses the focused EditText, then
     * dispatches normally. Every other action goes to the window first and falls back to
     * onTouchEvent, as the default Activity dispatch does.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(v?.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)

    }

    /**
     * Each call replaces the configuration with a freshly defaulted one, which sets font scale
     * back to 1, so system-wide font scaling does not change layout sizes.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()//重置
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    /**
     * 设置ContentView
     * 可以传入R.layout的id Int 类型
     * 也可以通过自定义layout传入View 对象
     */
    protected abstract fun getContentView(): Any?

    /**
     * 是否有Toolbar
     * 默认没有
     */
    protected open fun hasToolbar(): Boolean {
        return false
    }

    /*
    * 所有的初始化操作在此方法进行*/
    protected open fun initView() {

    }

    /**
     * 处理数据请求获取
     */
    protected open fun initData() {}

    /**
     * 设置监听事件
     */
    protected open fun setListener() {

    }

    /**
     * 默认为false
     */
    protected open fun openDispatchTouchEvent(): Boolean {
        return false
    }

    /*
    * 处理控件的监听事件
    * */
    protected open fun processClick(v: View) {

    }

    fun gone(vararg views: View?) {
        for (v in views) {
            v?.visibility = View.GONE
        }
    }

    fun visible(vararg views: View?) {
        for (v in views) {
            v?.visibility = View.VISIBLE
        }
    }

    fun invisible(vararg views: View?) {
        for (v in views) {
            v?.visibility = View.INVISIBLE
        }
    }

    override fun onBackPressed() {
        if (!KeyboardUtils.isSoftInputVisible(this)) {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        processClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //大分类标题栏颜色统一控制
        StatusBarUtil.immersive(this)
        StatusBarUtil.darkMode(this)

        // getContentView() may be called up to twice, so it should return the same value each
        // time; a layout id is inflated, a View is used as is, and anything else, including null,
        // throws.
        val rootView = when (getContentView()) {
            is Int -> View.inflate(this, getContentView() as Int, null)
            is View -> getContentView() as View
            else -> throw ClassCastException("setContent() must be Int or View")
        }
        val fillParent = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        var resultView = rootView
        // Toolbar screens are nested inside R.layout.layout_base, which supplies the toolbar views
        // that initToolbar, setToolbar and addToolbarButton look up.
        if (hasToolbar()) {
            val root = View.inflate(this, R.layout.layout_base, null) as LinearLayout
            root.addView(rootView, fillParent)
            resultView = root
        }



        //屏幕保护程序容器
        if (Initial.deviceType == 1) {
            container = TimeOutExitLinearLayout(this)
            container?.addView(resultView, fillParent)
            //注册
            sObserver.requestScreenStateUpdate(this)
            setContentView(container!!)
        } else {
            setContentView(resultView)
        }


        // Must come after setContentView, since initToolbar finds the toolbar in the content that
        // has just been set.
        if (hasToolbar()) {
            initToolbar()
        }

        // Assigned before initView so subclass setup code can already read the lateinit activity
        // field.
        activity = this
        initView()
        initData()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag here lets OpenUIProtect open the protection page again after returning
        // to this screen.
        protectLoginExist = false
        setTimeOut()
    }

    /**
     * 设置倒计时
     * 超时后开启屏幕保护
     */
    private fun setTimeOut() {
        // Restarts the container's timer on each resume. On timeout it stops screen-state updates
        // before launching ScreenSaverActivity, so the screen-on callback cannot open the page a
        // second time.
        container?.let {
            it.startTimer()
            it.setOnTimeOutChanageListener(object : TimeOutExitLinearLayout.OnTimeOutChanageListener {
                override fun timeOut() {
                    sObserver.stopScreenStateUpdate()
                    startActivity<ScreenSaverActivity>()
                }
            })
        }

    }

    //多次开启的处理
    private var protectLoginExist = false

    /*打开防护页面*/
    open fun OpenUIProtect() {
        // The flag is reset in onResume, so the page opens at most once while this screen is
        // away and again once it has come back.
        if (!protectLoginExist) {
            protectLoginExist = true
            startActivity(Intent(this, ScreenSaverActivity::class.java))
            println("--------------启动保护页面----------------")
        } else {
            println("-------------已经启动保护页面---------------")
        }

    }

    /**
     * 动态设置Toolbar:icon 默认 @mipmap/black_back
     * @param title Toolbar主题
     * @param needBack 是否有返回按钮，默认没有
     *
     */
    protected fun setToolbar(title: String?, needBack: Boolean = false, @DrawableRes icon: Int = 0) {
        // Does nothing on screens without a toolbar. A missing title view only prints a stack
        // trace, while the back image view is expected to exist.
        if (!hasToolbar()) return
        //Toolbar 内部控件
        //返回按钮

        val ivBack = findViewById<ImageView>(R.id.left_image)
        //主标题栏
        var toolbarTitle: TextView? = findViewById(R.id.toolbar_title)
        if (toolbarTitle == null) {
            KotlinNullPointerException("cannot find titleView from this decorView,you should add R.layout.base_toolbar to this xml").printStackTrace()
        } else {
            toolbarTitle.text = title
        }
        if (needBack) {
            ivBack.visibility = View.VISIBLE
            // An icon of 0 selects the default R.mipmap.black_back; the back button simply
            // finishes this activity.
            if (icon != 0) {
                ivBack.setImageResource(icon)
            } else {
                ivBack.setImageResource(R.mipmap.black_back)
            }
            ivBack.setOnClickListener {
                finish()
            }
        } else {
            ivBack.visibility = View.GONE
        }
        return
    }

    /**
     * 添加Toolbar按钮
     * @param gravity 位置：Gravity.LEFT 或 Gravity.RIGHT
     */
    protected fun addToolbarButton(
        gravity: Int,
        text: CharSequence = "",
        @DrawableRes resourceDrawable: Int = -1,
        clickListener: View.OnClickListener
    ): View {
        // If the drawable cannot be loaded, including the default id of -1, the exception is
        // caught and a button without an image is added.
        return try {
            val drawable = ContextCompat.getDrawable(this, resourceDrawable)
                ?: throw IllegalArgumentException("无效的ID")
            // Sized to a 16dp square before it is placed as an image span.
            drawable.setBounds(
                0,
                0,
                SizeUtils.dp2px(16f),
                SizeUtils.dp2px(16f)
            )
            addToolbarButton(gravity, text, drawable, clickListener)
        } catch (e: Exception) {
            addToolbarButton(gravity, text, null, clickListener)
        }
    }

    protected open fun addToolbarButton(
        gravity: Int,
        text: CharSequence = "",
        drawable: Drawable?, clickListener: View.OnClickListener
    ): View {
        var textView = TextView(this)
        // The image span is set first; a non-empty text then replaces it, so a button shows either
        // the text or the icon, not both.
        drawable?.let {
            val builder = SpanUtils().appendImage(drawable).create()
            textView.text = builder
        }
        if (text.isNotEmpty()) {
            textView.text = text
            textView.setPadding(0, 0, 0, 0)//设置右padding 0 否则文字不居中
        }
        textView.gravity = Gravity.CENTER
        try {
            val outValue = TypedValue()
            // Uses the borderless selectable background on Lollipop and newer and the bounded one
            // before; any failure to resolve it is only logged, leaving the button without a
            // ripple.
            val attr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                android.R.attr.selectableItemBackgroundBorderless
            else
                android.R.attr.selectableItemBackground
            theme.resolveAttribute(attr, outValue, true)

            val attrs = intArrayOf(attr)
            val ta = theme.obtainStyledAttributes(outValue.resourceId, attrs)
            textView.background = ta.getDrawable(0)
            ta.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        textView.setOnClickListener(clickListener)
        // Text buttons wrap their width and fill the toolbar height; icon-only buttons get a fixed
        // 48dp square touch target.
        val params = if (text.isNotEmpty())
            LinearLayout.LayoutParams(wrapContent, matchParent)
        else LinearLayout.LayoutParams(SizeUtils.dp2px(48f), SizeUtils.dp2px(48f))
        // Any gravity other than LEFT or RIGHT leaves the view unattached, but it is still
        // returned.
        when (gravity) {
            Gravity.LEFT -> {
                val lLayout = findViewById<LinearLayout>(R.id.mLeftToolbar)
                lLayout.addView(textView, params)
            }
            Gravity.RIGHT -> {
                val rLayout = findViewById<LinearLayout>(R.id.mRightToolbar)
                rLayout.addView(textView, params)
            }
        }

        return textView
    }

    protected val toolbar: Toolbar
        get() = findViewById(R.id.toolbar)

    /**
     * Shows a loading tip dialog at once and returns it, so the caller decides when to dismiss it.
     */
    open fun dialog(tips: String = "加载中"): QMUITipDialog {
        val builder = QMUITipDialog.Builder(this)
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        builder.setTipWord(tips)
        val tipDialog = builder.create()
        tipDialog.setOnDismissListener {
            it.dismiss()
        }
        tipDialog.show()
        return tipDialog
    }

    protected val toolbarRight: ImageView
        get() = findViewById<ImageView>(R.id.iv_right)

    protected val toolbarTextView: TextView
        get() = findViewById<TextView>(R.id.toolbar_title)

    @ExperimentalCoroutinesApi
    override fun onDestroy() {
        // Also stops screen-state updates and hides a visible keyboard; the coroutine scope is
        // cancelled only if it was ever created and is still active.
        Bus.unregister(this)
        sObserver.stopScreenStateUpdate()
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
        }
        if (nullableScope != null && nullableScope!!.isActive) {
            nullableScope!!.cancel()
        }
        super.onDestroy()
    }

    //结束屏幕保护----------------------接口回调-----------------------
    override fun onUserPresent() {
    }

    /**
     * Records that the screen went dark, so the next onScreenOn knows it follows a real off-to-on
     * transition.
     */
    override fun onScreenOff() {
        isLight = false
    }

    override fun onScreenOn() {
        // Acts only once per off/on cycle, and only when this app's package owns the top task, so
        // the protection page is not opened over other apps.
        if (!isLight) {
            isLight = true
            if (getTopActivity(this) == this.packageName) {
                OpenUIProtect() //打开防护页面
            }
        }
    }

}
