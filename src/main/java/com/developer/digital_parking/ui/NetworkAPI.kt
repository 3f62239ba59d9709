package com.developer.digital_parking.ui

import com.developer.digital_parking.model.BaseResponse
import com.developer.digital_parking.transaction.RestAdapter
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Vehicle IN for coroutine callers. A non-2xx status throws Retrofit's HttpException.
 */
object NetworkAPI {
    interface Api {
        @FormUrlEncoded
        @POST("staff/vehicle_in")
        suspend fun vehicleIn(@FieldMap request: Map<String, String>): BaseResponse?

        /** The body is the multipart photo; the "request" field travels in the query. */
        @POST("staff/vehicle_in_photo")
        suspend fun vehicleInWithImage(@QueryMap request: Map<String, String>, @Body body: RequestBody): BaseResponse?
    }

    /** Created on each use, so it follows the current base URL. */
    val adapter: Api
        get() = RestAdapter.retrofit().create(Api::class.java)
}
