/*
 * Declares the Retrofit endpoints for the home screen, study plans, case follows, exams, teachers
 * and course lists. Each endpoint is a POST whose reply is parsed into CommonData wrapping a bean
 * type and returned as a Deferred. Methods with @Field parameters are form-encoded, and those
 * without parameters send an empty body. Many calls fill token and account from UserPreferences
 * through Kotlin default arguments, which are evaluated again on every call, so no rebuild is
 * needed when they change. Paged calls take page from the caller and default the page size,
 * usually to "20".
 */
package com.valdevik.kcsz.api

import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.bean.ConfigBean
import com.valdevik.kcsz.bean.CourselistBean
import com.valdevik.kcsz.bean.ExamListBean
import com.valdevik.kcsz.bean.ExamSubjectListBean
import com.valdevik.kcsz.bean.FollowCaseTypeBean
import com.valdevik.kcsz.bean.HomeClassicBean
import com.valdevik.kcsz.bean.HomeHotRecommendBean
import com.valdevik.kcsz.bean.HomeListBean
import com.valdevik.kcsz.bean.HomeTeacherBean
import com.valdevik.kcsz.bean.HomeVideoBean
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.bean.PartsHistoryBean
import com.valdevik.kcsz.bean.ResultsAnalysisBean
import com.valdevik.kcsz.bean.StudyPlanBean
import com.valdevik.kcsz.bean.TeacherDetailBean
import com.valdevik.kcsz.bean.TeacherListBean
import com.valdevik.kcsz.bean.TeachingCaseBean
import com.valdevik.kcsz.bean.TextbookBean
import com.valdevik.kcsz.bean.ThemeBean
import com.valdevik.kcsz.bean.TypeBean
import com.valdevik.kcsz.core.network.CommonData
import com.valdevik.kcsz.UserPreferences
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit creates the implementation from these annotations; a Deferred return type needs a call
 * adapter that supports it, since Retrofit's built-in adapters do not.
 */
interface HomeApi {
    @POST("web/getIndexAll.action")
    fun getIndexAllAsync(): Deferred<CommonData<HomeListBean>>

    /**
     * Returns the outer ConfigBean, while getConfigAsync returns its nested Data type.
     */
    @POST("user/getIsOpenList.action")
    fun getIsOpenListAsync(): Deferred<CommonData<ConfigBean>>

