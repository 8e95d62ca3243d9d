package com.test.thedi.trainviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric from the manifest's launcher activity, with the settings
 * train_api and tube_api set to -Dapi, types -Dlocation, -Dtime, -Ddate and -Dto into the form,
 * presses Search and prints each row of the board; with -Dtap=N it taps row N and prints that
 * service's stops. Not a test: its name keeps it out of the default test run (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("api") != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("train_api", System.getProperty("api"))
                    .putString("tube_api", System.getProperty("api")).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity form = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + form.getTitle());
        type(form, R.id.location_edittext, "location");
        type(form, R.id.time_edittext, "time");
        type(form, R.id.date_edittext, "date");
        type(form, R.id.continues_to_edittext, "to");
        form.findViewById(R.id.search_button).performClick();
        MainActivity board = print(shadowOf(form).getNextStartedActivity());
        if (System.getProperty("tap") != null) {
            recyclerView(board).getChildAt(Integer.parseInt(System.getProperty("tap"))).performClick();
            print(shadowOf(board).getNextStartedActivity());
        }
    }

    private static void type(Activity form, int id, String property) {
        EditText field = form.findViewById(id);
        field.setText(System.getProperty(property, ""));
        System.out.println(field.getHint() + ": " + field.getText());
    }

    private static RecyclerView recyclerView(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    private static MainActivity print(Intent intent) throws InterruptedException {
        System.out.println("== " + intent.getExtras());
        MainActivity main = MainActivityTest.start(intent);
        for (int i = 0; i < recyclerView(main).getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts((ViewGroup) recyclerView(main).getChildAt(i), row);
            System.out.println(i + ":" + row);
        }
        return main;
    }

    // the shown, non-empty texts of a row, in layout order
    private static void texts(ViewGroup group, StringBuilder row) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ViewGroup) texts((ViewGroup) child, row);
            if (child instanceof TextView && ((TextView) child).getText().length() > 0) row.append(" | ").append(((TextView) child).getText());
        }
    }
}
