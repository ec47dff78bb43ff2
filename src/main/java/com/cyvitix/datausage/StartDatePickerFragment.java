/*
 * Shows a date picker for the start date of the plan being set up. On a pick, it stores the date
 * under the mobile or Wi-Fi keys chosen by PlansetupActivity.network. Each pick also clears that
 * network's plan-set flag and zeroes its end date, so the end has to be picked again afterwards
 * with EndDatePickerFragment, which checks it against this start.
 */
package com.cyvitix.datausage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class StartDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the date picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        SharedPreferences planPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = planPrefs.edit();
        // Any network value other than "Mobile", compared ignoring case, writes the Wi-Fi keys.
        if (PlansetupActivity.network.equalsIgnoreCase("Mobile")) {
            editor.putInt(getActivity().getString(R.string.mstartyear), year);
            editor.putInt(getActivity().getString(R.string.mstartmonth), month);
            editor.putInt(getActivity().getString(R.string.mstartday), day);
            // A false flag makes DataPlanFragment show the setup card for this network until the
            // flag is set to true again.
            editor.putBoolean(getActivity().getString(R.string.mobileplanset), false);

            // Zeroing the end date discards any earlier end, so the end must be picked again after
            // the new start.
            editor.putInt(getActivity().getString(R.string.mendyear), 0);
            editor.putInt(getActivity().getString(R.string.mendmonth), 0);
            editor.putInt(getActivity().getString(R.string.mendday), 0);
            editor.commit();
        } else {
            editor.putInt(getActivity().getString(R.string.wstartyear), year);
            editor.putInt(getActivity().getString(R.string.wstartmonth), month);
            editor.putInt(getActivity().getString(R.string.wstartday), day);
            editor.putBoolean(getActivity().getString(R.string.wifiplanset), false);

            // The Wi-Fi end date is reset in the same way as the mobile one.
            editor.putInt(getActivity().getString(R.string.wendyear), 0);
            editor.putInt(getActivity().getString(R.string.wendmonth), 0);
            editor.putInt(getActivity().getString(R.string.wendday), 0);
            editor.commit();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

}
