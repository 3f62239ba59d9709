package com.developer.digital_parking.transaction;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Vehicle IN. The caller reads the raw response body.
 */
public interface RestServiceKt {
    @FormUrlEncoded
    @POST("staff/vehicle_in")
    Call<ResponseBody> vehicleInNew1(@FieldMap Map<String, String> request);

    /**
     * The body is the multipart photo; the "request" field travels in the query.
     */
    @POST("staff/vehicle_in_photo")
    Call<ResponseBody> vehicleInNewPhoto(@QueryMap Map<String, String> request, @Body RequestBody body);
}
