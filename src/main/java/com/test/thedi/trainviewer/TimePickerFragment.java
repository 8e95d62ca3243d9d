/*
 * Serves as the 24-hour time dialog for the station form and writes the picked time back into that
 * form through csa.
 */
package com.test.thedi.trainviewer;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Opens at the current time and puts the chosen time in the form's time field as HHmm.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * The form whose time field receives the choice; onTimeSet reads the field from it, so it must
     * be set first.
     */
    public ChooseStationActivity csa;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        EditText timeEditText = csa.findViewById(R.id.time_edittext);
        // Zero-padding keeps four digits: 9:05 becomes 0905.
        timeEditText.setText(String.format("%02d%02d", hourOfDay, minute));
    }
}
