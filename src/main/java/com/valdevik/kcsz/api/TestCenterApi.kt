package com.valdevik.kcsz.api

import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.bean.CalendarBean
import com.valdevik.kcsz.bean.CreatExamBean
import com.valdevik.kcsz.bean.ErrorExamBean
import com.valdevik.kcsz.bean.ErrorQuestionBean
import com.valdevik.kcsz.bean.ExamBean
import com.valdevik.kcsz.bean.ExamTypeBean
import com.valdevik.kcsz.bean.HotExamBean
import com.valdevik.kcsz.bean.SubjectsBean
import com.valdevik.kcsz.bean.ZtjsBean
import com.valdevik.kcsz.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Description: <测试中心使用的api接口><br>
 */
interface TestCenterApi {

    /**
     * hotExam<获取热门考试>
     */
    @POST("web/getHotExamTop")
    fun hotExamAsync(): Deferred<CommonData<List<HotExamBean.Data>>>

    /**
     *  getByGrandTypeCode 获取模块列表
     */
    @FormUrlEncoded
    @POST("app/getByGrandTypeCode")
    fun getByGrandTypeCodeAsync(@Field("token") token: String = UserPreferences.getToken()
                                , @Field("account") account: String = UserPreferences.getName()
                                , @Field("typeCode") typeCode: String): Deferred<CommonData<List<SubjectsBean.Data>>>

    /**
     * getExamListByTypeCode<获取模拟考试列表>
     */
    @FormUrlEncoded
    @POST("/exam/getExamListByTypeCode")
    fun getExamListByTypeCodeAsync(@Field("token") token: String = UserPreferences.getToken()
                                   , @Field("account") account: String = UserPreferences.getName()
                                   , @Field("limit") limit: String = "20"
                                   , @Field("exam_style") exam_style: String = "4"
                                   , @Field("exam_type_code") exam_type_code: String
                                   , @Field("page") page: Int): Deferred<CommonData<List<HotExamBean.Data>>>

    /**
     * randomExam <获取随机考试>
     */
    @FormUrlEncoded
    @POST("app/randomExams")
    fun randomExamAsync(@Field("token") token: String = UserPreferences.getToken()
                        , @Field("account") account: String = UserPreferences.getName()
                        , @Field("examtype") examType: String
                        , @Field("questiontype") questiontype: String): Deferred<CommonData<ExamBean>>

    /**
     * 获取ZtjsBean 专题集锦
     */
    @FormUrlEncoded
    @POST("VideoDetail/getCourseType.action")
    fun getCourseTypeAsync(@Field("course_type") course_type: Int, @Field("is_last") is_last: Int = 0): Deferred<CommonData<List<ZtjsBean>>>

    /**
     * 获取收藏的错题
     */
    @FormUrlEncoded
    @POST("app/getErrPapers")
    fun getErrPapersAsync(@Field("token") token: String = UserPreferences.getToken()
                          , @Field("account") account: String = UserPreferences.getName()
                          , @Field("limit") limit: String = "20"
                          , @Field("typecode") typeCode: String
                          , @Field("page") page: Int): Deferred<CommonData<List<ErrorExamBean.Data>>>

    /**
     * 获取收藏的错题的数量
     */
    @FormUrlEncoded
    @POST("app/getErrQuestionNum")
    fun getErrQuestionNumAsync(@Field("token") token: String = UserPreferences.getToken()
                           , @Field("account") account: String = UserPreferences.getName()
                           , @Field("typecode") typeCode: String): Deferred<CommonData<List<ErrorExamBean.Data>>>

    /**
     * 模块类型（创建考试用）
     */
    @FormUrlEncoded
    @POST("exercise/getCNameByCode.action")
    fun getCNameByCodeAsync(@Field("token") token: String = UserPreferences.getToken()
                            , @Field("account") account: String = UserPreferences.getName()
                            , @Field("ExamTypeCode") typeCode: String): Deferred<CommonData<List<ExamTypeBean.CNameAndeName>>>

    /**
     * 创建考试
     */
    @FormUrlEncoded
    @POST("exercise/getExerciseExam.action")
    fun getExerciseExamAsync(@Field("token") token: String = UserPreferences.getToken()
                             , @Field("account") account: String = UserPreferences.getName()
                             , @Field("ExamTypeCode") typeCode: String
                             , @Field("SubjectTypeEname") subjectTypeEname: String
                             , @Field("ExamName") examName: String
                             , @Field("Num") num: String
                             , @Field("TimeLimit") timeLimit: String): Deferred<CommonData<String>>

    /**
     * 开启随机考试
     */
    @FormUrlEncoded
    @POST("random/getRandomExam.action")
    fun getRandomExamAsync(@Field("data") data: String): Deferred<CommonData<String>>

    /**
     * 随机考试的模块类型
     */
    @FormUrlEncoded
    @POST("exercise/getCNameByCode.action")
    fun getRandomExamTypeAsync(@Field("token") token: String = UserPreferences.getToken()
                               , @Field("account") account: String = UserPreferences.getName()
                               , @Field("ExamTypeCode") typeCode: String): Deferred<CommonData<List<ErrorExamBean.Data>>>

    /**
     * 获取已创建的考试列表
     */
    @FormUrlEncoded
    @POST("exercise/showExam.action")
    fun showExamAsync(@Field("token") token: String = UserPreferences.getToken()
                      , @Field("account") account: String = UserPreferences.getName()
                      , @Field("limit") limit: String = "20"
                      , @Field("page") page: Int): Deferred<CommonData<List<CreatExamBean.Data>>>

    /**
     * 获取随机考试列表
     */
    @FormUrlEncoded
    @POST("random/showExam.action")
    fun showRandomExamAsync(@Field("token") token: String = UserPreferences.getToken()
                            , @Field("account") account: String = UserPreferences.getName()
                            , @Field("limit") limit: String = "20"
                            , @Field("page") page: Int): Deferred<CommonData<List<CreatExamBean.Data>>>

    /**
     * 获取错题列表
     */
    @FormUrlEncoded
    @POST("app/getErrorQuestion")
    fun getErrQuestionListAsync(@Field("token") token: String
                                   , @Field("account") account: String
                                   , @Field("limit") limit: String
                                   , @Field("examTypeCode") examTypeCode: String
                                   , @Field("page") page: Int): Deferred<CommonData<List<ErrorQuestionBean.Data>>>

    /*
     * 获取日历
     * */
    @FormUrlEncoded
    @POST("app/getCalendar")
    fun getCalendarAsync(@Field("token") token: String = UserPreferences.getToken()
                         , @Field("account") account: String = UserPreferences.getName()
                         , @Field("typeCode") typeCode: String = UserPreferences.getTypeCode()): Deferred<CommonData<List<CalendarBean.Calendar>>>
}
