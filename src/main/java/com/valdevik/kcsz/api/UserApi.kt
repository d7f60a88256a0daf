package com.valdevik.kcsz.api

import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.bean.InfoBean
import com.valdevik.kcsz.bean.RegisterBean
import com.valdevik.kcsz.bean.UserBean
import com.valdevik.kcsz.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Description: <用户相关的api接口><br>
 */
interface UserApi {
    /**
     * <登录>
     */
    @FormUrlEncoded
    @POST("/user/login.action")
    fun loginAsync(@Field("account") account: String,
                   @Field("password") password: String
    ): Deferred<CommonData<UserBean>>


    /**
     * <获取手机验证码>
     */
    @FormUrlEncoded
    @POST("/user/identifyingCode.action")
    fun getPhoneCodeAsync(@Field("phone") phone: String
    ): Deferred<CommonData<String>>


    /**
     * <注册>
     */
    @FormUrlEncoded
    @POST("/user/regist.action")
    fun registerAsync(@Field("account") account: String,
                      @Field("phone") phone: String,
                      @Field("code") code: String,
                      @Field("password") password: String
    ): Deferred<CommonData<RegisterBean.Data>>

    /**
     *修改个人信息
     */
    @FormUrlEncoded
    @POST("/user/updateUserInfo.action")
    fun updateUserInfoAsync(@Field("token") token: String = UserPreferences.getToken()
                            , @Field("account") account: String = UserPreferences.getName()
                            , @Field("data") data: String): Deferred<CommonData<Any>>

    /**
     *忘记密码
     */
    @FormUrlEncoded
    @POST("user/updatePasswordByPhone.action")
    fun forgotPwdAsync(@Field("phone") phone: String, @Field("code") code: String, @Field("password") password: String): Deferred<CommonData<String>>

    /**
     *修改密码
     */
    @FormUrlEncoded
    @POST("user/updatepwd.action")
    fun changePwdAsync(@Field("token") token: String = UserPreferences.getToken()
                       , @Field("account") account: String = UserPreferences.getName()
                       , @Field("password") password: String
                       , @Field("newpassword") newpassword: String): Deferred<CommonData<String>>

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("errorReport/addFeedback.action")
    fun feedbackAsync(@Field("token") token: String = UserPreferences.getToken()
                      , @Field("account") account: String = UserPreferences.getName()
                      , @Field("errtype") errtype: String = "意见反馈"
                      , @Field("suggestions") suggestions: String = "1"
                      , @Field("email") email: String = UserPreferences.getPhone()
                      , @Field("workname") workname: String = UserPreferences.getSchool()
                      , @Field("phone") phone: String = UserPreferences.getPhone()
                      , @Field("tncode") tncode: String = "2"
                      , @Field("errcontent") content: String): Deferred<CommonData<String>>

    /**
     *selectUserInfo 获取个人信息
     */
    @FormUrlEncoded
    @POST("user/selectUserInfo.action")
    fun selectUserInfoAsync(@Field("token") token: String = UserPreferences.getToken()
                            , @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<InfoBean>>


    /**
     *修改手机
     */
    @FormUrlEncoded
    @POST("user/updateUserPhone.action")
    fun updateUserPhoneAsync(@Field("token") token: String = UserPreferences.getToken()
                             , @Field("account") account: String = UserPreferences.getName()
                             , @Field("phone") phone: String
                             , @Field("newPhone") newPhone: String
                             , @Field("code") code: String
    ): Deferred<CommonData<Any>>
}
