/*
 * Retrofit declaration of the award center endpoints, each returning an RxJava Observable of
 * WrapperResponseModel around its payload. It covers liking and unliking goods, paging orders, the
 * award summary, like-state checks, order creation, and order and SKU details. The paths have no
 * leading slash, so they resolve against the base URL's path.
 */
package com.elnenex.sandbox.business.host

import com.elnenex.sandbox.business.exchange.model.ExchangeAwardInfo
import com.elnenex.sandbox.business.exchange.model.ExchangeOrder
import com.elnenex.sandbox.business.exchange.model.GameBenefit
import com.elnenex.sandbox.business.exchange.model.HaveLikeBodyBean
import com.elnenex.sandbox.business.exchange.model.HaveLikeResponse
import com.elnenex.sandbox.business.exchange.model.LikeResponse
import com.elnenex.sandbox.business.exchange.model.PageWrapper
import com.elnenex.sandbox.business.model.WrapperResponseModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AwardApi {
    /**
     * Liking and unliking both use GET with the good id in the path and return the same
     * LikeResponse type.
     */
    @GET("award-center/like_good/{goodId}")
    fun likeGood(@Path("goodId") goodId: Int): Observable<WrapperResponseModel<LikeResponse>>

    @GET("award-center/orders")
    fun getOrders(@Query("page") page: Int): Observable<WrapperResponseModel<PageWrapper>>

    @GET("award-center")
    fun getAwardInfo(): Observable<WrapperResponseModel<ExchangeAwardInfo>>

    /**
     * The body is sent as the request body through the configured converter. The reply wraps a
     * list of HaveLikeResponse.
     */
    @POST("award-center/has_like")
    fun postHasLike(@Body body: HaveLikeBodyBean): Observable<WrapperResponseModel<MutableList<HaveLikeResponse>>>

    /**
     * FormUrlEncoded sends the seven fields as a form body. Every parameter is a non-null Int or
     * String, so callers must supply a value for each contact field, even an empty one.
     */
    @POST("award-center/order")
    @FormUrlEncoded
    fun createOrder(
        @Field("sku_id") sku_id: Int,
        @Field("quantity") quantity: Int,
        @Field("auth_code") auth_code: String,
        @Field("consignee_name") consignee_name: String,
        @Field("phone_number") phone_number: String,
        @Field("qq_number") qq_number: String,
        @Field("shipping_address") shipping_address: String,
        ): Observable<WrapperResponseModel<ExchangeOrder>>

    @GET("award-center/unlike_good/{goodId}")
    fun unlikeGood(@Path("goodId") goodId: Int): Observable<WrapperResponseModel<LikeResponse>>

    /**
     * order_no is URL-encoded into the path segment by default.
     */
    @GET("award-center/order/{order_no}")
    fun getOrderDetail(@Path("order_no") order_no: String):
            Observable<WrapperResponseModel<ExchangeOrder>>

    @GET("award-center/sku/{sku_id}")
    fun getSkuBenefit(@Path("sku_id") sku_id: Int): Observable<WrapperResponseModel<GameBenefit>>
}
