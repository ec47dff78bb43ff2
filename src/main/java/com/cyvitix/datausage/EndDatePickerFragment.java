/*
 * Shows a date picker that sets the end date of the plan being set up, for the network named in
 * PlansetupActivity.network, and saves it only when it falls after that plan's stored start date.
 * When the dialog closes, the dismissal is passed on to the host activity if it listens for it.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EndDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Returns d2 minus d1 in milliseconds, parsing both in the device's default time zone. If
     * either string fails to parse, the stack trace is printed and 0 is returned, because diff is
     * assigned only after both parses succeed.
     */
    public long elapsedMillis(String d1, String d2) {
        long diff = 0;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            Date d = format.parse(d1);
            diff = format.parse(d2).getTime() - d.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffInDays = diff / (60 * 60 * 1000 * 24);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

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
        // Any network value other than "Mobile", compared ignoring case, is stored under the Wi-Fi
        // keys.
        if (PlansetupActivity.network.equalsIgnoreCase("Mobile")) {
            // The start comes from the stored start keys, with the hour and minute fixed at 0. The
            // picked end is also set to midnight, so the comparison is by calendar day.
            String startDate = String.valueOf(planPrefs.getInt(getActivity().getString(R.string.mstartmonth), 0) + 1) + "/" + String.valueOf(planPrefs.getInt(getActivity().getString(R.string.mstartday), 0)) + "/" + String.valueOf(planPrefs.getInt(getActivity().getString(R.string.mstartyear), 0)) + " " + String.valueOf(0) + ":" + String.valueOf(0) + ":00";
            String endDate = String.valueOf(month + 1) + "/" + String.valueOf(day) + "/" + String.valueOf(year) + " " + String.valueOf(0) + ":" + String.valueOf(0) + ":00";
            // The check is strictly greater than zero, so the pick is dropped when the end falls
            // on the start day or earlier, or when a parse fails. In those cases the stored end
            // keeps its previous values, which StartDatePickerFragment sets to zero.
            if (elapsedMillis(startDate, endDate) > 0) {
                editor.putInt(getActivity().getString(R.string.mendyear), year);
                // The zero-based month from the picker is stored unchanged; DataPlanFragment adds
                // one when it builds date strings.
                editor.putInt(getActivity().getString(R.string.mendmonth), month);
                editor.putInt(getActivity().getString(R.string.mendday), day);
                editor.commit();
            }
        } else {
            String startDate = String.valueOf(planPrefs.getInt(getActivity().getString(R.string.wstartmonth), 0) + 1) + "/" + String.valueOf(planPrefs.getInt(getActivity().getString(R.string.wstartday), 0)) + "/" + String.valueOf(planPrefs.getInt(getActivity().getString(R.string.wstartyear), 0)) + " " + String.valueOf(0) + ":" + String.valueOf(0) + ":00";
            String endDate = String.valueOf(month + 1) + "/" + String.valueOf(day) + "/" + String.valueOf(year) + " " + String.valueOf(0) + ":" + String.valueOf(0) + ":00";
            if (elapsedMillis(startDate, endDate) > 0) {
                editor.putInt(getActivity().getString(R.string.wendyear), year);
                editor.putInt(getActivity().getString(R.string.wendmonth), month);
                editor.putInt(getActivity().getString(R.string.wendday), day);
                editor.commit();
            }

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
