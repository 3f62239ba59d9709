/*
 * Wraps the activity_monthly_pass layout so callers reach its widgets through typed final fields
 * instead of repeated findViewById calls. Control always runs inflate, then bind, then the private
 * constructor: inflate builds the view tree, bind looks up every required child by id and stops at
 * the first that is absent, and the constructor only stores the references it is given. Once a
 * binding exists, its fields point at views inside one tree, so the binding should be used
 * together with that tree. The root must be a LinearLayout, and the toolbar child is bound through
 * a nested binding.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;
import com.developer.digital_parking.util.MyEditText;
import com.google.android.gms.ads.AdView;

/**
 * Immutable holder: every field is final and set once in the constructor, so a binding never
 * points at a different view later; to pick up a new tree, call inflate or bind again.
 */
public final class ActivityMonthlyPassBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the value getRoot returns; it is the same object as
   * mRelativeLayoutTop.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final Button btnAddCompany;

  @NonNull
  public final Button btnCustom;

  @NonNull
  public final Button btnGenerateQR;

  @NonNull
  public final Button btnOneDay;

  @NonNull
  public final Button btnSevenDay;

  @NonNull
  public final Button btnSubmitIn;

  @NonNull
  public final Button btnThirtyDay;

  @NonNull
  public final ImageView cashSelected;

  @NonNull
  public final MyEditText etCompanyName;

  @NonNull
  public final Button llCash;

  @NonNull
  public final Button llUpi;

  @NonNull
  public final Button mButtonMonthlyPass;

  @NonNull
  public final MyEditText mEditTextAmt;

  @NonNull
  public final MyEditText mEditTextMobile;

  @NonNull
  public final MyEditText mEditTextName;

  @NonNull
  public final MyEditText mEditTextVehNum;

  @NonNull
  public final AppCompatImageView mImgFromDt;

  @NonNull
  public final AppCompatImageView mImgToDt;

  /**
   * Not looked up by id like the other fields: bind fills it by casting the root itself, so it
   * always equals rootView.
   */
  @NonNull
  public final LinearLayout mRelativeLayoutTop;

  /**
   * A nested binding rather than a view, so the toolbar's own children are reached through its
   * fields, for example myToolbar.getRoot().
   */
  @NonNull
  public final ToolbarNewBinding myToolbar;

  @NonNull
  public final LinearLayout passActions;

  @NonNull
  public final TextView passAmountLabel;

  @NonNull
  public final LinearLayout passDetails;

  @NonNull
  public final Button passDetailsToggle;

  @NonNull
  public final RadioButton passFree;

  @NonNull
  public final RadioGroup passKind;

  @NonNull
  public final RadioButton passPaid;

  @NonNull
  public final Spinner passRate;

  @NonNull
  public final TextView passRateHint;

  @NonNull
  public final Button passRateRefresh;

  @NonNull
  public final LinearLayout paymentTypeLayout;

  @NonNull
  public final RecyclerView rvVehicleType;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final Spinner sprCompany;

  @NonNull
  public final TextView textViewWelcome;

  @NonNull
  public final TextView tvCash;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final ImageView upiSelected;

  /**
   * Private, so bind is the only way to create an instance; it makes no checks and relies on bind
   * having already rejected any missing view.
   */
  private ActivityMonthlyPassBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull Button btnAddCompany, @NonNull Button btnCustom, @NonNull Button btnGenerateQR,
      @NonNull Button btnOneDay, @NonNull Button btnSevenDay, @NonNull Button btnSubmitIn,
      @NonNull Button btnThirtyDay, @NonNull ImageView cashSelected,
      @NonNull MyEditText etCompanyName, @NonNull Button llCash, @NonNull Button llUpi,
      @NonNull Button mButtonMonthlyPass, @NonNull MyEditText mEditTextAmt,
      @NonNull MyEditText mEditTextMobile, @NonNull MyEditText mEditTextName,
      @NonNull MyEditText mEditTextVehNum, @NonNull AppCompatImageView mImgFromDt,
      @NonNull AppCompatImageView mImgToDt, @NonNull LinearLayout mRelativeLayoutTop,
      @NonNull ToolbarNewBinding myToolbar, @NonNull LinearLayout passActions,
      @NonNull TextView passAmountLabel, @NonNull LinearLayout passDetails,
      @NonNull Button passDetailsToggle, @NonNull RadioButton passFree, @NonNull RadioGroup passKind,
      @NonNull RadioButton passPaid, @NonNull Spinner passRate, @NonNull TextView passRateHint,
      @NonNull Button passRateRefresh, @NonNull LinearLayout paymentTypeLayout,
      @NonNull RecyclerView rvVehicleType, @NonNull Spinner spinner, @NonNull Spinner sprCompany,
      @NonNull TextView textViewWelcome, @NonNull TextView tvCash, @NonNull TextView tvEndDate,
      @NonNull TextView tvStartDate, @NonNull ImageView upiSelected) {
    this.rootView = rootView;
    this.adView = adView;
    this.btnAddCompany = btnAddCompany;
    this.btnCustom = btnCustom;
    this.btnGenerateQR = btnGenerateQR;
    this.btnOneDay = btnOneDay;
    this.btnSevenDay = btnSevenDay;
    this.btnSubmitIn = btnSubmitIn;
    this.btnThirtyDay = btnThirtyDay;
    this.cashSelected = cashSelected;
    this.etCompanyName = etCompanyName;
    this.llCash = llCash;
    this.llUpi = llUpi;
    this.mButtonMonthlyPass = mButtonMonthlyPass;
    this.mEditTextAmt = mEditTextAmt;
    this.mEditTextMobile = mEditTextMobile;
    this.mEditTextName = mEditTextName;
    this.mEditTextVehNum = mEditTextVehNum;
    this.mImgFromDt = mImgFromDt;
    this.mImgToDt = mImgToDt;
    this.mRelativeLayoutTop = mRelativeLayoutTop;
    this.myToolbar = myToolbar;
    this.passActions = passActions;
    this.passAmountLabel = passAmountLabel;
    this.passDetails = passDetails;
    this.passDetailsToggle = passDetailsToggle;
    this.passFree = passFree;
    this.passKind = passKind;
    this.passPaid = passPaid;
    this.passRate = passRate;
    this.passRateHint = passRateHint;
    this.passRateRefresh = passRateRefresh;
    this.paymentTypeLayout = paymentTypeLayout;
    this.rvVehicleType = rvVehicleType;
    this.spinner = spinner;
    this.sprCompany = sprCompany;
    this.textViewWelcome = textViewWelcome;
    this.tvCash = tvCash;
    this.tvEndDate = tvEndDate;
    this.tvStartDate = tvStartDate;
    this.upiSelected = upiSelected;
  }

  /**
   * Returns the whole tree, which a caller passes to setContentView or adds to a container;
   * without that step none of the views are shown.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes have nothing to resolve against; this suits
   * an activity that hands getRoot() to setContentView.
   */
  @NonNull
  public static ActivityMonthlyPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent with attachToParent true reaches parent.addView and throws NullPointerException,
   * so a parent is needed whenever attaching is asked for.
   */
  @NonNull
  public static ActivityMonthlyPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false even when attaching: the parent is still passed so its
    // LayoutParams apply, and attaching is done by hand below so that root stays the layout's own
    // root view.
    View root = inflater.inflate(R.layout.activity_monthly_pass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a lookup failure throws with the view already added to the
    // parent.
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order and returns a binding only if all of them exist;
   * a view whose type differs from the declared local fails with ClassCastException instead.
   * Example: if rv_vehicle_type is absent, every earlier lookup succeeds, id is set to
   * R.id.rv_vehicle_type, the break skips the return, and the exception names that id.
   */
  @NonNull
  public static ActivityMonthlyPassBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labelled block used as a goto: each break jumps past the return to the throw that follows
    // the block.
    missingId: {
      id = R.id.adView;
      // Searches the descendants of rootView for the id and returns null when none matches, which
      // the null check turns into a break.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.btn_add_company;
      Button btnAddCompany = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCompany == null) {
        break missingId;
      }

      id = R.id.btn_custom;
      Button btnCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnCustom == null) {
        break missingId;
      }

      id = R.id.btnGenerateQR;
      Button btnGenerateQR = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateQR == null) {
        break missingId;
      }

      id = R.id.btn_one_day;
      Button btnOneDay = ViewBindings.findChildViewById(rootView, id);
      if (btnOneDay == null) {
        break missingId;
      }

      id = R.id.btn_seven_day;
      Button btnSevenDay = ViewBindings.findChildViewById(rootView, id);
      if (btnSevenDay == null) {
        break missingId;
      }

      id = R.id.btn_submit_in;
      Button btnSubmitIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitIn == null) {
        break missingId;
      }

      id = R.id.btn_thirty_day;
      Button btnThirtyDay = ViewBindings.findChildViewById(rootView, id);
      if (btnThirtyDay == null) {
        break missingId;
      }

      id = R.id.cash_selected;
      ImageView cashSelected = ViewBindings.findChildViewById(rootView, id);
      if (cashSelected == null) {
        break missingId;
      }

      id = R.id.et_company_name;
      MyEditText etCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (etCompanyName == null) {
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

      id = R.id.mButtonMonthlyPass;
      Button mButtonMonthlyPass = ViewBindings.findChildViewById(rootView, id);
      if (mButtonMonthlyPass == null) {
        break missingId;
      }

      id = R.id.mEditTextAmt;
      MyEditText mEditTextAmt = ViewBindings.findChildViewById(rootView, id);
      if (mEditTextAmt == null) {
        break missingId;
      }

      id = R.id.mEditTextMobile;
      MyEditText mEditTextMobile = ViewBindings.findChildViewById(rootView, id);
      if (mEditTextMobile == null) {
        break missingId;
      }

      id = R.id.mEditTextName;
      MyEditText mEditTextName = ViewBindings.findChildViewById(rootView, id);
      if (mEditTextName == null) {
        break missingId;
      }

      id = R.id.mEditTextVehNum;
      MyEditText mEditTextVehNum = ViewBindings.findChildViewById(rootView, id);
      if (mEditTextVehNum == null) {
        break missingId;
      }

      id = R.id.mImgFromDt;
      AppCompatImageView mImgFromDt = ViewBindings.findChildViewById(rootView, id);
      if (mImgFromDt == null) {
        break missingId;
      }

      id = R.id.mImgToDt;
      AppCompatImageView mImgToDt = ViewBindings.findChildViewById(rootView, id);
      if (mImgToDt == null) {
        break missingId;
      }

      // The root needs no lookup, but a root that is not a LinearLayout throws ClassCastException
      // here.
      LinearLayout mRelativeLayoutTop = (LinearLayout) rootView;

      id = R.id.my_toolbar;
      View myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }
      // Binds the toolbar's subtree separately; ToolbarNewBinding.bind does its own checks on that
      // subtree.
      ToolbarNewBinding binding_myToolbar = ToolbarNewBinding.bind(myToolbar);

      id = R.id.pass_actions;
      LinearLayout passActions = ViewBindings.findChildViewById(rootView, id);
      if (passActions == null) {
        break missingId;
      }

      id = R.id.pass_amount_label;
      TextView passAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (passAmountLabel == null) {
        break missingId;
      }

      id = R.id.pass_details;
      LinearLayout passDetails = ViewBindings.findChildViewById(rootView, id);
      if (passDetails == null) {
        break missingId;
      }

      id = R.id.pass_details_toggle;
      Button passDetailsToggle = ViewBindings.findChildViewById(rootView, id);
      if (passDetailsToggle == null) {
        break missingId;
      }

      id = R.id.pass_free;
      RadioButton passFree = ViewBindings.findChildViewById(rootView, id);
      if (passFree == null) {
        break missingId;
      }

      id = R.id.pass_kind;
      RadioGroup passKind = ViewBindings.findChildViewById(rootView, id);
      if (passKind == null) {
        break missingId;
      }

      id = R.id.pass_paid;
      RadioButton passPaid = ViewBindings.findChildViewById(rootView, id);
      if (passPaid == null) {
        break missingId;
      }

      id = R.id.pass_rate;
      Spinner passRate = ViewBindings.findChildViewById(rootView, id);
      if (passRate == null) {
        break missingId;
      }

      id = R.id.pass_rate_hint;
      TextView passRateHint = ViewBindings.findChildViewById(rootView, id);
      if (passRateHint == null) {
        break missingId;
      }

      id = R.id.pass_rate_refresh;
      Button passRateRefresh = ViewBindings.findChildViewById(rootView, id);
      if (passRateRefresh == null) {
        break missingId;
      }

      id = R.id.payment_type_layout;
      LinearLayout paymentTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeLayout == null) {
        break missingId;
      }

      id = R.id.rv_vehicle_type;
      RecyclerView rvVehicleType = ViewBindings.findChildViewById(rootView, id);
      if (rvVehicleType == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spr_company;
      Spinner sprCompany = ViewBindings.findChildViewById(rootView, id);
      if (sprCompany == null) {
        break missingId;
      }

      id = R.id.textViewWelcome;
      TextView textViewWelcome = ViewBindings.findChildViewById(rootView, id);
      if (textViewWelcome == null) {
        break missingId;
      }

      id = R.id.tv_cash;
      TextView tvCash = ViewBindings.findChildViewById(rootView, id);
      if (tvCash == null) {
        break missingId;
      }

      id = R.id.tvEndDate;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tvStartDate;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.upi_selected;
      ImageView upiSelected = ViewBindings.findChildViewById(rootView, id);
      if (upiSelected == null) {
        break missingId;
      }

      // Reached only when no lookup has broken out, so no constructor argument is null; the
      // arguments must keep the constructor's parameter order because several adjacent ones share
      // a type.
      return new ActivityMonthlyPassBinding((LinearLayout) rootView, adView, btnAddCompany,
          btnCustom, btnGenerateQR, btnOneDay, btnSevenDay, btnSubmitIn, btnThirtyDay,
          cashSelected, etCompanyName, llCash, llUpi, mButtonMonthlyPass, mEditTextAmt,
          mEditTextMobile, mEditTextName, mEditTextVehNum, mImgFromDt, mImgToDt,
          mRelativeLayoutTop, binding_myToolbar, passActions, passAmountLabel, passDetails,
          passDetailsToggle, passFree, passKind, passPaid, passRate, passRateHint, passRateRefresh,
          paymentTypeLayout, rvVehicleType, spinner, sprCompany, textViewWelcome, tvCash, tvEndDate,
          tvStartDate, upiSelected);
    }
    // Turns the numeric id into its resource name, so the message shows a readable name rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown rather than a null return, so callers of bind or inflate
    // never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
