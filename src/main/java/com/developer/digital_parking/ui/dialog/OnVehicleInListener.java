/*
 * The interface has a single method, so a lambda or method reference can implement it.
 */
package com.developer.digital_parking.ui.dialog;

import com.developer.digital_parking.model.BaseResponse;

/** Told by VehicleInDialog what the server answered to its vehicle IN. */
public interface OnVehicleInListener {
    void onVehicleIn(BaseResponse.ResponseBean response);
}
