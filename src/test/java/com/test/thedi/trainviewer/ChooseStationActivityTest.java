/*
 * Robolectric tests for the station form. A search click must start MainActivity carrying
 * LOCATION, TIME, DATE and CONTINUE_TO, with untouched fields sent as empty strings. Focusing the
 * time or date field must open a picker whose confirmed choice lands in the field in the form's
 * own format.
 */
package com.test.thedi.trainviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseStationActivityTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh form.
     */
    private final ChooseStationActivity activity = Robolectric.setupActivity(ChooseStationActivity.class);

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void searchStartsMainActivityWithTheFourExtras() {
        field(R.id.location_edittext).setText("KGX");
        field(R.id.continues_to_edittext).setText("YRK");
        activity.findViewById(R.id.search_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("KGX", started.getStringExtra("LOCATION"));
        assertEquals("", started.getStringExtra("TIME"));
        assertEquals("", started.getStringExtra("DATE"));
        assertEquals("YRK", started.getStringExtra("CONTINUE_TO"));
    }

    @Test
    public void chosenTimeLandsInTheTimeFieldAsHHmm() {
        field(R.id.time_edittext).requestFocus();
        // Runs queued main-thread work before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(9, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0905", field(R.id.time_edittext).getText().toString());
    }

    @Test
    public void chosenDateLandsInTheDateFieldAsYearMonthDay() {
        field(R.id.date_edittext).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December in the dialog's zero-based count, so the field must read 12.
        dialog.updateDate(2026, 11, 18);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026/12/18", field(R.id.date_edittext).getText().toString());
    }
}
