/*
 * Holds typed references to the views of the content_welcome layout, whose root is a ScrollView,
 * so callers reach each dashboard card without their own findViewById calls. Both inflate
 * overloads build the layout and hand its root to bind, which can also be called directly on a
 * root that is already in a hierarchy. bind looks up every required child in a fixed order, then
 * builds the immutable holder through the private constructor. A missing child stops binding at
 * once with a NullPointerException naming that child's id, so no partly filled instance is
 * returned.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;

public final class ContentWelcomeBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it by casting the view it was given, so that view must be a
   * ScrollView or the cast throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout cardViewContact;

  @NonNull
  public final FrameLayout cardViewFareInfo;

  @NonNull
  public final LinearLayout cardViewMonthlyPass;

  @NonNull
  public final FrameLayout cardViewPrinter;

  @NonNull
  public final FrameLayout cardViewScanner;

  @NonNull
  public final LinearLayout cardViewVehicleHistroy;

  @NonNull
  public final LinearLayout cardViewVehicleIn;

  @NonNull
  public final LinearLayout cardViewVehicleOut;

  @NonNull
  public final TextView dashboardParking;

  /**
   * This is the same object as rootView, because the layout's root carries this id and bind
   * assigns it by cast rather than by lookup.
   */
  @NonNull
  public final ScrollView dashboardScroll;

  @NonNull
  public final LinearLayout dashboardShortcuts;

  @NonNull
  public final TextView dashboardSubtitle;

  @NonNull
  public final LinearLayout dashboardVehicleOut;

  /**
   * Private, so instances come only from bind, after every child lookup has come back non-null.
   */
  private ContentWelcomeBinding(@NonNull ScrollView rootView, @NonNull LinearLayout cardViewContact,
      @NonNull FrameLayout cardViewFareInfo, @NonNull LinearLayout cardViewMonthlyPass,
      @NonNull FrameLayout cardViewPrinter, @NonNull FrameLayout cardViewScanner,
      @NonNull LinearLayout cardViewVehicleHistroy, @NonNull LinearLayout cardViewVehicleIn,
      @NonNull LinearLayout cardViewVehicleOut, @NonNull TextView dashboardParking,
      @NonNull ScrollView dashboardScroll, @NonNull LinearLayout dashboardShortcuts,
      @NonNull TextView dashboardSubtitle, @NonNull LinearLayout dashboardVehicleOut) {
    this.rootView = rootView;
    this.cardViewContact = cardViewContact;
    this.cardViewFareInfo = cardViewFareInfo;
    this.cardViewMonthlyPass = cardViewMonthlyPass;
    this.cardViewPrinter = cardViewPrinter;
    this.cardViewScanner = cardViewScanner;
    this.cardViewVehicleHistroy = cardViewVehicleHistroy;
    this.cardViewVehicleIn = cardViewVehicleIn;
    this.cardViewVehicleOut = cardViewVehicleOut;
    this.dashboardParking = dashboardParking;
    this.dashboardScroll = dashboardScroll;
    this.dashboardShortcuts = dashboardShortcuts;
    this.dashboardSubtitle = dashboardSubtitle;
    this.dashboardVehicleOut = dashboardVehicleOut;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and does not attach, so the root gets no layout params from a parent
    // and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, so a non-null parent still supplies layout
    // params while the add happens explicitly below. attachToParent true with a null parent throws
    // a NullPointerException at addView.
    View root = inflater.inflate(R.layout.content_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Every lookup that returns null breaks out of this labeled block, skipping the constructor
    // and reaching the throw with id still set to the failed lookup. For example, if
    // cardViewScanner is absent, the four earlier lookups succeed, id stays R.id.cardViewScanner,
    // and the message names it.
    missingId: {
      id = R.id.cardViewContact;
      LinearLayout cardViewContact = ViewBindings.findChildViewById(rootView, id);
      if (cardViewContact == null) {
        break missingId;
      }

      id = R.id.cardViewFareInfo;
      FrameLayout cardViewFareInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardViewFareInfo == null) {
        break missingId;
      }

      id = R.id.cardViewMonthlyPass;
      LinearLayout cardViewMonthlyPass = ViewBindings.findChildViewById(rootView, id);
      if (cardViewMonthlyPass == null) {
        break missingId;
      }

      id = R.id.cardViewPrinter;
      FrameLayout cardViewPrinter = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPrinter == null) {
        break missingId;
      }

      id = R.id.cardViewScanner;
      FrameLayout cardViewScanner = ViewBindings.findChildViewById(rootView, id);
      if (cardViewScanner == null) {
        break missingId;
      }

      id = R.id.cardViewVehicleHistroy;
      LinearLayout cardViewVehicleHistroy = ViewBindings.findChildViewById(rootView, id);
      if (cardViewVehicleHistroy == null) {
        break missingId;
      }

      id = R.id.cardViewVehicleIn;
      LinearLayout cardViewVehicleIn = ViewBindings.findChildViewById(rootView, id);
      if (cardViewVehicleIn == null) {
        break missingId;
      }

      id = R.id.cardViewVehicleOut;
      LinearLayout cardViewVehicleOut = ViewBindings.findChildViewById(rootView, id);
      if (cardViewVehicleOut == null) {
        break missingId;
      }

      id = R.id.dashboard_parking;
      TextView dashboardParking = ViewBindings.findChildViewById(rootView, id);
      if (dashboardParking == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own view is taken by cast.
      // id is not updated here, but no break can happen at this step.
      ScrollView dashboardScroll = (ScrollView) rootView;

      id = R.id.dashboard_shortcuts;
      LinearLayout dashboardShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (dashboardShortcuts == null) {
        break missingId;
      }

      id = R.id.dashboard_subtitle;
      TextView dashboardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dashboardSubtitle == null) {
        break missingId;
      }

      id = R.id.dashboard_vehicle_out;
      LinearLayout dashboardVehicleOut = ViewBindings.findChildViewById(rootView, id);
      if (dashboardVehicleOut == null) {
        break missingId;
      }

      return new ContentWelcomeBinding((ScrollView) rootView, cardViewContact, cardViewFareInfo,
          cardViewMonthlyPass, cardViewPrinter, cardViewScanner, cardViewVehicleHistroy,
          cardViewVehicleIn, cardViewVehicleOut, dashboardParking, dashboardScroll,
          dashboardShortcuts, dashboardSubtitle, dashboardVehicleOut);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, such as one ending in id/dashboard_subtitle, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