    /**
     * Sends one page of textbooks filtered by textbook_type; the String limit and the Int page
     * both go out as plain form text.
     */
    @FormUrlEncoded
    @POST("textbook/getMaterialCourseList.action")
    fun getTextbookListAsync(
        @Field("textbook_type") textbook_type: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<List<TextbookBean>>>

    /**
     * Uses the same paging shape as getTextbookListAsync, filtered by specialtype, and returns
     * ModuleListBean.Data rows directly as a list.
     */
    @FormUrlEncoded
    @POST("keyTopics/getKeyDetail.action")
    fun importantAsync(
        @Field("specialtype") specialtype: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<List<ModuleListBean.Data>>>

    /**
     * Sends only credentials, so a bare call uses the stored token and name.
     */
    @FormUrlEncoded
    @POST("staticResource/getStaticResourceList.action")
    fun getConfigAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<ConfigBean.Data>>

    /**
     * planid selects the plan; the reply payload is just a String.
     */
    @FormUrlEncoded
    @POST("plan/deletePlan.action")
    fun planDelete(
        @Field("planid") planid: Int,
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<String>>

    /**
     * Sends title and body for plan planid; only planAdd sends a settingdate.
     */
    @FormUrlEncoded
    @POST("plan/updatePlan.action")
    fun planApply(
        @Field("planid") planid: Int,
        @Field("title") title: String,
        @Field("body") body: String,
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<String>>

    /**
     * settingDate goes out under the lower-case field settingdate in whatever format the caller
     * passes.
     */
    @FormUrlEncoded
    @POST("plan/addPlan.action")
    fun planAdd(
        @Field("settingdate") settingDate: String,
        @Field("title") title: String,
        @Field("body") body: String,
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<String>>

    /**
     * With the defaults page 1 and limit 365, a bare call asks for up to 365 plans in a single
     * page.
     */
    @FormUrlEncoded
    @POST("plan/showPlan.action")
    fun planAllData(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("page") page: Int = 1,
        @Field("limit") limit: Int = 365
    ): Deferred<CommonData<List<StudyPlanBean>>>

    /**
     * Pairs with caseFollowAsync and caseUnFollowAsync, which send the same credentials plus a
     * type name.
     */
    @FormUrlEncoded
    @POST("Collect/getCaseConcernList.action")
    fun getCaseConcernListAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<List<FollowCaseTypeBean>>>

    /**
     * second_typeename follows defaulted parameters, so Kotlin callers pass it by name unless they
     * also supply token and account.
     */
    @FormUrlEncoded
    @POST("VideoDetail/CaseConcerns.action")
    fun caseFollowAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("second_typeename") second_typeename: String
    ): Deferred<CommonData<String>>

    /**
     * Sends the same fields as caseFollowAsync to the unfollow path.
     */
    @FormUrlEncoded
    @POST("VideoDetail/UnFollow.action")
    fun caseUnFollowAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("second_typeename") second_typeename: String
    ): Deferred<CommonData<String>>

    /**
     * The filter field is secondtypeename, without the underscore used by the follow calls; page
     * and secondtypeename come after defaults, so they are passed by name.
     */
    @FormUrlEncoded
    @POST("Collect/getCaseConcernAll.action")
    fun getCaseConcernAllAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("limit") limit: String = "20",
        @Field("page") page: Int,
        @Field("secondtypeename") secondtypeename: String
    ): Deferred<CommonData<CaseListBean>>

    /**
     * Unlike most paths here, this one has no .action suffix; page is sent as pageNumber and num
     * as pageSize, with examstyle defaulting to "6".
     */
    @FormUrlEncoded
    @POST("exam/getExamList")
    fun getExamListAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("pageNumber") page: Int,
        @Field("examstyle") examstyle: String = "6",
        @Field("pageSize") num: String = "20",
        @Field("ExamTypeEname") examTypeEname: String,
        @Field("TypeCode") typeCode: String
    ): Deferred<CommonData<ExamSubjectListBean>>

    /**
     * isnote has no default and is sent as text.
     */
    @FormUrlEncoded
    @POST("examcollect/getNotAnswerExamList.action")
    fun getNotAnswerExamListAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("limit") limit: String = "20",
        @Field("page") page: Int,
        @Field("isnote") isnote: String
    ): Deferred<CommonData<List<ExamListBean>>>

    /**
     * nums defaults to 0 when the caller omits it.
     */
    @FormUrlEncoded
    @POST("keyTopics/getKeyList.action")
    fun getKeyListAsync(@Field("nums") nums: Int = 0): Deferred<CommonData<List<ClassifyBean.Data>>>

    @POST("keyTopics/getKeyListss.action")
    fun getKeyListsAsync(): Deferred<CommonData<List<ThemeBean>>>

    /**
     * The whole filter travels in one data field whose contents the caller builds; the other
     * data-only calls here work the same way.
     */
    @FormUrlEncoded
    @POST("VideoDetail/CaseAll.action")
    fun getCaseDataAsync(@Field("data") data: String): Deferred<CommonData<CaseListBean>>

    @FormUrlEncoded
    @POST("exam/getExamListBySubjectCode.action")
    fun getExamListBySubAsync(@Field("data") data: String): Deferred<CommonData<List<ExamListBean>>>


