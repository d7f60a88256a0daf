/*
 * Binds the home feed's four card kinds (recommended courses, one course category, teachers and
 * hot cases) into a multi-type RecyclerView list. Each HomeBean's item type picks a layout
 * registered in init, and convert sends the holder to the matching bind method. Recommended
 * courses and a course category fill four fixed slots, and each slot gets a click listener that
 * opens a detail screen. Teachers and hot cases are shown in a nested horizontal list inside the
 * card. The "more" links open the full teacher list or the category's module list.
 */
package com.valdevik.kcsz.main.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.HomeBean
import com.valdevik.kcsz.bean.HomeVideoBean
import com.valdevik.kcsz.core.Initial
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.ModuleListActivity
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.main.activity.TeacherListActivity
import com.valdevik.kcsz.widget.RatioImageView

@SuppressLint("SetTextI18n")
class HomeAdapter : BaseMultiItemQuickAdapter<HomeBean, BaseViewHolder>(null){
    /**
     * These constants must equal the item type values carried by the HomeBean entries; the base
     * adapter uses that value both to pick the layout registered below and as holder.itemViewType
     * in convert.
     */
    private val recommendType = 1
    private val courseType = 2
    private val teacherType = 3
    private val hotType = 4
    /**
     * Each type is tied to its own layout, so the bind method chosen in convert can expect that
     * layout's view ids to exist in holder.itemView.
     */
    init {
        addItemType(recommendType, R.layout.item_home_recommend)
        addItemType(courseType, R.layout.item_home_course)
        addItemType(teacherType, R.layout.item_home_teacher)
        addItemType(hotType, R.layout.item_home_hot)
    }

    /**
     * An item type with none of the four values matches no branch, so its row is left unbound.
     */
    override fun convert(holder: BaseViewHolder, item: HomeBean) {
        when(holder.itemViewType){
            recommendType-> bindRecommend(holder,item)
            courseType-> {
                // A course row with no course data is only logged, so a recycled holder keeps
                // whatever the previous binding showed.
                if (item.course==null){
                    LogUtils.e("首页-课程-数据为空")
                }else{
                    bindCourse(holder, item.course!!)
                }
            }
            teacherType-> bindTeacher(holder,item)
            hotType-> bindHot(holder,item)
        }
    }

    /**
     * Fills the hot-case card; a null hot list is logged and the row is left as it was.
     */
    private fun bindHot(holder: BaseViewHolder, bean: HomeBean){
        if (bean.hot==null){
            LogUtils.e("热门推荐，数据null")
            return
        }
        val item=holder.itemView
        val rvCaseType = item.findViewById<RecyclerView>(R.id.rvCaseType)//案例分类
        // The nested adapter is created and filled only the first time this row view is bound. If
        // the holder is later rebound, the adapter already exists and the list keeps the data from
        // that first binding.
        if (rvCaseType.adapter==null){
            rvCaseType.layoutManager = LinearLayoutManager(Initial.mContext, LinearLayoutManager.HORIZONTAL, false)
            // Turning off nested scrolling lets the outer list handle vertical scrolling while the
            // inner list scrolls horizontally.
            rvCaseType.isNestedScrollingEnabled=false//禁用滑动冲突
            val courseTypeAdapter = HomeCaseTypeAdapter()
            rvCaseType.adapter=courseTypeAdapter
            courseTypeAdapter.addData(bean.hot!!)
        }
        val rlList = arrayListOf<RelativeLayout>(item.findViewById(R.id.rl_1),item.findViewById(R.id.rl_2), item.findViewById(R.id.rl_3),item.findViewById(R.id.rl_4))
        val ivList = arrayListOf(
            item.findViewById<ImageView>(R.id.img_hot_course1),
            item.findViewById<ImageView>(R.id.img_hot_course2),
            item.findViewById<ImageView>(R.id.img_hot_course3),
            item.findViewById<ImageView>(R.id.img_hot_course4)
        )

        val tvTitleList = arrayListOf(
            item.findViewById<TextView>(R.id.tv_hot_title1),
            item.findViewById<TextView>(R.id.tv_hot_title2),
            item.findViewById<TextView>(R.id.tv_hot_title3),
            item.findViewById<TextView>(R.id.tv_hot_title4)
        )

        val tvTimeList = arrayListOf(
            item.findViewById<TextView>(R.id.tv_hot_time1),
            item.findViewById<TextView>(R.id.tv_hot_time2),
            item.findViewById<TextView>(R.id.tv_hot_time3),
            item.findViewById<TextView>(R.id.tv_hot_time4)
        )
    }

