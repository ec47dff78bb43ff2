package com.cyvitix.datausage;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Date;

/**
 * Static rating state read by shouldShowPrompt; trackLaunch must run first, or the check uses
 * launch count 0 and the time this class was loaded as the install date.
 */
public class AppRatingPrompt {

	private static final String TAG = AppRatingPrompt.class.getSimpleName();

	private static Date installDate = new Date();
	private static int launchTimes = 0;
	private static boolean optedOut = false;

	/**
	 * Set the minimum number of launches needed until the rate dialog can be shown to the user if they had not already rated.
	 */
	public static int launchThreshold = 8; // Minimum number of launches

	/**
	 * Records the install date on first run, counts launches and loads the stored rating state.
	 */
	public static void trackLaunch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("RateDilog", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// 0 means no stored date, so the first launch's time is kept until resetTracking removes
		// the key.
		if (prefs.getLong("rta_install_date", 0) == 0L) {
			final Date now = new Date();
			editor.putLong("rta_install_date", now.getTime());
			log("First install: " + now.toString());
		}

		// The count includes this launch, so the first launch stores 1.
		final int launch_count = prefs.getInt("rta_launch_times", 0) + 1;

		editor.putInt("rta_launch_times", launch_count);
		Log.d("Launch times; ", String.valueOf(launch_count));
		// Commit before the reads below, so that on first run installDate gets the date just
		// written and not 0.
		editor.commit();
		installDate = new Date(prefs.getLong("rta_install_date", 0));

		launchTimes = prefs.getInt("rta_launch_times", 0);
		optedOut = prefs.getBoolean("rta_opt_out", false);
		logStatus(context);
	}

	private static void log(String msg) {
		// Logging is disabled
	}

	/**
	 * Opting out overrides both rules; otherwise either the launch count or the elapsed time alone
	 * is enough.
	 */
	private static boolean shouldShowPrompt() {
		boolean result = false;
		if (!optedOut) {
			if (launchTimes >= launchThreshold) { // number of app launches
				result = true;
			} else if ((new Date().getTime() - installDate.getTime()) >= 259200000L) { //at least 3 days
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Shows prompt if conditions are met
	 */
	public static void promptIfDue(Context context) {
		if (shouldShowPrompt()) {
			showRatePrompt(context);
		}
	}

	private static void setOptOut(final Context context, final boolean optOut) {
		final SharedPreferences sp = context.getSharedPreferences("RateDilog", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("rta_opt_out", optOut);
		editor.commit();
	}

	/**
	 * Shows the rate app dialog box
	 */
	public static void showRatePrompt(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Do you like this app ?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showRatingDialog(context);
				// Both answers opt out; the static optedOut picks up the stored flag only at the
				// next trackLaunch.
				setOptOut(context, true); //set true so that it won't prompt again
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setOptOut(context, true);
				showFeedbackDialog(context);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling does not opt out; clearing the date and count restarts both rules
				// from the next trackLaunch.
				resetTracking(context); //resets to start counting again
			}
		});
		builder.setCancelable(true).create().show();
	}

	/**
	 * Asks the user to rate the app and opens its Play Store page
	 */
	public static void showRatingDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rating");
		builder.setMessage("Rating of an app is very important for developer, It allows us to improve app and user experience. Please rate our app in Play Store");
		builder.setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The market scheme needs an app that handles it; if none does, fall back to
					// the web page.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvitix.datausage")));
					
				} catch (ActivityNotFoundException e) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyvitix.datausage")));
				}
				
				
			}
		});
		builder.create().show();
	}

	/**
	 * Offers to open the Suggestion activity so the user can send feedback, as the user hasn't liked the app
	 */
	public static void showFeedbackDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Feedback");
		builder.setMessage("Please let us know how can we make thia app better for you");
		builder.setPositiveButton("Feedback", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, Suggestion.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();  
	}

	/**
	 * Resets tracking to initial start so app can now start counting install days and launch times
	 */
	private static void resetTracking(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("RateDilog", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.remove("rta_install_date");
		editor.remove("rta_launch_times");
		editor.commit();
	}

	/**
	 * log does nothing, so this only reads the stored values.
	 */
	private static void logStatus(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("RateDilog", Context.MODE_PRIVATE);
		log("*** RateThisApp Status ***");
		log("Install Date: " + new Date(prefs.getLong("rta_install_date", 0)));
		log("Launch Times: " + prefs.getInt("rta_launch_times", 0));
		log("Opt out: " + prefs.getBoolean("rta_opt_out", false));
	}

}
