/*
 * Collects a departure station, time, date and a "continues to" station, then opens MainActivity
 * with those four values as string extras. Fields are pre-filled from the launching intent's
 * extras under the same keys the search button writes. The time and date fields open picker
 * dialogs when they gain focus, and each picker is handed this activity before it is shown.
 */
package com.test.thedi.trainviewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ChooseStationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_station);
        final Intent intent = getIntent();
        getSupportActionBar().setTitle("Choose station");
        Button searchButton = findViewById(R.id.search_button);
        final EditText locationEditText = findViewById(R.id.location_edittext);
        final EditText timeEditText = findViewById(R.id.time_edittext);
        final EditText dateEditText = findViewById(R.id.date_edittext);
        final EditText continueToEditText = findViewById(R.id.continues_to_edittext);
        // Any extra that is absent leaves its field as the layout set it, so a first launch with
        // no extras shows the layout's default form.
        String locationDefault = intent.getStringExtra("LOCATION");
        String timeDefault = intent.getStringExtra("TIME");
        String dateDefault = intent.getStringExtra("DATE");
        String continuesToDefault = intent.getStringExtra("CONTINUE_TO");
        if (locationDefault != null) locationEditText.setText(locationDefault);
        if (timeDefault != null) timeEditText.setText(timeDefault);
        if (dateDefault != null) dateEditText.setText(dateDefault);
        if (continuesToDefault != null) continueToEditText.setText(continuesToDefault);
        // Fields are read only when the button is pressed, so any edits made since onCreate are
        // sent, and an empty field is sent as an empty string.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String locationEntered = locationEditText.getText().toString();
                String timeEntered = timeEditText.getText().toString();
                String dateEntered = dateEditText.getText().toString();
                String continueToEntered = continueToEditText.getText().toString();
                if (locationEntered != null) {
                    // Each press starts a new MainActivity, and this screen stays on the back
                    // stack beneath it.
                    Intent nextApp = new Intent(getApplicationContext(), MainActivity.class);
                    nextApp.putExtra("LOCATION", locationEntered);
                    nextApp.putExtra("TIME", timeEntered);
                    nextApp.putExtra("DATE", dateEntered);
                    nextApp.putExtra("CONTINUE_TO", continueToEntered);
                    startActivity(nextApp);
                }
            }
        };
        searchButton.setOnClickListener(listener);
        // The picker opens only when focus arrives, so tapping a field that already has focus does
        // not reopen it.
        timeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) showTimePickerDialog(view);
            }
        });
        dateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) showDatePickerDialog(view);
            }
        });
    }

    public void showTimePickerDialog(View v) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // The activity is set on the fragment before show, so the fragment already holds it when
        // its dialog is built.
        timePickerFragment.csa = this;
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");
    }

    public void showDatePickerDialog(View v) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.csa = this;
        // The "datePicker" tag names this fragment in the support fragment manager.
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }
}
