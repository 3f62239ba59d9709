/*
 * bind turns an inflated toolbar_new tree into a binding holding its back button, scanner button,
 * title and the Toolbar itself, or throws naming the first id not found. The inflate overloads
 * just create the tree and call bind.
 */
package com.developer.digital_parking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.developer.digital_parking.R;

/**
 * Holds the views of R.layout.toolbar_new. Screens include that layout; an include with an id
 * (my_toolbar in activity_monthly_pass) replaces the root's own id, so the root is cast, never
 * looked up.
 */
public final class ToolbarNewBinding implements ViewBinding {
  /**
   * Same object as toolbar; both come from the one root passed to bind.
   */
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton ibScanner;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so bind is the only path that builds one, and every field is non-null.
   */
  private ToolbarNewBinding(@NonNull Toolbar rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton ibScanner, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.ibScanner = ibScanner;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    // The same Toolbar object that is exposed as toolbar.
    return rootView;
  }

  @NonNull
  public static ToolbarNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes are ignored because no parent supplies
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root stays the layout's own root; parent, when attachToParent is
    // true, must be non-null.
    View root = inflater.inflate(R.layout.toolbar_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarNewBinding bind(@NonNull View rootView) {
    // Lookups run in field-name order, so this reports the first missing id in that order.
    int id;
    missingId: {
      id = R.id.btn_back;
      // findChildViewById skips the root itself and searches only its descendants.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.ib_scanner;
      ImageButton ibScanner = ViewBindings.findChildViewById(rootView, id);
      if (ibScanner == null) {
        break missingId;
      }

      // toolbar is the root view itself: cast, not looked up, and id keeps its previous value.
      Toolbar toolbar = (Toolbar) rootView;

      // A root that is not a Toolbar makes the cast above throw ClassCastException, which bypasses
      // the missing-id path.
      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new ToolbarNewBinding((Toolbar) rootView, btnBack, ibScanner, toolbar, toolbarTitle);
    }
    // Only the btn_back, ib_scanner or toolbar_title ids can appear here, in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
