/*
 * Wraps one row for a multi-item adapter: itemType, required by MultiItemEntity, gives the row
 * kind, and four mutable slots default to null.
 */
package com.valdevik.kcsz.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class ClassicListBean(
    override val itemType: Int,
    var moduleListBean: ModuleListBean.Data? = null,
    var subjectListBean: ExamSubjectListBean.Subject? = null,
    var courselistBean: CourselistBean? = null,
    var examListBean: ExamSubjectListBean.Exam? = null
) : MultiItemEntity
