/*
 * Declares the three callbacks that report a vehicle IN request: success and failure both carry
 * the server's BaseResponse, and an exception carries only a message string.
 */
package com.developer.digital_parking.transaction.apis;

import com.developer.digital_parking.model.BaseResponse;

/**
 * The vehicle IN service's listener and loading dialog; the Vehicle IN screen posts its entries
 * through RestServiceKt.
 */
public class NewVehicleINService extends ApiService {
    public NewVehicleINService(OnVehicleINServiceListener listener) {
    }

    public interface OnVehicleINServiceListener {
        void onVehicleINServiceSuccess(BaseResponse response);

        void onVehicleINServiceFailure(BaseResponse response);

        void onVehicleINServiceException(String error);
    }
}
