/*
 * Fetches the collection policy for one vehicle entry from the server and passes either a checked
 * Quote or a readable error message to a Result listener. load cancels any earlier request and
 * records the signed-in staff and vendor scope. It then sends the entry details as a JSON string
 * and queues the call. Callbacks for a call that is no longer the one held in the call field, or
 * that was cancelled, are dropped without a message. If the login has changed since the request
 * was sent, the listener gets a failure instead of the quote. The package-private constructor lets
 * a different Requests replace the RestAdapter one.
 */
package com.developer.digital_parking.ui;

import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.util.PrefManager;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class EntryCollection {
    interface Requests {
        Call<ResponseBody> create(Map<String, String> body);
    }

    public interface Result {
        void loaded(Quote quote);

        void failed(String message);
    }

    public static final class Quote {
        public final String at;
        public final String amount;

        /**
         * getString throws if either key is missing. "at" must be exactly "in" or "out". The
         * amount must have 1 to 9 integer digits and at most 2 decimals, with no sign, so it can
         * never be negative.
         */
        public Quote(JSONObject response) throws Exception {
            at = response.getString("collection_at");
            String value = response.getString("entry_amount");
            if ((!"in".equals(at) && !"out".equals(at))
                    || !value.matches("[0-9]{1,9}(\\.[0-9]{1,2})?")) {
                throw new IllegalArgumentException();
            }
            BigDecimal parsed = new BigDecimal(value);
            // Amounts are normalised: "250.50" becomes "250.5", "100" stays "100" because
            // toPlainString avoids the 1E+2 form, and "0.00" becomes "0".
            amount = parsed.stripTrailingZeros().toPlainString();
            // A quote collected at "out" must carry a zero amount; any non-zero amount there is
            // rejected.
            if ("out".equals(at) && parsed.signum() != 0) throw new IllegalArgumentException();
        }

        /**
         * Only a strictly positive amount is payable, so an "in" quote of "0" still loads but is
         * not payable.
         */
        public boolean payable() {
            return new BigDecimal(amount).signum() > 0;
        }
    }

    private final Requests requests;
    /**
     * Holds the most recent queued call; callbacks compare against it by identity to ignore
     * responses from replaced or cancelled loads.
     */
    private Call<ResponseBody> call;

    public EntryCollection() {
        this(body -> RestAdapter.getAdapter().collectionPolicy(body));
    }

    EntryCollection(Requests requests) {
        this.requests = requests;
    }

    /**
     * Returns "staffId:vendorId" for the stored user, or an empty string when the user, the vendor
     * details or either id is missing.
     */
    private static String staffScope() {
        LoginModel.ResponseBean.ResultBean user = PrefManager.getUser();
        return user == null || user.getVendor_details() == null
                || user.getStaff_id() == null || user.getVendor_details().getId() == null
                ? "" : user.getStaff_id() + ":" + user.getVendor_details().getId();
    }

    public void cancel() {
        if (call != null) call.cancel();
        call = null;
    }

    public void load(String booking, String vehicle, String entry, boolean staffBooking,
              Result listener) {
        // Cancelling first means a response from an earlier load fails the current() check and
        // cannot reach the listener after this one starts.
        cancel();
        // The scope is captured now so each callback can detect a sign-in change that happened
        // while the request was in flight.
        String scope = staffScope();
        if (scope.isEmpty()) {
            listener.failed("Please sign in again before checking collection settings.");
            return;
        }
        try {
            JSONObject payload = new JSONObject()
                    .put("vehicle_number", booking)
                    .put("vehicle_type", vehicle)
                    .put("parking_type", entry)
                    .put("staff_type", staffBooking ? "yes" : "no");
            // The server receives a single form field named "request" whose value is the whole
            // JSON payload as a string.
            call = requests.create(Collections.singletonMap("request", payload.toString()));
            call.enqueue(new Callback<ResponseBody>() {
                private boolean current(Call<ResponseBody> value) {
                    return value == call && !value.isCanceled();
                }

                private boolean sameStaff() {
                    // On mismatch this reports the failure itself, so callers only need to return.
                    if (scope.equals(staffScope())) return true;
                    listener.failed("Login changed. Reopen Vehicle IN and try again.");
                    return false;
                }

                @Override
                public void onResponse(Call<ResponseBody> value,
                                       Response<ResponseBody> response) {
                    // On a non-2xx status the error body is read instead, so a server message in
                    // it can still be shown; try-with-resources closes whichever body was used.
                    try (ResponseBody body = response.isSuccessful()
                            ? response.body() : response.errorBody()) {
                        if (!current(value) || !sameStaff()) return;
                        // A missing body is parsed as "{}", which yields a null result and the
                        // generic retry message.
                        JSONObject result = new JSONObject(body == null ? "{}" : body.string())
                                .optJSONObject("response");
                        // Success needs both an HTTP success status and an error_code of 200
                        // inside the "response" object; anything else shows the server's message
                        // or a fallback.
                        if (response.isSuccessful() && result != null
                                && result.optInt("error_code") == 200) {
                            listener.loaded(new Quote(result));
                        } else {
                            listener.failed(result == null ? "Collection settings unavailable. Try again." :
                                    result.optString("message", "Collection settings unavailable."));
                        }
                    } catch (Exception error) {
                        // JSON parse errors and Quote validation failures both end here, and are
                        // reported only while the call is still current.
                        if (current(value)) {
                            listener.failed("Invalid collection settings. Contact the parking owner.");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> value, Throwable failure) {
                    // Cancelled calls also arrive here, and the isCanceled check keeps them
                    // silent.
                    if (current(value) && !value.isCanceled()) {
                        listener.failed("Could not load collection settings. "
                                + "Check the connection and try again.");
                    }
                }
            });
        } catch (Exception error) {
            // Reached if building the payload, creating the call or queueing it throws; no request
            // is then in flight.
            listener.failed("Collection settings unavailable. Please sign in again.");
        }
    }
}
