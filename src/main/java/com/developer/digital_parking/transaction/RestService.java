/*
 * Retrofit interface for the staff endpoints, all form-encoded POSTs relative to the base URL. The
 * typed methods return Gson-parsed models that the ApiService subclasses inspect.
 * collection_policy, records, drawer and plan_payment return the raw ResponseBody, so their
 * callers read the JSON themselves and must close the body.
 */
package com.developer.digital_parking.transaction;

import com.developer.digital_parking.model.BaseResponse;
import com.developer.digital_parking.model.FareInfoModel;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.model.MonthlyPassModel;
import com.developer.digital_parking.model.VehicleHistryModel;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The staff API. Every body is a form with one field, "request", holding the JSON text.
 */
public interface RestService {
    @FormUrlEncoded
    @POST("staff/login")
    Call<LoginModel> getLoginDetails(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("staff/profile")
    Call<LoginModel> profile(@FieldMap Map<String, String> body);

    /**
     * Uses the bare envelope, which is exactly what LogoutService reads error_code from.
     */
    @FormUrlEncoded
    @POST("staff/logout")
    Call<BaseResponse> logout(@FieldMap Map<String, String> body);

    /**
     * On a non-2xx reply body() is null, and the envelope must be read from errorBody(), as
     * ApiService.send does.
     */
    @FormUrlEncoded
    @POST("staff/vehicle_history")
    Call<VehicleHistryModel> vehicleHistory(@FieldMap Map<String, String> body);

    /**
     * A raw body that no model converts, so the caller reads and parses the text.
     */
    @FormUrlEncoded
    @POST("staff/collection_policy")
    Call<ResponseBody> collectionPolicy(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("staff/monthly_pass")
    Call<MonthlyPassModel> monthlyPass(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("staff/fare_info")
    Call<FareInfoModel> fareInfo(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("staff/records")
    Call<ResponseBody> records(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("staff/drawer")
    Call<ResponseBody> drawer(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("staff/plan_payment")
    Call<ResponseBody> planPayment(@FieldMap Map<String, String> body);
}
