/*
 * Declares three form-encoded POST search calls, each returning a Deferred CommonData. Two of them
 * return SearchResultBean, and only examSearchAsync sends token and account.
 */
package com.valdevik.kcsz.api

import com.valdevik.kcsz.bean.SearchExamBean
import com.valdevik.kcsz.bean.SearchResultBean
import com.valdevik.kcsz.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * fastSearchAsync's path starts with a slash, so Retrofit resolves it from the host root and drops
 * any path part of the base URL. The other two paths resolve relative to the base URL.
 */
interface SearchApi {

    /**
     * docs: 批量搜索
     */
    @FormUrlEncoded
    @POST("web/StandardSearch")
    fun examSearchAsync(@Field("token") token: String,
                        @Field("account") account: String,
                        @Field("data") data: String): Deferred<CommonData<SearchExamBean>>

    /**
     * docs: 标准搜索
     */
    @FormUrlEncoded
    @POST("searchs/standard.action")
    fun videoSearchAsync(@Field("data") data: String): Deferred<CommonData<SearchResultBean>>

    /**
     * docs: 快速搜索
     */
    @FormUrlEncoded
    @POST("/searchs/fast.action")
    fun fastSearchAsync(@Field("keyword") keyword: String,
                        @Field("type") type: String,
                        @Field("colum") colum: String,
                        @Field("matched") matched: String,
                        @Field("page") page: Int,
                        @Field("limit") limit: String = "20"): Deferred<CommonData<SearchResultBean>>
}
