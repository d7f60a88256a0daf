/*
 * Declares the form-encoded POST endpoints for modules, elements, courses, cases, papers and
 * playback, and every method returns a Deferred of CommonData that the caller awaits. Many methods
 * default token and account to UserPreferences.token and UserPreferences.name. Kotlin evaluates
 * these defaults on each call, so a request carries whatever credentials are stored at that moment
 * unless the caller passes its own. Paging endpoints send page as an Int and limit as a String,
 * and form encoding turns both into text.
 */
package com.valdevik.kcsz.api

import com.valdevik.kcsz.bean.CaseDetailBean
import com.valdevik.kcsz.bean.FirstSubjectBean
import com.valdevik.kcsz.bean.ModuleCatalogBean
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.bean.PDFBean
import com.valdevik.kcsz.bean.RelevantBean
import com.valdevik.kcsz.bean.RelevantPapersBean
import com.valdevik.kcsz.bean.TeacherBean
import com.valdevik.kcsz.bean.TestInformationBean
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.bean.VideoPlayBean
import com.valdevik.kcsz.bean.VideoReadyBean
import com.valdevik.kcsz.core.network.CommonData
import com.valdevik.kcsz.UserPreferences
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface VideoApi {
    /**
     * 模块准备页
     */
    @FormUrlEncoded
    @POST("module/mdDetail.action")
    fun videoReadyAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("module_code") module_code: String
    ): Deferred<CommonData<VideoReadyBean>>

    /**
     * 元素视频详情
     */
    @FormUrlEncoded
    @POST("module/videoPlay.action")
    fun startPlayAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("element_code") element_code: String
    ): Deferred<CommonData<VideoPlayBean>>

    /**
     * Unlike startPlayAsync, this takes a video_code and expects a list of VideoPlayBean rather
     * than a single one.
     */
    @FormUrlEncoded
    @POST("VideoDetail/videoPlay4.action")
    fun videoPlay4Async(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("video_code") video_code: String
    ): Deferred<CommonData<List<VideoPlayBean>>>

    /**
     * 用户点赞模块或元素
     */
    @FormUrlEncoded
    @POST("module/elementCollect.action")
    fun elementCollectAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("element_code") element_code: String
    ): Deferred<CommonData<String>>


    /**
     * This is the module-level counterpart of elementCollectAsync: same credentials and response
     * type, but keyed by module_code.
     */
    @FormUrlEncoded
    @POST("module/moduleCollect.action")
    fun moduleCollectAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("module_code") module_code: String
    ): Deferred<CommonData<String>>

    /**
     * 课程大纲
     */
    @FormUrlEncoded
    @POST("VideoDetail/CourseDetail.action")
    fun courseDetailAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("limit") limit: String = "200",
        @Field("course_code") courseId: String,
        @Field("page") page: Int
    ): Deferred<CommonData<VideoDetailBean>>

    /**
     * This overload sends no token. It is told apart from the one below by its parameter list, so
     * callers that name module_code and page reach this endpoint. The limit default of "200" asks
     * for the whole catalog in one page.
     */
    @FormUrlEncoded
    @POST("module/eleDetail.action")
    fun courseCatalogAsync(
        @Field("account") account: String = UserPreferences.name,
        @Field("limit") limit: String = "200",
        @Field("module_code") module_code: String,
        @Field("page") page: Int
    ): Deferred<CommonData<ModuleCatalogBean>>

    /**
     * This overload has no defaults, so every field, including collegeName and limit, must be
     * supplied. It posts to a different path but parses into the same ModuleCatalogBean.
     */
    @FormUrlEncoded
    @POST("web/CourseDetail.action")
    fun courseCatalogAsync(
        @Field("token") token: String,
        @Field("account") account: String,
        @Field("collegeName") collegeName: String,
        @Field("limit") limit: String,
        @Field("courseId") courseId: String,
        @Field("page") page: Int
    ): Deferred<CommonData<ModuleCatalogBean>>


    /**
     * Only typecode is posted; no token or account goes with this request.
     */
    @FormUrlEncoded
    @POST("module/resTreeSec.action")
    fun resTreeSecAsync(
        @Field("typecode") typecode: String
    ): Deferred<CommonData<FirstSubjectBean>>

    /**
     * Because limit is the last parameter and has a default, positional calls can stop after page.
     * Each call then returns up to 20 entries.
     */
    @FormUrlEncoded
    @POST("VideoDetail/CoursProgress.action")
    fun courseProgressAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("type") type: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<List<ModuleListBean.Data>>>

    /**
     * This posts to the same path as relevantCourse2Async and only differs in the result type and
     * the default limit. The body parses into ModuleListBean here.
     */
    @FormUrlEncoded
    @POST("module/relevant.action")
    fun relevantCourseAsync(
        @Field("module_code") module_code: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<ModuleListBean>>


    /**
     * This is the same endpoint with no default for limit, and the body parses into RelevantBean
     * instead.
     */
    @FormUrlEncoded
    @POST("module/relevant.action")
    fun relevantCourse2Async(
        @Field("module_code") module_code: String,
        @Field("page") page: Int,
        @Field("limit") limit: String
    ): Deferred<CommonData<RelevantBean>>

    /**
     * This posts a module_code with paging fields and expects a bare list of PDFBean inside
     * CommonData.
     */
    @FormUrlEncoded
    @POST("module/notes.action")
    fun pdfAsync(
        @Field("module_code") module_code: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<List<PDFBean>>>

    /**
     * This is looked up by courseId, the same key that relevantPapersAsync pages through.
     */
    @FormUrlEncoded
    @POST("VideoDetail/ExamNews")
    fun testInformationAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("courseId") courseId: String
    ): Deferred<CommonData<TestInformationBean>>

    /**
     * Page and limit default to 20 per page, as in the other paging calls that omit an explicit
     * size.
     */
    @FormUrlEncoded
    @POST("VideoDetail/getExamListByCourseId")
    fun relevantPapersAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("courseId") courseId: String,
        @Field("page") page: Int,
        @Field("limit") limit: String = "20"
    ): Deferred<CommonData<RelevantPapersBean>>

    /**
     * 添加收藏
     */
    @FormUrlEncoded
    @POST("coursecollect/addCCollect.action")
    fun addCCollectAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("courseid") courseid: String
    ): Deferred<CommonData<String>>

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("coursecollect/deleteCCollect.action")
    fun deleteCCollectAsync(
        @Field("token") token: String,
        @Field("account") account: String,
        @Field("courseid") courseId: String
    ): Deferred<CommonData<String?>>

    /*讲师信息*/
    @FormUrlEncoded
    @POST("web/getLecture")
    fun teacherInfoAsync(
        @Field("token") token: String,
        @Field("account") account: String,
        @Field("courseid") courseId: String
    ): Deferred<CommonData<List<TeacherBean>>>


    /**
     * Under Retrofit's URL rules, the leading slash resolves this path from the host root, so any
     * path segment in the base URL is dropped. The Kotlin name videocode is posted as video_code,
     * along with the two integer time fields.
     */
    @FormUrlEncoded
    @POST("/VideoDetail/VideoReplay")
    fun replayCourseAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("time") time: Int,
        @Field("playTime") playTime: Int,
        @Field("video_code") videocode: String
    ): Deferred<CommonData<String>>

    /**
     * This matches replayCourseAsync, but the same videocode argument is posted as element_code
     * and sent to the module replay path, which is also resolved from the host root.
     */
    @FormUrlEncoded
    @POST("/module/replay.action")
    fun replayModuleAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("time") time: Int,
        @Field("playTime") playTime: Int,
        @Field("element_code") videocode: String
    ): Deferred<CommonData<String>>

    //案例详情
    @FormUrlEncoded
    @POST("VideoDetail/CaseOne.action")
    fun caseDetailAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("limit") limit: String = "20",
        @Field("case_code") case_code: String,
        @Field("page") page: Int
    ): Deferred<CommonData<CaseDetailBean>>

    //案例播放
    @FormUrlEncoded
    @POST("VideoDetail/casePlay.action")
    fun casePlayAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("case_code") case_code: String
    ): Deferred<CommonData<VideoPlayBean>>

    //案例收藏
    @FormUrlEncoded
    @POST("VideoDetail/CaseCollect.action")
    fun caseCollectAsync(
        @Field("token") token: String = UserPreferences.token,
        @Field("account") account: String = UserPreferences.name,
        @Field("case_code") case_code: String
    ): Deferred<CommonData<String>>

    /**
     * All input goes in one data field, so the caller must build that string. The payload type is
     * nullable, so callers must handle a missing VideoDetailBean even when the call succeeds.
     */
    @FormUrlEncoded
    @POST("VideoDetail/VideoDetail.action")
    fun videoDetailAsync(
        @Field("data") data: String
    ): Deferred<CommonData<VideoDetailBean?>>
}
