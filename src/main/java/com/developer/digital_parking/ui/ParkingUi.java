/*
 * Builds simple screens entirely in code, with no layout files. page replaces the activity's
 * content with a ScrollView holding a padded column and returns that column. card and button
 * create styled children, attach them to the given parent with an 8 dp top margin, and return them
 * for filling or later changes. dp converts every size by display density, and parking resolves
 * the current parking name from the signed-in user or the stored config.
 */
package com.developer.digital_parking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.PrefManager;

/**
 * Builds the plain screens made in code: a scrolling page with a title, text rows, cards and
 * buttons. card and button add themselves to the given parent; text and column do not.
 */
public final class ParkingUi {
    /** The brand primary colour (colorPrimary). */
    public static final int PRIMARY = 0xFF1565C0;
    /**
     * The grey used for text rows that are not bold.
     */
    private static final int SECONDARY_TEXT = 0xFF5F6368;

    private ParkingUi() {
    }

    /**
     * Sets the activity's content to a scrolling page with the title and, when not empty, the
     * subtitle, and returns the column that the screen's content goes into.
     */
    public static LinearLayout page(Activity activity, String title, String subtitle) {
        ScrollView scroll = new ScrollView(activity);
        // fillViewport stretches the column to at least the screen height when the content is
        // shorter.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF4F6F8);
        LinearLayout page = column(activity);
        int pad = dp(activity, 16);
        page.setPadding(pad, pad, pad, pad);
        // The column wraps its height, so the ScrollView can scroll once the content is taller
        // than the screen.
        scroll.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView heading = text(activity, title, 22, true);
        heading.setTextColor(PRIMARY);
        page.addView(heading);
        // A null or empty subtitle adds no row.
        if (subtitle != null && !subtitle.isEmpty()) page.addView(text(activity, subtitle, 13, false));
        // The activity title is set to the same text as the heading.
        activity.setTitle(title);
        activity.setContentView(scroll);
        return page;
    }

    /** A detached text row; bold rows are dark, others grey. */
    public static TextView text(Context context, String value, int sizeSp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        // The one-argument setTextSize takes scaled sp units.
        view.setTextSize(sizeSp);
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setTextColor(bold ? 0xFF1A1C1E : SECONDARY_TEXT);
        int pad = dp(context, 4);
        // Only vertical padding, 4 dp each side; horizontal spacing comes from the parent column.
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    /** A white rounded card added to parent; a tinted card has a light primary background. */
    public static LinearLayout card(Context context, LinearLayout parent, boolean tinted) {
        LinearLayout card = column(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tinted ? 0xFFE3EDF9 : Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        // A 1 dp light grey border around the rounded background.
        background.setStroke(dp(context, 1), 0xFFDADCE0);
        card.setBackground(background);
        int pad = dp(context, 12);
        card.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, 8);
        // Already attached here, so adding the returned card to another parent would throw
        // IllegalStateException.
        parent.addView(card, params);
        return card;
    }

    /**
     * A full-width button added to parent that runs onClick when tapped. Primary buttons are
     * filled with the primary colour; secondary ones are outlined.
     */
    public static Button button(Context context, LinearLayout parent, String label, boolean secondary, Runnable onClick) {
        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(14);
        // Disabled, a button is grey: grey text, and a grey fill or outline.
        int[][] states = {{-android.R.attr.state_enabled}, {}};
        int grey = 0xFF757575, lightGrey = 0xFFE0E0E0;
        // Enabled text is the primary colour on secondary (outlined) buttons and white on primary
        // (filled) ones.
        button.setTextColor(new ColorStateList(states, new int[]{grey, secondary ? PRIMARY : Color.WHITE}));
        GradientDrawable background = new GradientDrawable();
        // Secondary buttons are filled white in both states; primary buttons are light grey when
        // disabled and primary when enabled.
        background.setColor(new ColorStateList(states, new int[]{secondary ? Color.WHITE : lightGrey, secondary ? Color.WHITE : PRIMARY}));
        background.setCornerRadius(dp(context, 8));
        // The outline is light grey when disabled and primary when enabled, for both kinds.
        background.setStroke(dp(context, 1), new ColorStateList(states, new int[]{lightGrey, PRIMARY}));
        button.setBackground(background);
        button.setMinHeight(dp(context, 44));
        // onClick takes no argument, so the tapped view is not passed on.
        button.setOnClickListener(view -> onClick.run());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, 8);
        parent.addView(button, params);
        return button;
    }

    /** A detached vertical column. */
    public static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /** dp to whole pixels, e.g. 8 dp is 16 px at density 2.0. */
    public static int dp(Context context, int dp) {
        // Math.round, so 1 dp at density 1.5 gives 2 px rather than 1.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The signed-in parking's name: the vendor's parking name, else the stored one; "NA" counts
     * as absent, and then the result is "".
     */
    public static String parking() {
        LoginModel.ResponseBean.ResultBean user = PrefManager.getUser();
        // A missing user or missing vendor details gives null, which falls back to the stored
        // name.
        String name = user == null || user.getVendor_details() == null ? null : user.getVendor_details().getParking_name();
        // A blank name, or "NA" in any case once trimmed, also falls back to the stored name.
        if (name == null || name.trim().isEmpty() || name.trim().equalsIgnoreCase("NA"))
            name = Config.getParkingName(MyApplication.getInstance());
        // The stored name is trimmed as well; for example, " Lot A " gives "Lot A", and a null or
        // "na" stored name gives "".
        return name == null || name.trim().equalsIgnoreCase("NA") ? "" : name.trim();
    }
}
