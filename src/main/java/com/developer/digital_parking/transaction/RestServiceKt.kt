/*
 * Retrofit interface, built by RestAdapter.getAdapterKt, that pairs callback-style and suspend
 * versions of the two vehicle IN endpoints.
 */
package com.developer.digital_parking.transaction

import com.developer.digital_parking.model.BaseResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Vehicle IN, with and without a photo. Java callers read the raw response body; coroutine callers
 * (NetworkAPI) get the parsed response, and a non-2xx status throws Retrofit's HttpException.
 * With a photo the body is the multipart photo and the "request" field travels in the query.
 */
interface RestServiceKt {
    @FormUrlEncoded
    @POST("staff/vehicle_in")
    fun vehicleInNew1(@FieldMap request: Map<String, String>): Call<ResponseBody>

    /**
     * Not form-encoded: the RequestBody is sent as given, so the caller builds the multipart
     * content and sets its content type.
     */
    @POST("staff/vehicle_in_photo")
    fun vehicleInNewPhoto(@QueryMap request: Map<String, String>, @Body body: RequestBody): Call<ResponseBody>

    /**
     * The nullable return lets a 2xx reply without a body come back as null instead of throwing. A
     * body that fails to parse still throws.
     */
    @FormUrlEncoded
    @POST("staff/vehicle_in")
    suspend fun vehicleIn(@FieldMap request: Map<String, String>): BaseResponse?

    @POST("staff/vehicle_in_photo")
    suspend fun vehicleInWithImage(@QueryMap request: Map<String, String>, @Body body: RequestBody): BaseResponse?
}
