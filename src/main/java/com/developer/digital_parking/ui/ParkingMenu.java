/*
 * Builds an accordion menu inside a given vertical LinearLayout. Each addGroup call inflates a
 * bold, clickable heading and adds an indented content layout below it. It returns that content
 * layout for the caller to fill with items. All groups share one list, so tapping a heading
 * expands that group and collapses every other group, or collapses everything if its content was
 * already showing. Group.setExpanded keeps content visibility, arrow rotation and the spoken
 * description in step.
 */
package com.developer.digital_parking.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.developer.digital_parking.R;

import java.util.ArrayList;
import java.util.List;

public final class ParkingMenu {

    private final LinearLayout parent;
    private final List<Group> groups = new ArrayList<>();

    public ParkingMenu(LinearLayout parent) {
        this.parent = parent;
    }

    /**
     * The initial expanded flag is applied to this group alone, so several groups can start open
     * until the first heading tap.
     */
    public LinearLayout addGroup(String title, int iconRes, boolean expanded) {
        LinearLayout container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        View header = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drawer_menu, container, false);
        TextView label = header.findViewById(R.id.tv_label);
        label.setText(title);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        ImageView icon = header.findViewById(R.id.iv_icon);
        icon.setImageResource(iconRes);
        MenuIconStyle.apply(icon, iconRes);
        header.setClickable(true);
        header.setFocusable(true);
        ViewCompat.setAccessibilityHeading(header, true);

        LinearLayout content = new LinearLayout(parent.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 8dp to pixels: at density 2.0 this gives 16px of left and bottom padding.
        int indent = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        content.setPadding(indent, 0, 0, indent);

        container.addView(header);
        container.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Group group = new Group(title, header, content);
        groups.add(group);
        header.setOnClickListener(view -> {
            // The new state is read before the loop because the loop itself changes this content's
            // visibility.
            boolean show = content.getVisibility() != View.VISIBLE;
            for (Group item : groups) item.setExpanded(item == group && show);
        });
        group.setExpanded(expanded);
        return content;
    }

    private static final class Group {
        final String title;
        final View heading;
        final LinearLayout content;

        Group(String title, View heading, LinearLayout content) {
            this.title = title;
            this.heading = heading;
            this.content = content;
        }

        void setExpanded(boolean value) {
            content.setVisibility(value ? View.VISIBLE : View.GONE);
            // The heading layout must contain iv_arrow; it points sideways at 0° when collapsed
            // and turns 90° when expanded.
            heading.findViewById(R.id.iv_arrow).setRotation(value ? 90f : 0f);
            // Screen readers hear, for example, "Reports, collapsed. Tap to expand".
            heading.setContentDescription(title + (value
                    ? ", expanded. Tap to collapse"
                    : ", collapsed. Tap to expand"));
        }
    }
}