    /**
     * The parameter page is sent under the field name pageSize, and num under infoNum, which
     * defaults to "20".
     */
    @FormUrlEncoded
    @POST("app/getGadeCount")
    fun resultsAnalysisAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("pageSize") page: Int,
        @Field("infoNum") num: String = "20"
    ): Deferred<CommonData<List<ResultsAnalysisBean>>>
    /**
     * typecode is sent as parentcode, and only the token goes with it, not the account.
     */
    @FormUrlEncoded
    @POST("partyHistory/getPartyDetail.action")
    fun getDsCourseByTypeAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("parentcode") typecode: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<List<CourselistBean>>>
    /**
     * num is required here, unlike the defaulted nums of getKeyListAsync.
     */
    @FormUrlEncoded
    @POST("partyHistory/getPartyList.action")
    fun getDsCourseAsync(@Field("nums") num: Int): Deferred<CommonData<List<PartsHistoryBean>>>

    /**
     * 资源统计
     */
    @FormUrlEncoded
    @POST("/web/resourceStatistics")
    fun resourceStatisticsAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<List<HomeClassicBean>>>

    /**
     * 首页热门推荐
     */
    @POST("web/getHotCourseType")
    fun getHotCourseTypeAsync(): Deferred<CommonData<List<HomeHotRecommendBean>>>

    /**
     * 经典课程
     */
    @FormUrlEncoded
    @POST("app/getCourseType")
    fun classficationAsync(
        @Field("token") token: String,
        @Field("account") account: String,
        @Field("collegeName") collegeName: String
    ): Deferred<CommonData<List<HomeClassicBean>>>

    /**
     * tcourse_type has no default and must be supplied; the rows come back as ClassifyBean.Data,
     * like getKeyListAsync.
     */
    @FormUrlEncoded
    @POST("web/getCouresTypeAll")
    fun getCouresTypeAllAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("tcourse_type") tcourse_type: Int
    ): Deferred<CommonData<List<ClassifyBean.Data>>>

    /**
     * 课程类目更多视频列表
     */
    @FormUrlEncoded
    @POST("web/moreCourses")
    fun moreClassciCoursesAsync(
        @Field("data") data: String
    ): Deferred<CommonData<ModuleListBean>>

    /**
     * 资源类目更多视频列表
     */
    @FormUrlEncoded
    @POST("web/getMoreCourse")
    fun moreCourseAsync(
        @Field("data") data: String
    ): Deferred<CommonData<ModuleListBean>>

    /**
     * 首页热门推荐
     */
    @POST("/web/getHotCourseType")
    fun homeHotRecommendAsync(): Deferred<CommonData<List<HomeHotRecommendBean>>>

    /**
     * 首页著名教师
     */
    @POST("module/famousTeacher.action")
    fun homeTeacherAsync(): Deferred<CommonData<HomeTeacherBean>>

    /**
     * 课程接口
     */
    @FormUrlEncoded
    @POST("VideoDetail/CourseAll.action")
    fun highCourseAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("limit") limit: String = "20",
        @Field("page") page: Int,
        @Field("lecture_type") lecture_type: String,
        @Field("course_type") course_type: String
    ): Deferred<CommonData<List<CourselistBean>>>

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path in
     * the base URL; resourceStatisticsAsync and homeHotRecommendAsync behave the same way, and the
     * latter otherwise matches getHotCourseTypeAsync.
     */
    @FormUrlEncoded
    @POST("/module/resourceList.action")
    fun resourceListAsync(
        @Field("first_subject") first_subject: String,
        @Field("second_subject") second_subject: String,
        @Field("public_time") public_time: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<ModuleListBean>>

    /**
     * Sends only the account name, without a token.
     */
    @FormUrlEncoded
    @POST("VideoDetail/TypeShow.action")
    fun typeShowAsync(
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<TypeBean>>

    /**
     * 名师
     */
    @FormUrlEncoded
    @POST("VideoDetail/TeacherOne.action")
    fun teacherDetailAsync(
        @Field("data") data: String
    ): Deferred<CommonData<TeacherDetailBean>>

    /**
     * 更多名师
     */
    @FormUrlEncoded
    @POST("VideoDetail/TeacherAll.action")
    fun moreTeachersAsync(
        @Field("data") data: String
    ): Deferred<CommonData<List<TeacherListBean>>>

    /**
     * 获取模块列表
     */
    @FormUrlEncoded
    @POST("module/elementList.action")
    fun homeCourseAsync(
        @Field("nums") nums: Int = 4
    ): Deferred<CommonData<HomeVideoBean>>


    //----------------------------------------------------通用接口

    /**
     * 通用数据列表
     */
    @FormUrlEncoded
    @POST("module/topic.action")
    fun getVideoListByZAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName(),
        @Field("type") topicName: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<ModuleListBean>>

    /**
     * 获取教学案例
     */
    @FormUrlEncoded
    @POST("VideoDetail/CourseShow.action")
    fun getCaseAsync(
        @Field("tcourse_type") tcourse_type: Int,
        @Field("is_last") is_last: Int = 0,
        @Field("grandtype_code") grandtype_code: String="k"
    ): Deferred<CommonData<TeachingCaseBean>>
}
