/*
 * Holds typed references to the parking_summary layout: a LinearLayout root with grouped rows,
 * status and error texts, a refresh ImageButton, and KPI text views. inflate builds the layout,
 * optionally adds it to a parent, and passes the root to bind. bind resolves each required child
 * in alphabetical order of its id name and stops at the first one that is absent. Only when all of
 * them are found does it create the holder through the private constructor. Every public field is
 * final, so callers update the views' contents, not which views the holder points to.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;

public final class ParkingSummaryBinding implements ViewBinding {
  /**
   * bind casts the view it is given to LinearLayout, so a root of any other class throws
   * ClassCastException before any holder exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dashboardCash;

  @NonNull
  public final LinearLayout dashboardCounts;

  @NonNull
  public final TextView dashboardError;

  @NonNull
  public final LinearLayout dashboardFastag;

  @NonNull
  public final ImageButton dashboardRefresh;

  @NonNull
  public final TextView dashboardScope;

  @NonNull
  public final TextView dashboardStatus;

  /**
   * The same object as rootView. The root itself has this id, and bind assigns it by cast because
   * child lookup never matches the root.
   */
  @NonNull
  public final LinearLayout dashboardSummary;

  @NonNull
  public final LinearLayout dashboardUpi;

  @NonNull
  public final TextView kpiCash;

  @NonNull
  public final TextView kpiEntries;

  @NonNull
  public final TextView kpiExits;

  @NonNull
  public final TextView kpiFastag;

  @NonNull
  public final TextView kpiOther;

  @NonNull
  public final TextView kpiParked;

  @NonNull
  public final TextView kpiPending;

  @NonNull
  public final TextView kpiTitle;

  @NonNull
  public final TextView kpiTotal;

  @NonNull
  public final TextView kpiUpi;

  @NonNull
  public final TextView paymentFastagLabel;

  /**
   * Private, so the only callers are the bind paths, which pass no null argument.
   */
  private ParkingSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dashboardCash, @NonNull LinearLayout dashboardCounts,
      @NonNull TextView dashboardError, @NonNull LinearLayout dashboardFastag,
      @NonNull ImageButton dashboardRefresh, @NonNull TextView dashboardScope,
      @NonNull TextView dashboardStatus, @NonNull LinearLayout dashboardSummary,
      @NonNull LinearLayout dashboardUpi, @NonNull TextView kpiCash, @NonNull TextView kpiEntries,
      @NonNull TextView kpiExits, @NonNull TextView kpiFastag, @NonNull TextView kpiOther,
      @NonNull TextView kpiParked, @NonNull TextView kpiPending, @NonNull TextView kpiTitle,
      @NonNull TextView kpiTotal, @NonNull TextView kpiUpi,
      @NonNull TextView paymentFastagLabel) {
    this.rootView = rootView;
    this.dashboardCash = dashboardCash;
    this.dashboardCounts = dashboardCounts;
    this.dashboardError = dashboardError;
    this.dashboardFastag = dashboardFastag;
    this.dashboardRefresh = dashboardRefresh;
    this.dashboardScope = dashboardScope;
    this.dashboardStatus = dashboardStatus;
    this.dashboardSummary = dashboardSummary;
    this.dashboardUpi = dashboardUpi;
    this.kpiCash = kpiCash;
    this.kpiEntries = kpiEntries;
    this.kpiExits = kpiExits;
    this.kpiFastag = kpiFastag;
    this.kpiOther = kpiOther;
    this.kpiParked = kpiParked;
    this.kpiPending = kpiPending;
    this.kpiTitle = kpiTitle;
    this.kpiTotal = kpiTotal;
    this.kpiUpi = kpiUpi;
    this.paymentFastagLabel = paymentFastagLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParkingSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the returned root has no parent layout params and must be
    // added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParkingSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false during inflation and done by hand below. The parent, when given, still
    // shapes the layout params. Passing attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.parking_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParkingSummaryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Lookups run in alphabetical order of id name, and the first null jumps past the constructor
    // to the throw. If both kpi_exits and kpi_total are missing, id stops at R.id.kpi_exits and
    // only that id is reported; kpi_total is never searched.
    missingId: {
      id = R.id.dashboard_cash;
      LinearLayout dashboardCash = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCash == null) {
        break missingId;
      }

      id = R.id.dashboard_counts;
      LinearLayout dashboardCounts = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCounts == null) {
        break missingId;
      }

      id = R.id.dashboard_error;
      TextView dashboardError = ViewBindings.findChildViewById(rootView, id);
      if (dashboardError == null) {
        break missingId;
      }

      id = R.id.dashboard_fastag;
      LinearLayout dashboardFastag = ViewBindings.findChildViewById(rootView, id);
      if (dashboardFastag == null) {
        break missingId;
      }

      id = R.id.dashboard_refresh;
      ImageButton dashboardRefresh = ViewBindings.findChildViewById(rootView, id);
      if (dashboardRefresh == null) {
        break missingId;
      }

      id = R.id.dashboard_scope;
      TextView dashboardScope = ViewBindings.findChildViewById(rootView, id);
      if (dashboardScope == null) {
        break missingId;
      }

      id = R.id.dashboard_status;
      TextView dashboardStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardStatus == null) {
        break missingId;
      }

      // Assigned by cast, not lookup, so id keeps the previous value. This is harmless because no
      // break follows it.
      LinearLayout dashboardSummary = (LinearLayout) rootView;

      id = R.id.dashboard_upi;
      LinearLayout dashboardUpi = ViewBindings.findChildViewById(rootView, id);
      if (dashboardUpi == null) {
        break missingId;
      }

      id = R.id.kpi_cash;
      TextView kpiCash = ViewBindings.findChildViewById(rootView, id);
      if (kpiCash == null) {
        break missingId;
      }

      id = R.id.kpi_entries;
      TextView kpiEntries = ViewBindings.findChildViewById(rootView, id);
      if (kpiEntries == null) {
        break missingId;
      }

      id = R.id.kpi_exits;
      TextView kpiExits = ViewBindings.findChildViewById(rootView, id);
      if (kpiExits == null) {
        break missingId;
      }

      id = R.id.kpi_fastag;
      TextView kpiFastag = ViewBindings.findChildViewById(rootView, id);
      if (kpiFastag == null) {
        break missingId;
      }

      id = R.id.kpi_other;
      TextView kpiOther = ViewBindings.findChildViewById(rootView, id);
      if (kpiOther == null) {
        break missingId;
      }

      id = R.id.kpi_parked;
      TextView kpiParked = ViewBindings.findChildViewById(rootView, id);
      if (kpiParked == null) {
        break missingId;
      }

      id = R.id.kpi_pending;
      TextView kpiPending = ViewBindings.findChildViewById(rootView, id);
      if (kpiPending == null) {
        break missingId;
      }

      id = R.id.kpi_title;
      TextView kpiTitle = ViewBindings.findChildViewById(rootView, id);
      if (kpiTitle == null) {
        break missingId;
      }

      id = R.id.kpi_total;
      TextView kpiTotal = ViewBindings.findChildViewById(rootView, id);
      if (kpiTotal == null) {
        break missingId;
      }

      id = R.id.kpi_upi;
      TextView kpiUpi = ViewBindings.findChildViewById(rootView, id);
      if (kpiUpi == null) {
        break missingId;
      }

      id = R.id.payment_fastag_label;
      TextView paymentFastagLabel = ViewBindings.findChildViewById(rootView, id);
      if (paymentFastagLabel == null) {
        break missingId;
      }

      // Many arguments are TextView, so swapping two of them would still compile and silently bind
      // the wrong view. The order must match the constructor's parameter list exactly.
      return new ParkingSummaryBinding((LinearLayout) rootView, dashboardCash, dashboardCounts,
          dashboardError, dashboardFastag, dashboardRefresh, dashboardScope, dashboardStatus,
          dashboardSummary, dashboardUpi, kpiCash, kpiEntries, kpiExits, kpiFastag, kpiOther,
          kpiParked, kpiPending, kpiTitle, kpiTotal, kpiUpi, paymentFastagLabel);
    }
    // Runs only after a break. The numeric id becomes its full resource name, for example one
    // ending in id/kpi_pending, so the exception shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
