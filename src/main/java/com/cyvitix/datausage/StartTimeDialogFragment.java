/*
 * Lets the user pick a start time in a 24-hour picker that opens at the current time, then saves
 * the hour and minute to the preferences file named by the dataplanpreference string. The static
 * network field of PlansetupActivity, read when the time is set, chooses which key pair is
 * written, and the dismissal is passed on to the hosting activity.
 */
package com.cyvitix.datausage;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class StartTimeDialogFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Create a new instance of TimePickerDialog in 24-hour view and return it
		return new TimePickerDialog(getActivity(), this, hour, minute,
				true);
	}
	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		final Activity activity = getActivity();
		if (activity instanceof DialogInterface.OnDismissListener) {
			((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		SharedPreferences prefr = getActivity().getSharedPreferences(getActivity().getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefr.edit();
		// Both Mobile and Mobileedit, in any letter case, write the m keys, so Mobileedit at 7:30
		// stores 7 and 30 under mstarthour and mstartmin; any other value writes the w keys.
		if(PlansetupActivity.network.equalsIgnoreCase("Mobile")||PlansetupActivity.network.equalsIgnoreCase("Mobileedit")){
			editor.putInt(getActivity().getString(R.string.mstarthour), hourOfDay);
			editor.putInt(getActivity().getString(R.string.mstartmin), minute);
			editor.commit();
		}else {
			editor.putInt(getActivity().getString(R.string.wstarthour), hourOfDay);
			editor.putInt(getActivity().getString(R.string.wstartmin), minute);
			editor.commit();
		}
	}
}
