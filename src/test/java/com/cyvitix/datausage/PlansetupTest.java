/*
 * Fills in the plan setup screen for a mobile or Wi-Fi plan through its real widgets, then checks
 * what saving writes to the plans and data preferences. open starts the activity with a "network"
 * extra. Each picker is driven by clicking its field, finding the dialog fragment by tag and
 * pressing the positive button, so dates and times arrive through the activity's own listeners.
 * Usage is seeded per hour beforehand. This lets the tests check the usage stored at save time,
 * the reset of alert settings, the validation messages, and a form refilled from a stored plan.
 */
package com.cyvitix.datausage;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlansetupTest {

    private PlansetupActivity activity;

    private void open(String network) {
        Intent intent = new Intent(Device.app(), PlansetupActivity.class).putExtra("network", network);
        activity = Robolectric.buildActivity(PlansetupActivity.class, intent).setup().get();
    }

    private DialogFragment picker(int field, String tag) {
        activity.findViewById(field).performClick();
        // The click only queues the dialog fragment; running pending transactions makes it
        // findable by tag right away.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private void pickDate(int field, Calendar date) {
        DatePickerDialog dialog = (DatePickerDialog) picker(field, "datePicker").getDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button, rather than calling the listener, sends the chosen date
        // through the activity's own callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(() -> !dialog.isShowing());
    }

    private void pickTime(int field, int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) picker(field, "TimePicker").getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(() -> !dialog.isShowing());
    }

    private void type(int field, String value) {
        ((EditText) activity.findViewById(field)).setText(value);
    }

    private void unit(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // setSelection reports the new item through a posted callback, so queued work is given a
        // turn before the next step reads the form.
        Device.until(() -> true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void save() {
        activity.findViewById(R.id.buttonsave).performClick();
    }

    @Test
    public void savesLimitedPlanWithUsageSoFarAndCloses() {
        Calendar yesterday = Device.daysFromToday(-1);
        // 300 + 200 KB of mobile traffic in hour 5 of the start day is usage the saved plan must
        // include.
        Device.data().edit().putLong(Device.hour(yesterday, 5) + "mdown", 300)
                .putLong(Device.hour(yesterday, 5) + "mup", 200).commit();
        // Non-default alert settings that saving is expected to reset.
        Device.plans().edit().putBoolean("threedays_remain", true).putFloat("mpercentlimit", 90).commit();
        open("Mobile");
        assertEquals("Mobile Plan", text(R.id.plantitle));

        pickDate(R.id.startdatetext, yesterday);
        pickTime(R.id.starttimetext, 9, 5);
        pickDate(R.id.enddatetext, Device.daysFromToday(10));
        pickTime(R.id.endtimetext, 23, 0);
        type(R.id.editText, "2");
        // Position 1 of this spinner makes the limit not counted in MB, which is stored below as
        // Mobiledatalimitinmb false.
        unit(R.id.spinner, 1);
        type(R.id.editText2, "100");
        String month = activity.getResources().getStringArray(R.array.months)[yesterday.get(Calendar.MONTH)];
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH) + " " + month + " " + yesterday.get(Calendar.YEAR),
                text(R.id.startdatetext));
        // Hours and minutes are shown without zero padding, so 9:05 reads 9:5.
        assertEquals("9:5", text(R.id.starttimetext));
        save();
        Device.until(activity::isFinishing);

        assertTrue(Device.plans().getBoolean("mobileplanset", false));
        assertTrue(Device.plans().getBoolean("mobilelimitedplan", false));
        assertEquals(2, Device.plans().getInt("mobilelimit", 0));
        assertFalse(Device.plans().getBoolean("Mobiledatalimitinmb", true));
        assertEquals(100, Device.plans().getInt("mobileadjust", 0));
        assertEquals(23, Device.plans().getInt("mendhour", 0));
        // 100 MB adjusted, in KB, plus the 500 KB used since the start.
        assertEquals(100 * 1024 + 500, Device.data().getLong("mplan_use", 0));
        // With a start day other than today, the stored start-day usage is 0, unlike in the next
        // test.
        assertEquals(0, Device.data().getLong("mstartday_use", -1));
        assertFalse(Device.plans().getBoolean("threedays_remain", true));
        // Saving a plan clears threedays_remain and puts the percent alert back from the seeded 90
        // to 75.
        assertEquals(75f, Device.plans().getFloat("mpercentlimit", 0), 0f);
    }

    @Test
    public void planStartingTodayKeepsTodaysUsageAsItsStartAndAdjustsInGb() {
        Calendar today = Calendar.getInstance();
        // Wi-Fi alone is the Wi-Fi counter minus the mobile one: 800 + 50 KB here.
        Device.data().edit().putLong(Device.hour(today, 0) + "wdown", 900).putLong(Device.hour(today, 0) + "mdown", 100)
                .putLong(Device.hour(today, 0) + "wup", 50).commit();
        open("WiFi");
        pickDate(R.id.startdatetext, today);
        pickDate(R.id.enddatetext, Device.daysFromToday(5));
        type(R.id.editText, "5");
        type(R.id.editText2, "1");
        // Position 1 of the adjust unit spinner turns the typed 1 into 1024 * 1024 KB, the value
        // expected in wplan_use below.
        unit(R.id.spinner2, 1);
        save();
        Device.until(activity::isFinishing);

        // Because the plan starts today, today's usage is not added to the plan total, and
        // wplan_use holds the adjustment alone.
        assertEquals(1024 * 1024, Device.data().getLong("wplan_use", 0));
        // Wi-Fi alone today is (900 - 100) KB down plus (50 - 0) KB up, 850 KB, kept as the usage
        // already there at the start.
        assertEquals(850, Device.data().getLong("wstartday_use", 0));
        assertEquals(75f, Device.plans().getFloat("wpercentlimit", 0), 0f);
    }

    @Test
    public void saveWantsALimitAndBothDates() {
        open("Mobile");
        save();
        // With no limit typed, saving shows alerttwo; typing a limit hides it again without
        // another save.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alerttwo).getVisibility());
        type(R.id.editText, "5");
        assertEquals(View.GONE, activity.findViewById(R.id.alerttwo).getVisibility());

        activity.findViewById(R.id.enddatetext).performClick();
        // Clicking the end date before any start date shows this message instead of a picker.
        assertEquals("Select start date first", text(R.id.alertthree));
        save();
        assertEquals("Please select start date", text(R.id.alertthree));

        Calendar start = Device.daysFromToday(1);
        pickDate(R.id.startdatetext, start);
        // An end that is not after the start is not stored.
        pickDate(R.id.enddatetext, start);
        // After an end date equal to the start is picked, mendyear is expected to read 0.
        assertEquals(0, Device.plans().getInt("mendyear", -1));
        save();
        // With no valid end date, saving keeps the activity open and asks for one.
        assertEquals("Please select end date", text(R.id.alertthree));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unlimitedPlanNeedsNoLimit() {
        open("Mobile");
        activity.findViewById(R.id.radio_unlimited).performClick();
        // Choosing unlimited hides the limit inputs, and the plan then saves with just the two
        // dates.
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout2).getVisibility());
        pickDate(R.id.startdatetext, Device.daysFromToday(-3));
        pickDate(R.id.enddatetext, Device.daysFromToday(3));
        save();
        Device.until(activity::isFinishing);

        assertTrue(Device.plans().getBoolean("mobileplanset", false));
        assertFalse(Device.plans().getBoolean("mobilelimitedplan", true));
    }

    @Test
    public void editingShowsTheStoredPlan() {
        Device.planDates("w", Device.daysFromToday(-1), Device.daysFromToday(1));
        Device.plans().edit().putBoolean("wifiplanset", true).putBoolean("wifilimitedplan", true)
                .putInt("wifilimit", 7).putInt("wifiadjust", 3).putBoolean("WiFidatalimitinmb", false)
                .putInt("wstarthour", 6).putInt("wstartmin", 30).commit();
        open("WiFi");

        assertEquals("7", text(R.id.editText));
        assertEquals("3", text(R.id.editText2));
        // WiFidatalimitinmb false selects spinner position 1, the same position whose save writes
        // false.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("6:30", text(R.id.starttimetext));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout2).getVisibility());
    }
}
