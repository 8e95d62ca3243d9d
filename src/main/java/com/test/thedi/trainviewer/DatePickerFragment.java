/*
 * Serves as the date dialog for the station form and writes the picked day back into that form
 * through csa.
 */
package com.test.thedi.trainviewer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Opens at today's date and puts the chosen date in the form's date field as yyyy/MM/dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * The form whose date field receives the choice; onDateSet reads the field from it, so it must
     * be set first.
     */
    public ChooseStationActivity csa;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Calendar counts months from 0 like the dialog, so today's month passes through
        // unchanged.
        return new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        EditText dateEditText = csa.findViewById(R.id.date_edittext);
        // month counts from 0
        dateEditText.setText(String.format("%04d/%02d/%02d", year, month + 1, dayOfMonth));
    }
}
