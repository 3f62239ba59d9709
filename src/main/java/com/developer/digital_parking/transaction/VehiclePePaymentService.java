/*
 * Retrofit interface for UPI and wallet orders. It is built on RestAdapter's Retrofit, so it
 * shares the base URL, the token header and the server-clock update. Each kind has a create call
 * taking a CreateRequest and a status lookup by that request's request_id, and both return a
 * Receipt.
 */
package com.developer.digital_parking.transaction;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The UPI payment service: create or resume an order by the client's request id, and read its
 * status. Errors come as an HTTP status with {"code":"…","message":"…"}.
 */
public interface VehiclePePaymentService {
    @POST("payments/upi")
    Call<Receipt> create(@Body CreateRequest request);

    @GET("payments/upi/{request_id}")
    Call<Receipt> status(@Path("request_id") String requestId);

    @POST("payments/wallet")
    Call<Receipt> walletCreate(@Body CreateRequest request);

    @GET("payments/wallet/{request_id}")
    Call<Receipt> walletStatus(@Path("request_id") String requestId);

    static VehiclePePaymentService createService() {
        return RestAdapter.retrofit().create(VehiclePePaymentService.class);
    }

    /**
     * Gson writes public fields by name, so these names are the JSON keys. Null fields are left
     * out of the body.
     */
    class CreateRequest {
        public int amount;
        public String purpose;
        public String parking_type;
        public String vehicle_type;
        public String vehicle_number;
        public String booking_id;
        public String start_date;
        public String end_date;
        /**
         * The same value is later passed as the path id of status or walletStatus.
         */
        public String request_id;
    }

    class Receipt {
        public String status;
        public String order_id;
        public String currency;
        /**
         * A missing key leaves 0, because Gson keeps the default value of a primitive.
         */
        public int amount;
        public String reference_id;
        public String payment_id;
        public String checkout_url;
        /**
         * False when the key is absent.
         */
        public boolean checkout_expired;
    }
}
