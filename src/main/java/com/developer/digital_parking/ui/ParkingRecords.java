/*
 * Sends a records query through the shared REST adapter as the single "request" entry and reports
 * one outcome to a Result callback. The call field holds the only request whose answer counts.
 * load cancels the previous request first, and each callback compares its own call with the field,
 * so a late or cancelled answer is ignored.
 */
package com.developer.digital_parking.ui;

import com.developer.digital_parking.transaction.RestAdapter;

import org.json.JSONObject;

import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one page of records ("kind": payments, history, rates or summary) for the signed-in staff,
 * who is known to the server by the token. A new load replaces the pending one.
 */
public class ParkingRecords {
    public interface Result {
        /** The "response" object: records, total, more and page, or the kind's own fields. */
        void loaded(JSONObject payload);

        void failed(String message);
    }

    private Call<ResponseBody> call;

    public void load(JSONObject params, Result result) {
        cancel();
        Call<ResponseBody> request = RestAdapter.getAdapter()
                .records(Collections.singletonMap("request", params.toString()));
        call = request;
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> value, Response<ResponseBody> response) {
                // Only the newest request's reply passes; clearing the field marks it answered, so
                // a later cancel() has nothing to cancel.
                if (value != call) return;
                call = null;
                JSONObject payload;
                // The error body is parsed as well, so a server message can reach failed;
                // try-with-resources closes whichever body was read.
                try (ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody()) {
                    payload = new JSONObject(body == null ? "{}" : body.string()).optJSONObject("response");
                } catch (Exception e) {
                    payload = null;
                }
                // No body, malformed JSON, or no "response" object all end here, with the HTTP
                // status in the message.
                if (payload == null) {
                    result.failed("Records could not be loaded (HTTP " + response.code() + "). Tap Refresh to retry.");
                } else if (response.isSuccessful() && payload.optInt("error_code") == 200) {
                    result.loaded(payload);
                } else {
                    result.failed(payload.optString("message", "Records could not be loaded. Tap Refresh to retry."));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> value, Throwable failure) {
                if (value != call) return;
                call = null;
                result.failed("Could not reach the server. Check the connection and tap Refresh.");
            }
        });
    }

    /** Drops the pending request; its callbacks never run. */
    public void cancel() {
        // Cancelling the call makes Retrofit report it through onFailure, which the identity check
        // then drops because the field is cleared.
        if (call != null) call.cancel();
        call = null;
    }
}
