/*
 * Wraps the activity_zoho_payment layout so the payment screen's code reaches its text fields,
 * buttons, QR image, loading panel and WebView through typed final fields. Control runs inflate,
 * then bind, then the private constructor: bind looks up all eighteen children by id in a fixed
 * order and throws at the first that is absent, and the constructor only stores what bind found.
 * The root must be a LinearLayout, and every field stays bound to the single tree passed to bind.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;

/**
 * Immutable holder of references into one inflated tree; getting new views means calling inflate
 * or bind again.
 */
public final class ActivityZohoPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView paymentAmount;

  @NonNull
  public final TextView paymentBooking;

  @NonNull
  public final Button paymentCheck;

  /**
   * The one WebView in the layout, checked by bind like any other view, so a layout without it
   * fails with the missing-view exception.
   */
  @NonNull
  public final WebView paymentCheckout;

  @NonNull
  public final Button paymentCheckoutBack;

  @NonNull
  public final LinearLayout paymentLoading;

  @NonNull
  public final Button paymentOpenCheckout;

  @NonNull
  public final TextView paymentParkingName;

  @NonNull
  public final TextView paymentPurpose;

  @NonNull
  public final ImageView paymentQr;

  @NonNull
  public final ScrollView paymentQrPanel;

  @NonNull
  public final Button paymentQrRefresh;

  @NonNull
  public final TextView paymentQrTimer;

  @NonNull
  public final Button paymentRetry;

  @NonNull
  public final TextView paymentSafetyNote;

  @NonNull
  public final Button paymentShare;

  @NonNull
  public final TextView paymentStatus;

  @NonNull
  public final TextView paymentVehicle;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument is
   * non-null.
   */
  private ActivityZohoPaymentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView paymentAmount, @NonNull TextView paymentBooking,
      @NonNull Button paymentCheck, @NonNull WebView paymentCheckout,
      @NonNull Button paymentCheckoutBack, @NonNull LinearLayout paymentLoading,
      @NonNull Button paymentOpenCheckout, @NonNull TextView paymentParkingName,
      @NonNull TextView paymentPurpose, @NonNull ImageView paymentQr,
      @NonNull ScrollView paymentQrPanel, @NonNull Button paymentQrRefresh,
      @NonNull TextView paymentQrTimer, @NonNull Button paymentRetry,
      @NonNull TextView paymentSafetyNote, @NonNull Button paymentShare,
      @NonNull TextView paymentStatus, @NonNull TextView paymentVehicle) {
    this.rootView = rootView;
    this.paymentAmount = paymentAmount;
    this.paymentBooking = paymentBooking;
    this.paymentCheck = paymentCheck;
    this.paymentCheckout = paymentCheckout;
    this.paymentCheckoutBack = paymentCheckoutBack;
    this.paymentLoading = paymentLoading;
    this.paymentOpenCheckout = paymentOpenCheckout;
    this.paymentParkingName = paymentParkingName;
    this.paymentPurpose = paymentPurpose;
    this.paymentQr = paymentQr;
    this.paymentQrPanel = paymentQrPanel;
    this.paymentQrRefresh = paymentQrRefresh;
    this.paymentQrTimer = paymentQrTimer;
    this.paymentRetry = paymentRetry;
    this.paymentSafetyNote = paymentSafetyNote;
    this.paymentShare = paymentShare;
    this.paymentStatus = paymentStatus;
    this.paymentVehicle = paymentVehicle;
  }

  /**
   * Returns the LinearLayout root that a caller must attach or pass to setContentView for the
   * views to appear.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZohoPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching with a null parent throws NullPointerException at addView; the parent is passed to
   * the inflater only to resolve the root's layout parameters, and attaching is done separately.
   */
  @NonNull
  public static ActivityZohoPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is ignored here and handled below, so the returned view is the layout's root
    // and not the parent.
    View root = inflater.inflate(R.layout.activity_zoho_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup must succeed for a binding to be returned. Example: if payment_qr_panel is
   * absent, the first ten lookups succeed, id becomes R.id.payment_qr_panel, the break skips the
   * return, and the exception message names that id. A child whose type differs from the declared
   * local, say a payment_qr_panel that is not a ScrollView, throws ClassCastException instead.
   */
  @NonNull
  public static ActivityZohoPaymentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every break leaves this block and falls through to the throw; only the return inside ends
    // the method normally.
    missingId: {
      id = R.id.payment_amount;
      TextView paymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (paymentAmount == null) {
        break missingId;
      }

      id = R.id.payment_booking;
      TextView paymentBooking = ViewBindings.findChildViewById(rootView, id);
      if (paymentBooking == null) {
        break missingId;
      }

      id = R.id.payment_check;
      Button paymentCheck = ViewBindings.findChildViewById(rootView, id);
      if (paymentCheck == null) {
        break missingId;
      }

      id = R.id.payment_checkout;
      WebView paymentCheckout = ViewBindings.findChildViewById(rootView, id);
      if (paymentCheckout == null) {
        break missingId;
      }

      id = R.id.payment_checkout_back;
      Button paymentCheckoutBack = ViewBindings.findChildViewById(rootView, id);
      if (paymentCheckoutBack == null) {
        break missingId;
      }

      id = R.id.payment_loading;
      LinearLayout paymentLoading = ViewBindings.findChildViewById(rootView, id);
      if (paymentLoading == null) {
        break missingId;
      }

      id = R.id.payment_open_checkout;
      Button paymentOpenCheckout = ViewBindings.findChildViewById(rootView, id);
      if (paymentOpenCheckout == null) {
        break missingId;
      }

      id = R.id.payment_parking_name;
      TextView paymentParkingName = ViewBindings.findChildViewById(rootView, id);
      if (paymentParkingName == null) {
        break missingId;
      }

      id = R.id.payment_purpose;
      TextView paymentPurpose = ViewBindings.findChildViewById(rootView, id);
      if (paymentPurpose == null) {
        break missingId;
      }

      id = R.id.payment_qr;
      ImageView paymentQr = ViewBindings.findChildViewById(rootView, id);
      if (paymentQr == null) {
        break missingId;
      }

      id = R.id.payment_qr_panel;
      ScrollView paymentQrPanel = ViewBindings.findChildViewById(rootView, id);
      if (paymentQrPanel == null) {
        break missingId;
      }

      id = R.id.payment_qr_refresh;
      Button paymentQrRefresh = ViewBindings.findChildViewById(rootView, id);
      if (paymentQrRefresh == null) {
        break missingId;
      }

      id = R.id.payment_qr_timer;
      TextView paymentQrTimer = ViewBindings.findChildViewById(rootView, id);
      if (paymentQrTimer == null) {
        break missingId;
      }

      id = R.id.payment_retry;
      Button paymentRetry = ViewBindings.findChildViewById(rootView, id);
      if (paymentRetry == null) {
        break missingId;
      }

      id = R.id.payment_safety_note;
      TextView paymentSafetyNote = ViewBindings.findChildViewById(rootView, id);
      if (paymentSafetyNote == null) {
        break missingId;
      }

      id = R.id.payment_share;
      Button paymentShare = ViewBindings.findChildViewById(rootView, id);
      if (paymentShare == null) {
        break missingId;
      }

      id = R.id.payment_status;
      TextView paymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (paymentStatus == null) {
        break missingId;
      }

      id = R.id.payment_vehicle;
      TextView paymentVehicle = ViewBindings.findChildViewById(rootView, id);
      if (paymentVehicle == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException even after all children were found.
      return new ActivityZohoPaymentBinding((LinearLayout) rootView, paymentAmount, paymentBooking,
          paymentCheck, paymentCheckout, paymentCheckoutBack, paymentLoading, paymentOpenCheckout,
          paymentParkingName, paymentPurpose, paymentQr, paymentQrPanel, paymentQrRefresh,
          paymentQrTimer, paymentRetry, paymentSafetyNote, paymentShare, paymentStatus,
          paymentVehicle);
    }
    // id still holds the last lookup that failed; its resource name makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
