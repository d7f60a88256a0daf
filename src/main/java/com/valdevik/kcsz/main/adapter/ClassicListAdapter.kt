/*
 * Shows a mixed list in which each ClassicListBean's itemType picks both the row layout and which
 * of its nullable sub-beans is read: 8, 9 and 99 share item_course_list, 0 uses item_exam_sub and
 * 1 uses item_exam_list. convert and onItemClick branch on the same five codes, so a row binds and
 * reacts from the same sub-bean. Taps open module video, a nested exam list, exam preparation or
 * course video. When the sub-bean for a row's type is null, the row is not bound and the tap does
 * nothing.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ClassicListBean
import com.valdevik.kcsz.bean.CourselistBean
import com.valdevik.kcsz.bean.ExamSubjectListBean
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.getCourseImgUrl
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.loadScale
import com.valdevik.kcsz.main.activity.ClassicListActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity
import com.valdevik.kcsz.widget.RatioImageView

class ClassicListAdapter : BaseMultiItemQuickAdapter<ClassicListBean, BaseViewHolder>(null), OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }

    /**
     * These codes must equal the itemType values set on ClassicListBean, or rows get no layout or
     * branch; subject rows use 0.
     */
    private val moduleType = 8
    private val sourceType = 9
    private var subjectType = 0
    private val examType = 1
    private val courseType = 99


    /**
     * Kotlin runs initializers in source order, so this block runs after the type fields above are
     * assigned; above them it would register every layout under 0.
     */
    init {
        addItemType(moduleType, R.layout.item_course_list)
        addItemType(sourceType, R.layout.item_course_list)
        addItemType(courseType, R.layout.item_course_list)
        addItemType(subjectType, R.layout.item_exam_sub)
        addItemType(examType, R.layout.item_exam_list)
    }


    /**
     * Branches on the holder's view type rather than on the item, and each binder runs only when
     * the matching sub-bean is present.
     */
    override fun convert(holder: BaseViewHolder, item: ClassicListBean) {

        when {
            holder.itemViewType == moduleType -> {
                item.moduleListBean?.let {
                    bindModule(holder, it)
                }
            }
            holder.itemViewType == sourceType -> {
                item.moduleListBean?.let {
                    bindModule(holder, it)
                }
            }
            holder.itemViewType == subjectType -> {
                item.subjectListBean?.let { bindSubject(holder, it) }
            }
            holder.itemViewType == examType -> {
                item.examListBean?.let { bindExam(holder, it) }
            }
            holder.itemViewType == courseType -> {
                item.courselistBean?.let { bindCourse(holder, it) }
            }


        }

    }

    /**
     * For example, a row with itemType 1 and a non-null examListBean opens exam preparation with
     * its examid; with a null examListBean nothing happens.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val itemType = data[position].itemType
        when {
            itemType == moduleType -> {
                data[position].moduleListBean?.let {
                    //model详情
                    ModuleVideoActivity.startActivity(context, it.political_modulecode, it.political_moduleimage)
                }
            }
            itemType == sourceType -> {
                data[position].moduleListBean?.let {
                    ModuleVideoActivity.startActivityWithPlayCode(context, it.political_modulecode, it.political_sourcecode, it.political_sourcecode)
                }
            }

            itemType == subjectType -> {


                data[position].subjectListBean?.let {
                    // A subject opens the same list screen again with category "exam", passing the
                    // subject's code and name so its exams are listed.
                    ClassicListActivity.Launcher.launch(context, it.typeCode, it.typeName, "exam")
                }

            }
            itemType == examType -> {
                data[position].examListBean?.let {
                    //进入考试准备界面
                    PrepareExamAntivity.start(context, it.examid)
                }


            }
            itemType == courseType -> {
                data[position].courselistBean?.let {
                    CourseVideoActivity.start(context, it.courseid, it.course_image)
                }
            }

        }
    }


    /**
     * Keywords get a fixed label prefix, and the publish date goes through the updated_date format
     * string; the image uses getImgUrl, unlike courses.
     */
    private fun bindModule(holder: BaseViewHolder, data: ModuleListBean.Data) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = data.political_modulename
        holder.itemView.findViewById<TextView>(ViewIds.tv_length).text = String.format("关键词：%s", data.module_keywords)
        holder.itemView.findViewById<TextView>(ViewIds.tv_type).text = String.format(getStringRes(R.string.updated_date), data.publicdate)
        holder.itemView.findViewById<RatioImageView>(ViewIds.img_course).loadScale(getImgUrl(data.political_moduleimage))
    }

    /**
     * Speaker and title each get a fixed label prefix; the image path goes through
     * getCourseImgUrl.
     */
    private fun bindCourse(holder: BaseViewHolder, bean: CourselistBean) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = bean.course_name
        holder.itemView.findViewById<TextView>(ViewIds.tv_length).text = String.format("主讲专家：%s", bean.course_speak_name)
        holder.itemView.findViewById<TextView>(ViewIds.tv_type).text = String.format("职务职称%s", bean.position_title)
        holder.itemView.findViewById<RatioImageView>(ViewIds.img_course).loadScale(getCourseImgUrl(bean.course_image))
    }


    /**
     * Subject rows use the smaller item_exam_sub layout and show only the type name.
     */
    private fun bindSubject(holder: BaseViewHolder, subject: ExamSubjectListBean.Subject) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = subject.typeName
    }


    private fun bindExam(holder: BaseViewHolder, exam: ExamSubjectListBean.Exam) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_exam_title).text = exam.examname
        holder.itemView.findViewById<TextView>(ViewIds.tv_time).text = String.format(getStringRes(R.string.updated_date), exam.examdate)
        // examstyle picks the badge icon: 3, 4 and 5 each have their own icon, and any other value
        // falls back to the default one, e.g. 4 shows ic_mo.
        when (exam.examstyle) {
            3 -> {
                holder.itemView.findViewById<ImageView>(ViewIds.img_type).setImageResource(R.mipmap.ic_zang)
            }
            4 -> {
                //模拟
                holder.itemView.findViewById<ImageView>(ViewIds.img_type).setImageResource(R.mipmap.ic_mo)
            }
            5 -> {
                //真题
                holder.itemView.findViewById<ImageView>(ViewIds.img_type).setImageResource(R.mipmap.ic_zhen)
            }
            else -> {
                //默认
                holder.itemView.findViewById<ImageView>(ViewIds.img_type).setImageResource(R.mipmap.ic_hexinkaodian)
            }
        }

    }


}
