/*
 * Posts a monthly pass request that the caller builds as a JSONObject, and reports the result
 * through OnMonthlyPassServiceListener. ApiService.send chooses the callback from errorCode. A
 * failure hands over the whole model, so the listener can show its message or msg.
 */
package com.developer.digital_parking.transaction.apis;

import com.developer.digital_parking.model.MonthlyPassModel;
import com.developer.digital_parking.transaction.RestAdapter;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Creates a monthly pass. The JSON goes under the single form field "request".
 */
public class MonthlyPassService extends ApiService {
    private final OnMonthlyPassServiceListener listener;

    public MonthlyPassService(OnMonthlyPassServiceListener listener) {
        this.listener = listener;
    }

    public MonthlyPassService monthlyPass(JSONObject params) {
        // Example: {"amount":500} goes out as the form field request={"amount":500}, URL-encoded
        // by Retrofit. The singleton map is read-only and holds just that one field.
        send(RestAdapter.getAdapter().monthlyPass(
                        Collections.singletonMap("request", params.toString())),
                MonthlyPassModel.class, new Outcome<MonthlyPassModel>() {
                    @Override
                    public Integer code(MonthlyPassModel body) {
                        // getErrorCode() is an int, so an envelope without either code key gives 0
                        // and goes to failure. Only a missing "response" object gives null and an
                        // exception.
                        return body.getResponse() == null ? null : body.getResponse().getErrorCode();
                    }

                    @Override
                    public void success(MonthlyPassModel body) {
                        listener.onMonthlyPassServiceSuccess(body);
                    }

                    @Override
                    public void failure(MonthlyPassModel body) {
                        listener.onMonthlyPassServiceFailure(body);
                    }

                    @Override
                    public void exception(String message) {
                        listener.onMonthlyPassServiceException(message);
                    }
                });
        // Returns this, so the caller can keep the instance and call showLoadingDialog or
        // dismissLoadingDialog on it.
        return this;
    }

    /**
     * All three callbacks run on the main thread through RestAdapter's executor.
     */
    public interface OnMonthlyPassServiceListener {
        void onMonthlyPassServiceSuccess(MonthlyPassModel m);

        void onMonthlyPassServiceFailure(MonthlyPassModel m);

        void onMonthlyPassServiceException(String message);
    }
}
