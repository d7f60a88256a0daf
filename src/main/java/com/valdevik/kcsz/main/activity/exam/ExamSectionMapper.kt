package com.valdevik.kcsz.main.activity.exam

import com.valdevik.kcsz.bean.ExamBean
import com.valdevik.kcsz.bean.XSectionBean

/**
 * Turns a paper into answer-sheet entries, a header per question type followed by its questions,
 * and those entries back into the questions, in sheet order.
 */
class ExamSectionMapper {

    /** The header holds the type's name, and each question entry carries that name and the type's ename. */
    fun toSections(exam: ExamBean): List<XSectionBean<ExamBean.Children>> {
        val sections = ArrayList<XSectionBean<ExamBean.Children>>()
        exam.list.forEach { type ->
            sections.add(XSectionBean<ExamBean.Children>(true, type.cname, type.ename))
            type.children.forEach { sections.add(XSectionBean(it, type.cname, type.ename)) }
        }
        return sections
    }

    /** The entities of the non-header entries, so question i is the i-th numbered cell of the sheet. */
    fun toQuestions(sections: List<XSectionBean<ExamBean.Children>>): List<ExamBean.Children> =
        sections.filter { !it.isHeader }.mapNotNull { it.entity }
}
