/*
 * Exercises AddCompanyActivity under Robolectric and reads back what it saved through
 * SpHelper.getCompany. One test takes a company through validation, adding, picking, editing and
 * deleting, and checks the form, the list rows and the toolbar delete item at each step. The other
 * checks that a custom range picked in a zone west of UTC is stored from the first day's 00:00 to
 * the last day's 23:59. pickRange is public and static so MonthlyPassScreenTest can drive the same
 * date picker. Clicks are followed by main-looper idles so the posted list and menu updates have
 * run.
 */
package com.developer.digital_parking.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.digital_parking.R;
import com.developer.digital_parking.util.SpHelper;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

/** Companies and events: add, pick, edit and delete through AddCompanyActivity. */
@RunWith(RobolectricTestRunner.class)
public class CompanyScreenTest {

    @Test
    public void addPickEditAndDeleteACompany() {
        AddCompanyActivity screen = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.et_company_name);
        EditText contact = screen.findViewById(R.id.et_mobile);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);

        name.setText("Acme");
        contact.setText("98765 43210");
        screen.findViewById(R.id.btn_thirty_day).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue("a contact with a space is refused", SpHelper.getCompany(screen).isEmpty());

        // With a number that has no space the same form saves; the 30-day button gives the MONTH
        // pass type.
        contact.setText("9876543210");
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        List<CompanyEvent> saved = SpHelper.getCompany(screen);
        assertEquals(1, saved.size());
        CompanyEvent acme = saved.get(0);
        assertEquals("Acme", acme.getName());
        assertEquals("9876543210", acme.getContact());
        assertEquals(AddCompanyActivity.PassType.MONTH, acme.getType());
        // A successful save clears the form, and the delete item stays hidden until a row is
        // picked.
        assertEquals("", name.getText().toString());
        assertEquals(1, list.getChildCount());
        assertEquals("Acme", ((TextView) list.getChildAt(0).findViewById(R.id.company_name)).getText().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.delete).isVisible());

        // Picking the row fills the form and offers cancel and delete.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("Acme", name.getText().toString());
        assertEquals("9876543210", contact.getText().toString());
        assertEquals("Update Details", ((TextView) screen.findViewById(R.id.btn_submit)).getText().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.delete).isVisible());

        // An edit replaces the entry and keeps its id.
        contact.setText("9123456789");
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        saved = SpHelper.getCompany(screen);
        assertEquals(1, saved.size());
        assertEquals(acme.getId(), saved.get(0).getId());
        assertEquals("9123456789", saved.get(0).getContact());
        assertEquals(acme.getToTime(), saved.get(0).getToTime());

        // Deleting needs a picked row and a confirmed dialog; the positive button empties the
        // store and the list and hides delete again.
        list.getChildAt(0).performClick();
        idle();
        toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SpHelper.getCompany(screen).isEmpty());
        assertEquals(0, list.getChildCount());
        assertFalse(toolbar.getMenu().findItem(R.id.delete).isVisible());
    }

    @Test
    public void aCustomRangeRunsFromTheFirstDaysStartToTheLastDaysEnd() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            AddCompanyActivity screen = Robolectric.buildActivity(AddCompanyActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.et_company_name)).setText("Expo");
            screen.findViewById(R.id.btn_custom).performClick();
            idle();
            pickRange(screen.getSupportFragmentManager(), "2031-01-10", "2031-01-12");
            screen.findViewById(R.id.btn_submit).performClick();
            CompanyEvent saved = SpHelper.getCompany(screen).get(0);
            assertEquals("2031-01-10 00:00", saved.getFromTime());
            assertEquals("2031-01-12 23:59", saved.getToTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Confirms a range in the open date range picker, which gives each chosen day as its UTC midnight. */
    public static void pickRange(FragmentManager fragments, String first, String last) {
        // Acts on every MaterialDatePicker the manager holds; with none open it does nothing, and
        // the mistake only shows in a later assertion.
        for (Fragment fragment : fragments.getFragments()) {
            if (!(fragment instanceof MaterialDatePicker)) continue;
            // dateSelector is a private field of the picker and is read by reflection. The two
            // select calls give the range start and then its end, in that order.
            DateSelector<?> range = ReflectionHelpers.getField(fragment, "dateSelector");
            range.select(LocalDate.parse(first).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
            range.select(LocalDate.parse(last).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
            // Confirming through the picker's own button passes the selection to its listeners,
            // and the idle lets the screen's handling run.
            fragment.requireView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
