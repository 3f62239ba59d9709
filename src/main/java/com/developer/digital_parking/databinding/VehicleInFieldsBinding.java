/*
 * Holds typed references to the vehicle_in_fields layout: a LinearLayout root with entry inputs, a
 * booking-type Spinner, a staff CheckBox and its container, photo capture views, an AdView from
 * Google Mobile Ads, and a MyEditText. Inflation goes through inflate, which optionally adds the
 * root to a parent and then calls bind. bind looks up fifteen children in a fixed order and throws
 * on the first one absent. No field here aliases the root; every one is found below it.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;
import com.developer.digital_parking.util.MyEditText;
import com.google.android.gms.ads.AdView;

public final class VehicleInFieldsBinding implements ViewBinding {
  /**
   * Filled by casting the bound view, so bind requires a LinearLayout root and throws
   * ClassCastException on anything else.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final Button captureVehiclePhoto;

  @NonNull
  public final CheckBox cbkStaff;

  @NonNull
  public final TextView deliveryGrace;

  @NonNull
  public final TextView entryClock;

  @NonNull
  public final ImageView ivVehType;

  @NonNull
  public final LinearLayout layoutStaff;

  @NonNull
  public final MyEditText mEditTextMobileNum;

  @NonNull
  public final Spinner sprBookingType;

  @NonNull
  public final TextView tvBookingType;

  @NonNull
  public final TextView tvVehNumber;

  @NonNull
  public final LinearLayout vehiclePhotoPanel;

  @NonNull
  public final ImageView vehiclePhotoPreview;

  @NonNull
  public final TextView vehiclePhotoStatus;

  @NonNull
  public final TextView vehiclePhotoTitle;

  /**
   * Private. Instances come only from bind, after all fifteen children have been found.
   */
  private VehicleInFieldsBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull Button captureVehiclePhoto, @NonNull CheckBox cbkStaff,
      @NonNull TextView deliveryGrace, @NonNull TextView entryClock, @NonNull ImageView ivVehType,
      @NonNull LinearLayout layoutStaff, @NonNull MyEditText mEditTextMobileNum,
      @NonNull Spinner sprBookingType, @NonNull TextView tvBookingType,
      @NonNull TextView tvVehNumber, @NonNull LinearLayout vehiclePhotoPanel,
      @NonNull ImageView vehiclePhotoPreview, @NonNull TextView vehiclePhotoStatus,
      @NonNull TextView vehiclePhotoTitle) {
    this.rootView = rootView;
    this.adView = adView;
    this.captureVehiclePhoto = captureVehiclePhoto;
    this.cbkStaff = cbkStaff;
    this.deliveryGrace = deliveryGrace;
    this.entryClock = entryClock;
    this.ivVehType = ivVehType;
    this.layoutStaff = layoutStaff;
    this.mEditTextMobileNum = mEditTextMobileNum;
    this.sprBookingType = sprBookingType;
    this.tvBookingType = tvBookingType;
    this.tvVehNumber = tvVehNumber;
    this.vehiclePhotoPanel = vehiclePhotoPanel;
    this.vehiclePhotoPreview = vehiclePhotoPreview;
    this.vehiclePhotoStatus = vehiclePhotoStatus;
    this.vehiclePhotoTitle = vehiclePhotoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleInFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach. The caller adds the returned root and gets no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleInFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here even when requested, so the addView below does the attaching.
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.vehicle_in_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleInFieldsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // id is reassigned before each lookup. When a lookup returns null, the break leaves id on that
    // view, and the code after the block reports it. If adView is missing, nothing else is
    // searched and the message names adView.
    missingId: {
      id = R.id.adView;
      // findChildViewById returns whatever view has this id, cast to the declared type at
      // assignment. A view of another class with this id throws ClassCastException here, not the
      // missing-view exception.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.capture_vehicle_photo;
      Button captureVehiclePhoto = ViewBindings.findChildViewById(rootView, id);
      if (captureVehiclePhoto == null) {
        break missingId;
      }

      id = R.id.cbk_staff;
      CheckBox cbkStaff = ViewBindings.findChildViewById(rootView, id);
      if (cbkStaff == null) {
        break missingId;
      }

      id = R.id.delivery_grace;
      TextView deliveryGrace = ViewBindings.findChildViewById(rootView, id);
      if (deliveryGrace == null) {
        break missingId;
      }

      id = R.id.entry_clock;
      TextView entryClock = ViewBindings.findChildViewById(rootView, id);
      if (entryClock == null) {
        break missingId;
      }

      id = R.id.iv_veh_type;
      ImageView ivVehType = ViewBindings.findChildViewById(rootView, id);
      if (ivVehType == null) {
        break missingId;
      }

      id = R.id.layout_staff;
      LinearLayout layoutStaff = ViewBindings.findChildViewById(rootView, id);
      if (layoutStaff == null) {
        break missingId;
      }

      id = R.id.mEditTextMobileNum;
      // The view found must be a MyEditText or a subclass. A different widget with this id fails
      // with ClassCastException rather than a break.
      MyEditText mEditTextMobileNum = ViewBindings.findChildViewById(rootView, id);
      if (mEditTextMobileNum == null) {
        break missingId;
      }

      id = R.id.spr_booking_type;
      Spinner sprBookingType = ViewBindings.findChildViewById(rootView, id);
      if (sprBookingType == null) {
        break missingId;
      }

      id = R.id.tv_booking_type;
      TextView tvBookingType = ViewBindings.findChildViewById(rootView, id);
      if (tvBookingType == null) {
        break missingId;
      }

      id = R.id.tvVehNumber;
      TextView tvVehNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvVehNumber == null) {
        break missingId;
      }

      id = R.id.vehicle_photo_panel;
      LinearLayout vehiclePhotoPanel = ViewBindings.findChildViewById(rootView, id);
      if (vehiclePhotoPanel == null) {
        break missingId;
      }

      id = R.id.vehicle_photo_preview;
      ImageView vehiclePhotoPreview = ViewBindings.findChildViewById(rootView, id);
      if (vehiclePhotoPreview == null) {
        break missingId;
      }

      id = R.id.vehicle_photo_status;
      TextView vehiclePhotoStatus = ViewBindings.findChildViewById(rootView, id);
      if (vehiclePhotoStatus == null) {
        break missingId;
      }

      id = R.id.vehicle_photo_title;
      TextView vehiclePhotoTitle = ViewBindings.findChildViewById(rootView, id);
      if (vehiclePhotoTitle == null) {
        break missingId;
      }

      // The constructor takes arguments by position, in the same order as the lookups above.
      // Several TextView and ImageView arguments are interchangeable by type, so a reordering
      // would compile and bind the wrong view.
      return new VehicleInFieldsBinding((LinearLayout) rootView, adView, captureVehiclePhoto,
          cbkStaff, deliveryGrace, entryClock, ivVehType, layoutStaff, mEditTextMobileNum,
          sprBookingType, tvBookingType, tvVehNumber, vehiclePhotoPanel, vehiclePhotoPreview,
          vehiclePhotoStatus, vehiclePhotoTitle);
    }
    // Only a break reaches this point. getResourceName converts the id to its package:type/entry
    // form, and the exception carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