    /**
     * 热门推荐
     */
    private fun bindRecommend(holder: BaseViewHolder, bean: HomeBean){
        // Recommended courses are bound to four fixed slots, so recommend needs at least four
        // entries; a null list is only logged and the row stays as it was.
        if (bean.recommend==null){
            LogUtils.e("热门推荐，数据null")
            return
        }
        val item=holder.itemView
        //四个点击事件
        val rlList = arrayListOf<RelativeLayout>(item.findViewById(R.id.rl_1),item.findViewById(R.id.rl_2), item.findViewById(R.id.rl_3),item.findViewById(R.id.rl_4))
        val ivList = arrayListOf(
            item.findViewById<ImageView>(R.id.img_hot_course1),
            item.findViewById<ImageView>(R.id.img_hot_course2),
            item.findViewById<ImageView>(R.id.img_hot_course3),
            item.findViewById<ImageView>(R.id.img_hot_course4)
        )

        val tvTitleList = arrayListOf(
            item.findViewById<TextView>(R.id.tv_hot_title1),
            item.findViewById<TextView>(R.id.tv_hot_title2),
            item.findViewById<TextView>(R.id.tv_hot_title3),
            item.findViewById<TextView>(R.id.tv_hot_title4)
        )

        val tvTimeList = arrayListOf(
            item.findViewById<TextView>(R.id.tv_hot_time1),
            item.findViewById<TextView>(R.id.tv_hot_time2),
            item.findViewById<TextView>(R.id.tv_hot_time3),
            item.findViewById<TextView>(R.id.tv_hot_time4)
        )

        // The four view lists share an index, so slot 0 shows recommend[0] in its image, title,
        // date and click target, and so on up to slot 3; a fifth entry is never shown.
        ivList.forEachIndexed { index, imageView ->
            imageView.loadRound(getImgUrl(bean.recommend!![index].courseimage))
        }
        tvTitleList.forEachIndexed { index, textView -> textView.text= bean.recommend!![index].coursename }
        // For example, an updatetime of "X" is shown as "发布日期：X".
        tvTimeList.forEachIndexed{index, textView -> textView.text= "发布日期：%s".format(bean.recommend!![index].updatetime) }
        // The listeners are set again on every bind, so a recycled row opens the course of the
        // bean it now shows, not one from an earlier binding.
        rlList.forEachIndexed { index, relativeLayout ->
            relativeLayout.setOnClickListener{
                // The detail screen receives the course id together with its image, the same image
                // value this slot passes to getImgUrl above.
                ModuleVideoActivity.startActivity(context,bean.recommend!![index].courseid,bean.recommend!![index].courseimage)
            }
        }
    }

    /**
     * 讲师
     */
    private fun bindTeacher(holder: BaseViewHolder, bean: HomeBean){
        // A null teacher list is logged and the row is left unbound, including its "more" link.
        if (bean.teacher==null){
            LogUtils.e("讲师，数据null")
            return
        }
        val item=holder.itemView
        val rvTeacher = item.findViewById<RecyclerView>(R.id.rv_teacher)
        // As with the hot-case list, the teacher adapter is created and filled only on the first
        // bind of this view, and a rebind keeps the first teacher list.
        if (rvTeacher.adapter==null){
            rvTeacher.layoutManager = LinearLayoutManager(Initial.mContext, LinearLayoutManager.HORIZONTAL, false)
            rvTeacher.isNestedScrollingEnabled=false//禁用滑动冲突
            val teacherAdapter = HomeTeacherAdapter()
            rvTeacher.adapter=teacherAdapter
            teacherAdapter.addData(bean.teacher!!)

        }

        //更多
        val llMore = item.findViewById<LinearLayout>(R.id.ll_more_teacher)
        // The link opens the full teacher list without passing any data from this bean.
        llMore.setOnClickListener {
            context.startActivity(Intent(context, TeacherListActivity::class.java))
        }
    }

    /**
     * 课程设置
     */
    private fun bindCourse(holder: BaseViewHolder, data: HomeVideoBean.Data){
        val item=holder.itemView
        val typeName = item.findViewById<TextView>(R.id.tv_type_name)
        // The category name is shown above the four course slots and is also passed to the module
        // list by the "more" link below.
        typeName.text=data.typename//课程类型
        //四个点击事件
        val cardViewList = arrayListOf<RelativeLayout>(item.findViewById(R.id.cardView1),item.findViewById(R.id.cardView2), item.findViewById(R.id.cardView3),item.findViewById(R.id.cardView4))
        val ivList = arrayListOf<ImageView>(
            item.findViewById<RatioImageView>(R.id.img_course1),
            item.findViewById<RatioImageView>(R.id.img_course2),
            item.findViewById<RatioImageView>(R.id.img_course3),
            item.findViewById<RatioImageView>(R.id.img_course4)
        )
        val tvImgTextList = arrayListOf(
            item.findViewById<TextView>(R.id.tv_course_img_title1),
            item.findViewById<TextView>(R.id.tv_course_img_title2),
            item.findViewById<TextView>(R.id.tv_course_img_title3),
            item.findViewById<TextView>(R.id.tv_course_img_title4)
        )
        val tvTitleList = arrayListOf(
            item.findViewById<TextView>(R.id.tv_course_title1),
            item.findViewById<TextView>(R.id.tv_course_title2),
            item.findViewById<TextView>(R.id.tv_course_title3),
            item.findViewById<TextView>(R.id.tv_course_title4)
        )
        // Each of the four slots reads data.list[index] as a HomeVideoBean.Video, so
        // the list needs at least four entries, each a Video, or binding throws
        // (IndexOutOfBoundsException or ClassCastException). Later entries are only reachable
        // through the "more" link.
        ivList.forEachIndexed { index, imageView -> imageView.loadRound(getImgUrl(data.list[index].political_moduleimage)) }
        tvImgTextList.forEachIndexed { index, textView ->
            textView.text=data.list[index].political_modulename
        }
        // For example, module_keywords "a,b" is shown as "关键词：a,b".
        tvTitleList.forEachIndexed { index, textView ->
            textView.text= "关键词：%s".format(data.list[index].module_keywords)
        }
        //四个点击事件
        cardViewList.forEachIndexed { index, relativeLayout ->
            relativeLayout.setOnClickListener {
                // Opening a module passes its code and its image, the same image value this slot
                // shows.
                ModuleVideoReadyActivity.start(context,data.list[index].political_modulecode,data.list[index].political_moduleimage
                )
            }
        }
        //更多
        val llMore = item.findViewById<LinearLayout>(R.id.ll_more)
        // The module list is opened with the category code and name, so it can show every module
        // of this category beyond the four slots.
        llMore.setOnClickListener {
            ModuleListActivity.start(context,data.typecode,data.typename)
        }
    }
}
