/*
 * Holds typed references to the vehicle_in_payment layout: a LinearLayout root holding cash and
 * UPI buttons, their icons and selection images, and two text views. inflate creates the layout
 * and passes the root to bind, which resolves eight children in a fixed order. The root itself is
 * bound by cast. The first absent child stops binding with a NullPointerException that names its
 * id.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;

public final class VehicleInPaymentBinding implements ViewBinding {
  /**
   * bind casts the given view to LinearLayout, so another root class throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cashSelected;

  @NonNull
  public final ImageView entryCashIcon;

  @NonNull
  public final ImageView entryUpiIcon;

  @NonNull
  public final Button llCash;

  @NonNull
  public final Button llUpi;

  /**
   * The same object as rootView, since the root carries this id and is assigned by cast.
   */
  @NonNull
  public final LinearLayout paymentTypeLayout;

  @NonNull
  public final TextView tvCash;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final ImageView upiSelected;

  private VehicleInPaymentBinding(@NonNull LinearLayout rootView, @NonNull ImageView cashSelected,
      @NonNull ImageView entryCashIcon, @NonNull ImageView entryUpiIcon, @NonNull Button llCash,
      @NonNull Button llUpi, @NonNull LinearLayout paymentTypeLayout, @NonNull TextView tvCash,
      @NonNull TextView tvPrice, @NonNull ImageView upiSelected) {
    this.rootView = rootView;
    this.cashSelected = cashSelected;
    this.entryCashIcon = entryCashIcon;
    this.entryUpiIcon = entryUpiIcon;
    this.llCash = llCash;
    this.llUpi = llUpi;
    this.paymentTypeLayout = paymentTypeLayout;
    this.tvCash = tvCash;
    this.tvPrice = tvPrice;
    this.upiSelected = upiSelected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleInPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add the root and it receives no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VehicleInPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so a given parent still shapes layout params.
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.vehicle_in_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VehicleInPaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // A null lookup breaks out with id left on that view. If ll_upi is missing, the four lookups
    // before it succeed and the message names ll_upi.
    missingId: {
      id = R.id.cash_selected;
      ImageView cashSelected = ViewBindings.findChildViewById(rootView, id);
      if (cashSelected == null) {
        break missingId;
      }

      id = R.id.entry_cash_icon;
      ImageView entryCashIcon = ViewBindings.findChildViewById(rootView, id);
      if (entryCashIcon == null) {
        break missingId;
      }

      id = R.id.entry_upi_icon;
      ImageView entryUpiIcon = ViewBindings.findChildViewById(rootView, id);
      if (entryUpiIcon == null) {
        break missingId;
      }

      id = R.id.ll_cash;
      Button llCash = ViewBindings.findChildViewById(rootView, id);
      if (llCash == null) {
        break missingId;
      }

      id = R.id.ll_upi;
      Button llUpi = ViewBindings.findChildViewById(rootView, id);
      if (llUpi == null) {
        break missingId;
      }

      // findChildViewById looks only below the root, so the root is taken by cast and id keeps the
      // previous value.
      LinearLayout paymentTypeLayout = (LinearLayout) rootView;

      id = R.id.tv_cash;
      TextView tvCash = ViewBindings.findChildViewById(rootView, id);
      if (tvCash == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.upi_selected;
      ImageView upiSelected = ViewBindings.findChildViewById(rootView, id);
      if (upiSelected == null) {
        break missingId;
      }

      return new VehicleInPaymentBinding((LinearLayout) rootView, cashSelected, entryCashIcon,
          entryUpiIcon, llCash, llUpi, paymentTypeLayout, tvCash, tvPrice, upiSelected);
    }
    // Runs only after a break, turning id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
