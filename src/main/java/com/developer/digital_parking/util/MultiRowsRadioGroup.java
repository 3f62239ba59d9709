/*
 * A plain RadioGroup links only its direct RadioButton children, but this group also walks nested
 * rows. Each button under a newly added child gets the shared listener, and an id if it has none.
 * Checking any button calls check, which unchecks every other button found recursively and then
 * checks the target. The updating flag absorbs the re-entrant listener calls that those setChecked
 * calls trigger.
 */
package com.developer.digital_parking.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons may sit in nested rows: one button is checked across all rows,
 * and check(id) reaches the nested buttons too.
 */
public class MultiRowsRadioGroup extends RadioGroup {
    private boolean updating;

    /**
     * Unchecks, and changes caused by check itself, are ignored; otherwise setChecked inside check
     * would call check again.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = (button, checked) -> {
        if (!checked || updating) return;
        check(button.getId());
    };

    public MultiRowsRadioGroup(Context context) {
        super(context);
        watchHierarchy();
    }

    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchHierarchy();
    }

    private void watchHierarchy() {
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // This fires only for direct children, and attach walks the child's subtree once
                // at that moment. A button added later inside a nested row gets no listener.
                attach(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            // Every button needs an id, because check and uncheckAllBut find buttons by id.
            if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) attach(group.getChildAt(i));
        }
    }

    @Override
    public void check(int id) {
        if (updating) return;
        updating = true;
        // finally resets the flag even if a listener throws, so the group cannot stay locked
        // against further checks.
        try {
            uncheckAllBut(this, id);
            // NO_ID clears the whole group: no button matches it in uncheckAllBut, and no button
            // is checked afterwards.
            View button = id == View.NO_ID ? null : findViewById(id);
            if (button instanceof RadioButton) ((RadioButton) button).setChecked(true);
        } finally {
            updating = false;
        }
    }

    private static void uncheckAllBut(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() != id) ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckAllBut((ViewGroup) child, id);
            }
        }
    }
}
