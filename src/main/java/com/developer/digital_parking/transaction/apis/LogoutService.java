/*
 * Sends the logout form through RestService and reports back through LogoutServiceList.
 * ApiService.send chooses which of the three callbacks runs, using the error_code read here.
 */
package com.developer.digital_parking.transaction.apis;

import com.developer.digital_parking.model.BaseResponse;
import com.developer.digital_parking.transaction.RestAdapter;

import java.util.Map;

/**
 * Ends the staff session on the server.
 */
public class LogoutService extends ApiService {
    private final LogoutServiceList listener;

    public LogoutService(LogoutServiceList listener) {
        this.listener = listener;
    }

    /**
     * The params are sent as the form fields unchanged. Unlike MonthlyPassService, nothing is
     * wrapped under "request" here, so the caller builds the fields.
     */
    public LogoutService logout(Map<String, String> params) {
        send(RestAdapter.getAdapter().logout(params), BaseResponse.class, new Outcome<BaseResponse>() {
            @Override
            public Integer code(BaseResponse body) {
                // A missing envelope returns null, which sends the reply to
                // onLogoutServiceException instead of the failure callback.
                return body.getResponse() == null ? null : body.getResponse().getError_code();
            }

            @Override
            public void success(BaseResponse body) {
                listener.onLogoutServiceSuccess(body);
            }

            @Override
            public void failure(BaseResponse body) {
                listener.onLogoutServiceFailure(body);
            }

            @Override
            public void exception(String message) {
                listener.onLogoutServiceException(message);
            }
        });
        // Returns this, so the caller can keep the instance whose loading dialog send() dismisses.
        return this;
    }

    public interface LogoutServiceList {
        void onLogoutServiceSuccess(BaseResponse response);

        void onLogoutServiceFailure(BaseResponse response);

        void onLogoutServiceException(String msg);
    }
}
