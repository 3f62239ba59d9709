/*
 * Base class of the request services, such as LogoutService and MonthlyPassService. A subclass
 * passes send() a Retrofit call, the model class and an Outcome that knows where that model keeps
 * error_code and forwards each result to a listener. Each service instance holds at most one
 * loading dialog, which send() closes when a reply or an error arrives.
 */
package com.developer.digital_parking.transaction.apis;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared request handling of the services: a loading dialog, and one of three outcomes on the main
 * thread. The dialog is dismissed before any outcome is delivered.
 */
public abstract class ApiService {
    /**
     * Only one dialog is tracked, so a second one shown without the first being dismissed would be
     * lost.
     */
    private ProgressDialog loadingDialog;

    interface Outcome<T> {
        /** The error_code inside "response", or null when the body has no "response". */
        Integer code(T body);

        void success(T body);

        void failure(T body);

        void exception(String message);
    }

    public void showLoadingDialog(Context context, boolean cancelable) {
        // Closes any earlier dialog first, so repeated calls don't leave one on screen that
        // nothing can dismiss.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("Please wait…");
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        // Cleared even when the dialog is not showing, so a later dismiss does nothing.
        loadingDialog = null;
    }

    /**
     * A 2xx body with error_code 200 is a success. Any other body with a "response", from a 2xx or
     * an error response, is a failure. Anything else, or a network error, is an exception.
     */
    <T> void send(Call<T> call, Class<T> type, Outcome<T> outcome) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                dismissLoadingDialog();
                T body = response.body();
                // An error status leaves body() null. The error text is parsed with the same
                // model, so its envelope can still produce a failure that carries the server's
                // message.
                if (body == null && response.errorBody() != null) {
                    try {
                        body = new Gson().fromJson(response.errorBody().string(), type);
                    } catch (Exception ignored) {
                        // Error text that isn't JSON falls through to the exception path, because
                        // body stays null.
                        body = null;
                    }
                }
                // Examples: a 200 with error_code 401 is a failure, a 500 with
                // {"response":{"error_code":500}} is a failure, and a 502 with an empty body
                // parses to null and is an exception.
                Integer code = body == null ? null : outcome.code(body);
                if (code == null) {
                    outcome.exception("Server error (HTTP " + response.code() + "). Please try again.");
                } else if (response.isSuccessful() && code == 200) {
                    outcome.success(body);
                } else {
                    outcome.failure(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                dismissLoadingDialog();
                // Covers timeouts, lost connections and a 2xx body that fails to parse. Some
                // throwables carry no message, hence toString().
                outcome.exception(t.getMessage() == null ? t.toString() : t.getMessage());
            }
        });
    }
}
