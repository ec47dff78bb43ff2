/*
 * Lets the user pick an end time in a 24-hour picker that opens at the current time, then saves
 * the hour and minute to the preferences file named by the dataplanpreference string. The static
 * network field of PlansetupActivity chooses which key pair is written, and the dismissal is
 * passed on to the hosting activity.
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

public class EndTimeDialogFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23 to suit the 24-hour picker, so at 14:05 the picker opens
		// at 14 and 5.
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
		// A host that does not implement the listener is not told of the dismissal.
		if (activity instanceof DialogInterface.OnDismissListener) {
			((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		SharedPreferences prefr = getActivity().getSharedPreferences(getActivity().getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefr.edit();
        
		// Only Mobile, in any letter case, writes the m keys; any other value writes the w keys.
		if(PlansetupActivity.network.equalsIgnoreCase("Mobile")){
			editor.putInt(getActivity().getString(R.string.mendhour), hourOfDay);
			editor.putInt(getActivity().getString(R.string.mendmin), minute);
			editor.commit();
		}else {
			editor.putInt(getActivity().getString(R.string.wendhour), hourOfDay);
			editor.putInt(getActivity().getString(R.string.wendmin), minute);
			editor.commit();
		}
	}
	}
