/*
 * bind resolves every required view of the inflated layout once, in a fixed order. It either
 * returns a binding with every field set or throws naming the first id it could not find. The
 * inflate overloads only create the view tree and pass it to bind, so a tree inflated elsewhere
 * can go to bind directly. Fields are final and assigned only by the private constructor, so a
 * binding never changes after creation.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;
import com.developer.digital_parking.util.MultiRowsRadioGroup;
import com.developer.digital_parking.util.MyEditText;

/**
 * Holds typed references to the views declared in R.layout.fragment_fragment_vehicle_in. Views of
 * the included vehicle_in_fields and vehicle_in_payment layouts get no field here.
 */
public final class FragmentFragmentVehicleInBinding implements ViewBinding {
  /**
   * The CoordinatorLayout root returned by getRoot; it is the same object as
   * coordinatorLayoutMainTop.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each lookup result lands in a final public field with no setter, so rebinding means calling
   * bind again.
   */
  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final Button btnVehcleInPrint;

  @NonNull
  public final Button btnVehcleInQR;

  @NonNull
  public final Button buttonVehicleIn;

  @NonNull
  public final CheckBox cbAAdvancemountAsBaseFare;

  /**
   * Not a separate view: bind passes the root here, so a change made through one shows through the
   * other.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayoutMainTop;

  @NonNull
  public final LinearLayout inlineEntry;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ProgressBar layoutLoading;

  @NonNull
  public final LinearLayout layoutTakePhoto;

  @NonNull
  public final EditText mEditTextAdvanceAmt;

  @NonNull
  public final MyEditText mEditTextVehNumber;

  @NonNull
  public final FrameLayout placeholder;

  @NonNull
  public final RadioButton radioBus;

  @NonNull
  public final MultiRowsRadioGroup radioGroup;

  @NonNull
  public final RadioButton radioTractor;

  @NonNull
  public final RadioButton radioTruck;

  @NonNull
  public final RadioButton radiofour;

  @NonNull
  public final RadioButton radiothree;

  @NonNull
  public final RadioButton radiotwo;

  @NonNull
  public final RecyclerView rvVehicleType;

  @NonNull
  public final Spinner spinnerVehicle;

  @NonNull
  public final TextView txtBaseFareValue;

  /**
   * Private, so bind is the only way to build one, and no field can be null.
   */
  private FragmentFragmentVehicleInBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnSubmit,
      @NonNull Button btnVehcleInPrint,
      @NonNull Button btnVehcleInQR,
      @NonNull Button buttonVehicleIn,
      @NonNull CheckBox cbAAdvancemountAsBaseFare,
      @NonNull CoordinatorLayout coordinatorLayoutMainTop,
      @NonNull LinearLayout inlineEntry,
      @NonNull ImageView ivImage,
      @NonNull ProgressBar layoutLoading,
      @NonNull LinearLayout layoutTakePhoto,
      @NonNull EditText mEditTextAdvanceAmt,
      @NonNull MyEditText mEditTextVehNumber,
      @NonNull FrameLayout placeholder,
      @NonNull RadioButton radioBus,
      @NonNull MultiRowsRadioGroup radioGroup,
      @NonNull RadioButton radioTractor,
      @NonNull RadioButton radioTruck,
      @NonNull RadioButton radiofour,
      @NonNull RadioButton radiothree,
      @NonNull RadioButton radiotwo,
      @NonNull RecyclerView rvVehicleType,
      @NonNull Spinner spinnerVehicle,
      @NonNull TextView txtBaseFareValue) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.btnVehcleInPrint = btnVehcleInPrint;
    this.btnVehcleInQR = btnVehcleInQR;
    this.buttonVehicleIn = buttonVehicleIn;
    this.cbAAdvancemountAsBaseFare = cbAAdvancemountAsBaseFare;
    this.coordinatorLayoutMainTop = coordinatorLayoutMainTop;
    this.inlineEntry = inlineEntry;
    this.ivImage = ivImage;
    this.layoutLoading = layoutLoading;
    this.layoutTakePhoto = layoutTakePhoto;
    this.mEditTextAdvanceAmt = mEditTextAdvanceAmt;
    this.mEditTextVehNumber = mEditTextVehNumber;
    this.placeholder = placeholder;
    this.radioBus = radioBus;
    this.radioGroup = radioGroup;
    this.radioTractor = radioTractor;
    this.radioTruck = radioTruck;
    this.radiofour = radiofour;
    this.radiothree = radiothree;
    this.radiotwo = radiotwo;
    this.rvVehicleType = rvVehicleType;
    this.spinnerVehicle = spinnerVehicle;
    this.txtBaseFareValue = txtBaseFareValue;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFragmentVehicleInBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are generated for the root, so layout_* attributes on
    // the root tag are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFragmentVehicleInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; passing a parent still lets it supply LayoutParams for the
    // root's layout_* attributes.
    View root = inflater.inflate(R.layout.fragment_fragment_vehicle_in, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFragmentVehicleInBinding bind(@NonNull View rootView) {
    // Holds the id of the last lookup tried; after a break it names the missing view in the
    // message.
    int id;
    // A break from this labeled block skips the constructor and lands on the error path below.
    missingId: {
      id = R.id.btn_submit;
      // findChildViewById searches the root's descendants but never the root itself, which is why
      // the root is cast further down instead of looked up.
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btnVehcleInPrint;
      Button btnVehcleInPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnVehcleInPrint == null) {
        break missingId;
      }

      id = R.id.btnVehcleInQR;
      Button btnVehcleInQR = ViewBindings.findChildViewById(rootView, id);
      if (btnVehcleInQR == null) {
        break missingId;
      }

      id = R.id.buttonVehicleIn;
      Button buttonVehicleIn = ViewBindings.findChildViewById(rootView, id);
      if (buttonVehicleIn == null) {
        break missingId;
      }

      id = R.id.cbAAdvancemountAsBaseFare;
      CheckBox cbAAdvancemountAsBaseFare = ViewBindings.findChildViewById(rootView, id);
      if (cbAAdvancemountAsBaseFare == null) {
        break missingId;
      }

      // The root is this field itself, so it is cast rather than looked up.
      CoordinatorLayout coordinatorLayoutMainTop = (CoordinatorLayout) rootView;

      // id still holds R.id.cbAAdvancemountAsBaseFare during the cast above. The cast throws
      // ClassCastException if the root is not a CoordinatorLayout, and no break catches that.
      id = R.id.inline_entry;
      LinearLayout inlineEntry = ViewBindings.findChildViewById(rootView, id);
      if (inlineEntry == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      ProgressBar layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_take_photo;
      LinearLayout layoutTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutTakePhoto == null) {
        break missingId;
      }

      id = R.id.mEditTextAdvanceAmt;
      EditText mEditTextAdvanceAmt = ViewBindings.findChildViewById(rootView, id);
      if (mEditTextAdvanceAmt == null) {
        break missingId;
      }

      id = R.id.mEditTextVehNumber;
      // The result type comes from the variable: a view with this id that is not a MyEditText
      // throws ClassCastException instead of the missing-view error.
      MyEditText mEditTextVehNumber = ViewBindings.findChildViewById(rootView, id);
      if (mEditTextVehNumber == null) {
        break missingId;
      }

      id = R.id.placeholder;
      FrameLayout placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.radioBus;
      RadioButton radioBus = ViewBindings.findChildViewById(rootView, id);
      if (radioBus == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      // The same typed lookup for the custom MultiRowsRadioGroup; a view of any other class under
      // radioGroup fails with ClassCastException.
      MultiRowsRadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioTractor;
      RadioButton radioTractor = ViewBindings.findChildViewById(rootView, id);
      if (radioTractor == null) {
        break missingId;
      }

      id = R.id.radioTruck;
      RadioButton radioTruck = ViewBindings.findChildViewById(rootView, id);
      if (radioTruck == null) {
        break missingId;
      }

      id = R.id.radiofour;
      RadioButton radiofour = ViewBindings.findChildViewById(rootView, id);
      if (radiofour == null) {
        break missingId;
      }

      id = R.id.radiothree;
      RadioButton radiothree = ViewBindings.findChildViewById(rootView, id);
      if (radiothree == null) {
        break missingId;
      }

      id = R.id.radiotwo;
      RadioButton radiotwo = ViewBindings.findChildViewById(rootView, id);
      if (radiotwo == null) {
        break missingId;
      }

      id = R.id.rv_vehicle_type;
      // RecyclerView and Spinner are only found here; adapters and listeners are left to the
      // caller.
      RecyclerView rvVehicleType = ViewBindings.findChildViewById(rootView, id);
      if (rvVehicleType == null) {
        break missingId;
      }

      id = R.id.spinnerVehicle;
      Spinner spinnerVehicle = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVehicle == null) {
        break missingId;
      }

      id = R.id.txtBaseFareValue;
      TextView txtBaseFareValue = ViewBindings.findChildViewById(rootView, id);
      if (txtBaseFareValue == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded. The argument order must match the
      // constructor's parameter order, because several parameters share a type and a swap would
      // still compile.
      return new FragmentFragmentVehicleInBinding((CoordinatorLayout) rootView, btnSubmit, btnVehcleInPrint, btnVehcleInQR, buttonVehicleIn, cbAAdvancemountAsBaseFare, coordinatorLayoutMainTop, inlineEntry, ivImage, layoutLoading, layoutTakePhoto, mEditTextAdvanceAmt, mEditTextVehNumber, placeholder, radioBus, radioGroup, radioTractor, radioTruck, radiofour, radiothree, radiotwo, rvVehicleType, spinnerVehicle, txtBaseFareValue);
    }
    // Lookups run in field-name order, so this reports the first missing id in that order.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full package:id/name form, for example
    // com.developer.digital_parking:id/btn_submit. The failure is thrown as a
    // NullPointerException, not a resource error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
