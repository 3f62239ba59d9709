/*
 * Requests the signed-in staff's profile through the shared REST adapter and passes the outcome to
 * an OnProfileService listener. getLoginDetails gives ApiService.send the call, the LoginModel
 * body type and an Outcome. The Outcome reads the error code from the body and forwards success,
 * failure or exception to the matching listener method.
 */
package com.developer.digital_parking.transaction.apis;

import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.transaction.RestAdapter;

import java.util.Map;

/**
 * Reads the signed-in staff's current profile.
 */
public class ProfileService extends ApiService {
    private final OnProfileService listener;

    public ProfileService(OnProfileService listener) {
        this.listener = listener;
    }

    public ProfileService getLoginDetails(Map<String, String> params) {
        send(RestAdapter.getAdapter().profile(params), LoginModel.class, new Outcome<LoginModel>() {
            @Override
            public Integer code(LoginModel body) {
                // A body with no response object gives a null code instead of throwing.
                return body.getResponse() == null ? null : body.getResponse().getError_code();
            }

            @Override
            public void success(LoginModel body) {
                listener.onSuccess(body);
            }

            @Override
            public void failure(LoginModel body) {
                listener.onFailure(body);
            }

            @Override
            public void exception(String message) {
                listener.onException(message);
            }
        });
        return this;
    }

    public interface OnProfileService {
        void onSuccess(LoginModel response);

        void onFailure(LoginModel response);

        void onException(String msg);
    }
}
