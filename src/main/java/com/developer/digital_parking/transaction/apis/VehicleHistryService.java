/*
 * Fetches the list of parked vehicles through the shared REST adapter and hands each outcome to an
 * OnVehicleHistryServiceListener. vehicleHistory gives ApiService.send the call, the
 * VehicleHistryModel body type and an Outcome. The Outcome's code method reports the body's error
 * code, and its other three methods pass the body or message unchanged to the listener.
 */
package com.developer.digital_parking.transaction.apis;

import com.developer.digital_parking.model.VehicleHistryModel;
import com.developer.digital_parking.transaction.RestAdapter;

import java.util.Map;

/**
 * Lists the vehicles currently parked.
 */
public class VehicleHistryService extends ApiService {
    private final OnVehicleHistryServiceListener listener;

    public VehicleHistryService(OnVehicleHistryServiceListener listener) {
        this.listener = listener;
    }

    public VehicleHistryService vehicleHistory(Map<String, String> params) {
        send(RestAdapter.getAdapter().vehicleHistory(params), VehicleHistryModel.class,
                new Outcome<VehicleHistryModel>() {
                    @Override
                    public Integer code(VehicleHistryModel body) {
                        // Null when the body carries no response object, so a missing envelope
                        // does not throw here.
                        return body.getResponse() == null ? null : body.getResponse().getError_code();
                    }

                    @Override
                    public void success(VehicleHistryModel body) {
                        listener.onVehicleHistryServiceSuccess(body);
                    }

                    @Override
                    public void failure(VehicleHistryModel body) {
                        listener.onVehicleHistryServiceFailure(body);
                    }

                    @Override
                    public void exception(String message) {
                        listener.onVehicleHistryServiceException(message);
                    }
                });
        // Returns the service itself, so a caller can keep the instance in the same expression
        // that starts the request.
        return this;
    }

    public interface OnVehicleHistryServiceListener {
        void onVehicleHistryServiceSuccess(VehicleHistryModel response);

        void onVehicleHistryServiceFailure(VehicleHistryModel response);

        void onVehicleHistryServiceException(String msg);
    }
}
