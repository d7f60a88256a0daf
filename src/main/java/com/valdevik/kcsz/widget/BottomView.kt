/*
 * Bottom tab bar built on RadioGroup: each tab added with addRadioButton is a RadioButton mapped
 * to a Fragment, and setupWithViewPager collects those fragments in child order into a
 * FragmentAdapter on a NoScrollViewPager. Checking a tab calls onCheckedChanged, which finds the
 * checked child's index, and switchFragment turns that child into the pager position of its
 * fragment. Custom buttons share the row but have no fragment, so the adapter skips them. Every
 * button must be added before setupWithViewPager, and the pager-related members throw until it has
 * run, since they read lateinit fields.
 */
package com.valdevik.kcsz.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.valdevik.kcsz.R

import kotlin.jvm.JvmOverloads

class BottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs),
    RadioGroup.OnCheckedChangeListener {

    private lateinit var mAdapter: FragmentAdapter
    private lateinit var mViewPager: NoScrollViewPager
    /**
     * Maps each tab RadioButton to its page; views with no entry (custom buttons) have no page, so
     * pager positions can differ from child indices.
     */
    private val mButtonFragments: HashMap<View, Fragment> by lazy { hashMapOf<View, Fragment>() }
    /**
     * checkColor and unCheckColor are read only when addRadioButton builds a button's text colors,
     * so changing them later leaves existing tabs unchanged.
     */
    var checkColor = ContextCompat.getColor(context, R.color.colorMain)
    var unCheckColor = Color.parseColor("#797979")
    /**
     * Tint for the checked icon when no unchecked drawable is given; set it through setTintColor
     * before adding buttons, because it is read only when a tab is added.
     */
    private var defaultTintColor = Color.BLACK

    /**
     * Rounds to the nearest pixel: at density 2.75, 48dp gives 48 * 2.75 + 0.5 = 132.5, truncated
     * to 132.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun generateColorChecked(
            context: Context,
            @ColorInt normal: Int,
            @ColorInt check: Int
    ): ColorStateList {
        // A ColorStateList uses the first state set that matches, so unchecked maps to normal and
        // checked maps to check.
        val state: Array<IntArray> = arrayOf(
                intArrayOf(-android.R.attr.state_checked), // unChecked
                intArrayOf(android.R.attr.state_checked) //checked
        )
        val colors = intArrayOf(normal, check)
        return ColorStateList(state, colors)
    }

    private fun generateDrawableChecker(
            context: Context,
            @DrawableRes pressed: Int,
            @DrawableRes normal: Int
    ): Drawable {
        // A value of -1 stands for no drawable, and that state then gets null.
        return generateDrawableChecker(
                context,
                if (pressed == -1) null else ContextCompat.getDrawable(context, pressed),
                if (normal == -1) null else ContextCompat.getDrawable(context, normal)
        )
    }

    private fun generateDrawableChecker(
        context: Context,
        pressed: Drawable?,
        normal: Drawable?
    ): Drawable {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_checked), pressed)
        drawable.addState(intArrayOf(-android.R.attr.state_checked), normal)
        // Fade durations need API 11, hence the version check.
        if (Build.VERSION.SDK_INT > 10) {
            drawable.setEnterFadeDuration(160)
            drawable.setExitFadeDuration(160)
        }
        return drawable
    }

    private fun getTintDrawable(origin: Drawable, @ColorInt color: Int): Drawable {
        // Copies the drawable from its constant state and mutates the wrapper so the tint does not
        // reach origin, which addRadioButton still uses for the unchecked state.
        val result = origin.constantState?.newDrawable() ?: origin
        val drawable: Drawable = DrawableCompat.wrap(result).mutate()
        drawable.setBounds(0, 0, origin.intrinsicWidth, origin.intrinsicHeight)
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    init {
        initView()
    }

    private fun initView() {
        clipChildren = false
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        setOnCheckedChangeListener(this)
    }

    /**
     * RadioGroup gives each added RadioButton an id when it has none, so the checked id is matched
     * against child ids; the return exits onCheckedChanged itself because forEachIndexed is
     * inline.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        (0 until childCount).forEachIndexed { index, _ ->
            val child = getChildAt(index)
            if (child.id == checkedId) {
                switchFragment(index)
                return
            }
        }
    }

    private fun switchFragment(index: Int) {
        // Child index to pager position: with children [tab A, custom, tab B] the adapter holds
        // [A, B], so checking child 2 selects page 1.
        mViewPager.currentItem = fragments.indexOf(mButtonFragments[getChildAt(index)])
    }

    fun addCustomButton(view: View, click: () -> Unit): BottomView {
        // Zero width with weight 1 splits the bar's width equally among all buttons.
        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        // The click only runs the lambda; the view gets no fragment and never changes the page.
        view.setOnClickListener {
            click()
        }
        view.layoutParams = params
        addView(view)
        return this
    }

    /**
     * @param check     选中drawable
     * @param uncheck   未选中drawable
     */
    fun addRadioButton(
        text: String,
        @DrawableRes check: Int,
        @DrawableRes uncheck: Int = -1,
        fragment: Fragment
    ): BottomView {
        // 没有设置未选中图片时，选中状态用 defaultTintColor 着色后的图片
        val drawable =
            if (uncheck == -1) {
                val unCheckDrawable = ContextCompat.getDrawable(context, check)!!
                generateDrawableChecker(
                    context,
                    getTintDrawable(unCheckDrawable, defaultTintColor),
                    unCheckDrawable
                )
            } else {
                generateDrawableChecker(context, check, uncheck)
            }
        // setCompoundDrawables draws with the drawable's current bounds, so they must be set here
        // or the icon has zero size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.minimumHeight)

        val rb = RadioButton(context)
        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        rb.apply {
            setTextColor(generateColorChecked(context, unCheckColor, checkColor))
            ellipsize = TextUtils.TruncateAt.MARQUEE
            gravity = Gravity.CENTER
            setText(text)
            setTextSize(10f)
            setButtonDrawable(android.R.color.transparent)
            setBackgroundResource(android.R.color.transparent)
            setLines(1)
            setPadding(0, 0, 0, 0)
            setCompoundDrawables(null, drawable, null, null)
            compoundDrawablePadding = 10
            layoutParams = params
            // Inside apply, this is the RadioButton, so the call adds it to the BottomView.
            addView(this)
        }
        mButtonFragments[rb] = fragment
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // Only an AT_MOST height is replaced by 48dp; EXACTLY and UNSPECIFIED keep the spec size,
        // and the width always takes the spec size.
        if (heightMode == View.MeasureSpec.AT_MOST) {
            heightSize = dp2px(48f)
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    fun setTintColor(@ColorInt color: Int) = apply {
        defaultTintColor = color
    }

    /**
     * Fragments are gathered once here, in child order, skipping views with no fragment, so
     * buttons added later get no page. Checking child 0 fires onCheckedChanged, which shows the
     * first page; child 0 must be a RadioButton or the cast throws.
     */
    fun setupWithViewPager(viewPager: NoScrollViewPager, fm: FragmentManager) {
        mViewPager = viewPager
        mAdapter = FragmentAdapter(fm)
        mViewPager.adapter = mAdapter
        val mList = arrayListOf<Fragment>()
        for (i in 0 until childCount) {
            mButtonFragments[getChildAt(i)]?.let { mList.add(it) }
        }
        mAdapter.setNewData(mList)
        (getChildAt(0) as RadioButton).isChecked = true
    }

    /**
     * index is a child index, not a page position; checking the button moves the pager through
     * onCheckedChanged.
     */
    fun setCurrentItem(index: Int) {
        (getChildAt(index) as RadioButton).isChecked = true
    }

    /**
     * Reads the adapter's own list, which switchFragment uses to find page positions.
     */
    val fragments: List<Fragment> get() = mAdapter.getmFragments()

    val currentItem: Int get() = mViewPager.currentItem

    fun setOnClickListenerForButton(btnIndex: Int, listener: View.OnClickListener) {
        // Returns without effect when btnIndex is not below the number of tab buttons.
        if (btnIndex >= mButtonFragments.size) {
            return
        }
        getChildAt(btnIndex).setOnClickListener(listener)
    }

    /**
     * Pager adapter over a mutable fragment list; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
     * the current page's fragment reaches RESUMED.
     */
    class FragmentAdapter @JvmOverloads constructor(private val fm: FragmentManager, fragments: List<Fragment>? = null) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val mFragments by lazy { mutableListOf<Fragment>() }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        /**
         * Returns the backing list itself, so later setNewData or addData calls show through it.
         */
        fun getmFragments(): List<Fragment> {
            return mFragments
        }

        fun setNewData(fragments: List<Fragment>) {
            mFragments.clear()
            mFragments.addAll(fragments)
            // notifyDataSetChanged makes the pager query the adapter again.
            notifyDataSetChanged()
        }

        fun addData(fragment: Fragment) {
            mFragments.add(fragment)
            notifyDataSetChanged()
        }

        /**
         * Hides the fragment instead of calling super, so leaving a page keeps the fragment and
         * its view attached; instantiateItem shows it again.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            fm.beginTransaction().hide(getItem(position)).commit()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super finds the fragment by tag or adds it through getItem; it is then shown,
            // undoing a hide from destroyItem.
            val fragment = super.instantiateItem(container, position) as Fragment
            fm.beginTransaction().show(fragment).commitAllowingStateLoss()
            return fragment
        }
    }
}
