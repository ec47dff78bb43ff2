/*
 * Lets the user set up a data plan for either the mobile or the WiFi network, picked by the
 * intent's network extra, and stores it in a plan SharedPreferences file. Dates, times, limit and
 * adjustment values, and unit choices are read from and written to network-specific keys.
 * loadPlanState and refreshPlanFields fill the form from those keys at creation and after each
 * radio toggle, and onDismiss refreshes the date and time labels when a dialog closes. Pressing
 * save checks the inputs and writes the plan, then runs saveRunnable on a worker thread, which
 * resets the days-remaining flags and computes the plan's usage baseline from hourly counters kept
 * in a second preferences file. The worker passes completion to a main-looper Handler that closes
 * the progress dialog and finishes the activity.
 */
package com.cyvitix.datausage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as a dialog dismissal listener, so onDismiss can re-read the stored dates and times
 * whenever a dialog reporting to it closes.
 */
public class PlansetupActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    private TextView endDateText, startDateText, alertOne, alertTwo, alertThree, limitLabel, adjustLabel, startTimeText, endTimeText;
    private SharedPreferences planPreferences,dataPreferences;
    private View dividerOne,dividerThree,dividerFour;
    private Spinner limitUnitSpinner, adjustUnitSpinner;
    /**
     * limitCheckIcon and adjustCheckIcon are bound in onCreate to the same views as
     * limitIconSecond and adjustIconSecond, so the text watchers and the visibility changes act on
     * one image each.
     */
    private ImageView limitIconSecond, adjustIconSecond, planIconSecond,limitCheckIcon, startCheckIcon, adjustCheckIcon;
    LinearLayout limitLayout, adjustLayout;
    public ProgressDialog progressDialog;
    /**
     * Holds twelve placeholders until onCreate loads the months resource. It is indexed by a
     * 0-based stored month, so stored month 0 picks the first entry.
     */
    protected String[] months = {"", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Set to this in onCreate. Every helper and saveRunnable use it to turn string resources into
     * preference key names.
     */
    private Context context;
    /**
     * Mirrors the limited/unlimited radio choice, and the save handler reads the limit and adjust
     * inputs only while it is true. It starts true to match the radio that onCreate checks.
     */
    private Boolean limited = true;
    private RadioGroup planRadioGroup;
    private EditText limitInput,adjustInput;

	/**
	 * The field is static, so every instance shares it and saveRunnable reads it from its worker
	 * thread. Any value other than mobile, compared ignoring case, takes the WiFi paths.
	 */
	public static String network = "";  //Mobile or WiFi to set plan for particular network

    /**
     * Re-reads the current network's stored start and end dates and times and writes them into the
     * labels. A date shows as day, month name and year: stored day 5, month 2 and year Y give "5 "
     * + months[2] + " Y". The start check icon turns to the tick and alertThree hides only when
     * both a start year and an end year are stored.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (network.equalsIgnoreCase("mobile")) {
            // A year of 0, the default returned when the key is missing, marks the date as unset.
            if (planPreferences.getInt(context.getString(R.string.mstartyear), 0) > 0) {
                String day = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartday), 0));
                day = day + " " + months[planPreferences.getInt(context.getString(R.string.mstartmonth), 0)]; // month is from 0 to 11
                day = day + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartyear), 0));

                startDateText.setText(day);

                if (planPreferences.getInt(context.getString(R.string.mendyear), 0) > 0) {
                    startCheckIcon.setImageResource(R.drawable.righticon);
                    alertThree.setVisibility(View.GONE);
                }
            } else {
                startDateText.setText("Start Date");
            }
            if (planPreferences.getInt(context.getString(R.string.mendyear), 0) > 0) {

                String day = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.mendday), 0));
                day = day + " " + months[planPreferences.getInt(context.getString(R.string.mendmonth), 0)];
                day = day + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.mendyear), 0));

                endDateText.setText(day);

            } else {
                endDateText.setText("End Date");
            }

            // A time is shown only once its hour key exists. Hour and minute are joined without
            // zero padding, so hour 9 and minute 5 display as 9:5.
            if(planPreferences.contains(context.getString(R.string.mstarthour))){
                startTimeText.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.mstarthour), 0))
                        + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartmin), 0)));
            }
            if(planPreferences.contains(context.getString(R.string.mendhour))){
                endTimeText.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.mendhour), 0))
                        + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.mendmin), 0)));
            }
        } else {    //its wifi

            // Repeats the mobile steps using the w-prefixed WiFi keys.
            if (planPreferences.getInt(context.getString(R.string.wstartyear), 0) > 0) {

                String day = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartday), 0));
                day = day + " " + months[planPreferences.getInt(context.getString(R.string.wstartmonth), 0)];
                day = day + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartyear), 0));

                startDateText.setText(day);

                if (planPreferences.getInt(context.getString(R.string.wendyear), 0) > 0) {
                    startCheckIcon.setImageResource(R.drawable.righticon);
                    alertThree.setVisibility(View.GONE);
                }
            }
            if (planPreferences.getInt(context.getString(R.string.wendyear), 0) > 0) {

                String day = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.wendday), 0));
                day = day + " " + months[planPreferences.getInt(context.getString(R.string.wendmonth), 0)];
                day = day + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.wendyear), 0));

                endDateText.setText(day);

            }

            if(planPreferences.contains(context.getString(R.string.wstarthour))){
                startTimeText.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.wstarthour), 0))
                        + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartmin), 0)));
            }
            if(planPreferences.contains(context.getString(R.string.wendhour))){
                endTimeText.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.wendhour), 0))
                        + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.wendmin), 0)));
            }

        }
    }

    /**
     * Binds the form's views and listeners, then fills the form from stored preferences. The
     * network extra is read early so that every listener and later method sees the right network.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plansetup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
        setSupportActionBar(toolbar);

        context = this;
        // The caller must supply the network extra, because later code calls equalsIgnoreCase on
        // this value and that call throws if the value is null.
        network = getIntent().getStringExtra("network");
        TextView title = (TextView) findViewById(R.id.plantitle);
        title.setText(network + " Plan");

        // The dialog is built once here and shown by startSaving. It is indeterminate because the
        // save has no measurable progress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Saving changes...");
        progressDialog.setIndeterminate(true);

        // This must load before loadPlanState and refreshPlanFields run at the end of onCreate,
        // since both index this array to format dates.
        months = this.getResources().getStringArray(R.array.months);
        // planPreferences holds the plan settings and dates. dataPreferences holds the per-hour
        // usage counters that the save computation reads.
        planPreferences = this.getSharedPreferences(getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
        dataPreferences = this.getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);

        limitLayout =  (LinearLayout) findViewById(R.id.linearlayout2);
        adjustLayout = (LinearLayout) findViewById(R.id.linearlayout3);
        limitLabel = (TextView) findViewById(R.id.textView3);
        adjustLabel = (TextView) findViewById(R.id.textView6);
        alertOne = (TextView) findViewById(R.id.alertone);
        alertTwo = (TextView) findViewById(R.id.alerttwo);
        alertThree = (TextView) findViewById(R.id.alertthree);

        planRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Limited is the default selection, matching the initial value of limited. loadPlanState
        // may switch it to unlimited based on stored state.
        planRadioGroup.check(R.id.radio_limited);
        limitIconSecond = (ImageView) findViewById(R.id.imageView4);
        adjustIconSecond = (ImageView) findViewById(R.id.imageView6);
        dividerOne = findViewById(R.id.View01);
        dividerFour = findViewById(R.id.View04);
        dividerThree = findViewById(R.id.View03);

        final Button savebtn = (Button) findViewById(R.id.buttonsave);

        limitInput = (EditText) findViewById(R.id.editText);
        adjustInput = (EditText) findViewById(R.id.editText2);
        limitInput.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            // Updates the limit check icon as the user types. A positive whole number shows the
            // tick and hides alertTwo, while zero or a negative number shows the two-step icon.
            // Empty or non-numeric text throws NumberFormatException, which is caught and ignored,
            // so the icon keeps its previous image.
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try{
                    Integer value = Integer.parseInt(s.toString());
                    if (value > 0) {
                        limitCheckIcon.setImageResource(R.drawable.righticon);
                        alertTwo.setVisibility(View.GONE);
                    }else{
                        limitCheckIcon.setImageResource(R.drawable.twostep);
                    }

                }catch (NumberFormatException e){

                }

            }
        });

        adjustInput.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            // Follows the limit watcher, except that zero counts as valid: 0 shows the tick and
            // only a negative number shows the two-step icon. alertTwo is left as it is.
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try{
                    Integer value = Integer.parseInt(s.toString());
                    if (value >=  0) {
                        adjustCheckIcon.setImageResource(R.drawable.righticon);
                    }else{
                        adjustCheckIcon.setImageResource(R.drawable.twostep);
                    }

                }catch (NumberFormatException e){

                }

            }
        });



        // startdate and enddate are local handles to the same views that are later stored in
        // startDateText and endDateText.
        TextView startdate = (TextView) findViewById(R.id.startdatetext);
        TextView enddate = (TextView) findViewById(R.id.enddatetext);
        startTimeText = (TextView) findViewById(R.id.starttimetext);
        endTimeText = (TextView) findViewById(R.id.endtimetext);

        planIconSecond = (ImageView) findViewById(R.id.imageView2);
        // These icons must be assigned before loadPlanState runs, because its setText calls on the
        // two inputs fire the text watchers, and the watchers use limitCheckIcon and
        // adjustCheckIcon.
        limitCheckIcon = (ImageView) findViewById(R.id.imageView4);
        startCheckIcon = (ImageView) findViewById(R.id.imageView5);
        adjustCheckIcon = (ImageView) findViewById(R.id.imageView6);

        startdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The start date picker opens with no precondition.
                new StartDatePickerFragment().show(getFragmentManager(), "datePicker");

            }
        });

        enddate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The end date picker opens only once a start year above 0 is stored for this
                // network. Otherwise alertThree asks the user to select the start date first.
                if(network.equalsIgnoreCase("mobile")) {
                    if (planPreferences.getInt(context.getString(R.string.mstartyear), 0) > 0) {
                        new EndDatePickerFragment().show(getFragmentManager(), "datePicker");
                    } else {
                        alertThree.setVisibility(View.VISIBLE);
                        alertThree.setText("Select start date first");
                    }
                }else{

                    if (planPreferences.getInt(context.getString(R.string.wstartyear), 0) > 0) {
                        new EndDatePickerFragment().show(getFragmentManager(), "datePicker");
                    } else {
                        alertThree.setVisibility(View.VISIBLE);
                        alertThree.setText("Select start date first");
                    }
                }

            }
        });

        // Both time pickers open without any check.
        startTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new StartTimeDialogFragment().show(getFragmentManager(), "TimePicker");
            }
        });

        endTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new EndTimeDialogFragment().show(getFragmentManager(), "TimePicker");
            }
        });


        // These are assigned before loadPlanState and refreshPlanFields run, because both methods
        // write these labels, as does onDismiss.
        startDateText = (TextView) findViewById(R.id.startdatetext);
        endDateText = (TextView) findViewById(R.id.enddatetext);


        // Both unit spinners use the same string array. Position 0 is stored as the in-MB flag
        // being true, and any other position is stored as false.
        limitUnitSpinner = (Spinner) findViewById(R.id.spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.planets_array, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        limitUnitSpinner.setAdapter(adapter);

        // Writes the limit unit under a key built at runtime from network plus datalimitinmb. When
        // nothing is selected, the flag defaults to true, which matches position 0. apply updates
        // the in-memory values at once and writes them to disk in the background.
        limitUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              SharedPreferences.Editor editor = planPreferences.edit();

                if (position == 0)
                    editor.putBoolean(network+"datalimitinmb", true);
                else
                    editor.putBoolean(network+"datalimitinmb", false);
                editor.apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences.Editor editor = planPreferences.edit();
                editor.putBoolean(network+"datalimitinmb", true);
                editor.apply();
            }
        });

        adjustUnitSpinner = (Spinner) findViewById(R.id.spinner2);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adjustSpinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.planets_array, android.R.layout.simple_spinner_item);
        adjustSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adjustUnitSpinner.setAdapter(adjustSpinnerAdapter);

        // Works like the limit spinner but stores the adjustment unit, using commit, which writes
        // synchronously on the main thread.
        adjustUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = planPreferences.edit();
                if (position == 0)
                    editor.putBoolean(network+"adjustdatainmb", true);
                else
                    editor.putBoolean(network+"adjustdatainmb", false);
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences.Editor editor = planPreferences.edit();
                editor.putBoolean(network+"adjustdatainmb", true);
                editor.commit();

            }
        });

        // Checks the form for the current network, stores the plan, then hands off to startSaving.
        // Problems are reported in place, with alertTwo for a limit of zero or less and alertThree
        // for a missing start or end date, and nothing is written in those cases.
        savebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int limit = 0;
                int adjust = 0;
                SharedPreferences.Editor editor;

                if(network.equalsIgnoreCase("Mobile")) {
                    if (limited) {
                        // Both numbers are parsed in one try block, so parsing stops at the first
                        // bad field. Empty limit text leaves limit at 0, which fails the check
                        // below. A valid limit with empty adjust text keeps the limit and saves
                        // adjust as 0, so limit "500" with adjust "" saves 500 and 0.
                        try {
                            limit = Integer.parseInt(limitInput.getText().toString());
                            adjust = Integer.parseInt(adjustInput.getText().toString());
                        } catch (NumberFormatException e) {
                            Log.d("String prase error", e.toString());
                        }
                        // Only the limit must be above 0. The adjust value has no check beyond
                        // parsing.
                        if (limit > 0) {
                            // The mobile path needs stored start and end years above 1 before it
                            // saves.
                            if (planPreferences.getInt(context.getString(R.string.mstartyear), 0) > 1) {
                                if (planPreferences.getInt(context.getString(R.string.mendyear), 0) > 1) {

                                    // The limit, the adjust value and both plan flags are
                                    // committed before startSaving, so the worker thread reads the
                                    // new values from planPreferences.
                                    editor = planPreferences.edit();
                                    editor.putInt(context.getString(R.string.mobilelimit), limit);
                                    editor.putInt(context.getString(R.string.mobileadjust), adjust);
                                    editor.putBoolean(context.getString(R.string.mobilelimitedplan), true);
                                    editor.putBoolean(context.getString(R.string.mobileplanset), true);
                                    editor.commit();

                                    startSaving("Mobile");

                                } else {
                                    alertThree.setText("Please select end date");
                                    alertThree.setVisibility(View.VISIBLE);
                                }

                            } else {
                                alertThree.setText("Please select start date");
                                alertThree.setVisibility(View.VISIBLE);
                            }

                        } else {
                            alertTwo.setVisibility(View.VISIBLE);
                        }


                    } else {
                        // An unlimited plan skips parsing. Only the two plan flags change, and any
                        // previously stored limit and adjust values stay in place.
                        if (planPreferences.getInt(context.getString(R.string.mstartyear), 0) > 1) {
                            if (planPreferences.getInt(context.getString(R.string.mendyear), 0) > 1) {

                                editor = planPreferences.edit();
                                editor.putBoolean(context.getString(R.string.mobilelimitedplan), false);
                                editor.putBoolean(context.getString(R.string.mobileplanset), true);
                                editor.commit();

                                startSaving("Mobile");
                            } else {
                                alertThree.setText("Please select end date");
                                alertThree.setVisibility(View.VISIBLE);
                            }

                        } else {
                            alertThree.setText("Please select start date");
                            alertThree.setVisibility(View.VISIBLE);
                        }


                    }
                }else{

                    // The WiFi path follows the mobile one with wifi keys. It accepts start and
                    // end years above 0 and saves with apply.
                    if (limited) {
                        try {
                            limit = Integer.parseInt(limitInput.getText().toString());
                            adjust = Integer.parseInt(adjustInput.getText().toString());
                        } catch (NumberFormatException e) {
                            Log.d("String prase error", e.toString());

                        }

                        if (limit > 0) {

                            if (planPreferences.getInt(context.getString(R.string.wstartyear), 0) > 0) {
                                if (planPreferences.getInt(context.getString(R.string.wendyear), 0) > 0) {
                                    editor = planPreferences.edit();
                                    editor.putInt(context.getString(R.string.wifilimit), limit);
                                    editor.putInt(context.getString(R.string.wifiadjust), adjust);
                                    editor.putBoolean(context.getString(R.string.wifilimitedplan), true);
                                    editor.putBoolean(context.getString(R.string.wifiplanset), true);
                                    editor.apply();

                                    startSaving("WiFi");

                                } else {
                                    alertThree.setText("Please select end date");
                                    alertThree.setVisibility(View.VISIBLE);

                                }

                            } else {
                                alertThree.setText("Please select start date");
                                alertThree.setVisibility(View.VISIBLE);
                            }


                        } else {
                            alertTwo.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if (planPreferences.getInt(context.getString(R.string.wstartyear), 0) > 0) {
                            if (planPreferences.getInt(context.getString(R.string.wendyear), 0) > 0) {

                                editor = planPreferences.edit();
                                editor.putBoolean(context.getString(R.string.wifilimitedplan), false);
                                editor.putBoolean(context.getString(R.string.wifiplanset), true);
                                editor.apply();

                                startSaving("WiFi");
                            } else {
                                alertThree.setText("Please select end date");
                                alertThree.setVisibility(View.VISIBLE);

                            }
                        } else {
                            alertThree.setText("Please select start date");
                            alertThree.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        });


        // loadPlanState sets the radio choice and which sections are visible, then
        // refreshPlanFields fills in the dates, times, inputs and spinner positions.
        loadPlanState();
        refreshPlanFields();
    }


    /* Method to get list of all dates between startString to endString dates */
    private static List<Date> getDatesBetween(String startString, String endString) {

        // Parses both yyyy-MM-dd strings, then steps a Calendar forward one day at a time from the
        // start, adding each date until it passes the end. Both ends are therefore included: an
        // end three days after the start gives four dates, equal strings give one date, and a
        // start later than the end gives an empty list. Single-digit month and day fields, as
        // built by the excess-usage methods, are accepted by the numeric parser.
        Date startDate = null, endDate = null;
        List<Date> datesInRange = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); //If you need time just put specific format for time like 'HH:mm:ss'

        Log.d(startString, endString);
        try {
            startDate = formatter.parse(startString);
            endDate = formatter.parse(endString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both strings must parse. A failed parse is only logged, which leaves that Date null, and
        // setTime then throws on it.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);

        Log.d("date1", startDate.toString());
        Log.d("date1", endDate.toString());
        while (!startCal.after(endCal)) {
            datesInRange.add(startCal.getTime());
            startCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return datesInRange;
    }

    //method to return the usage of the given day for mobile network
    public long getMobileDayUsage(int dd, int mm, int yy) {
        // Sums the stored download and upload counters over the 24 hours of one day. Each hour's
        // key is yy/mm/dd/hour followed by the mdown or mup suffix, with no zero padding. mm is
        // used exactly as passed, and the callers here pass the 0-based Calendar month, so dd 5,
        // mm 2 and hour 7 read keys that begin yy/2/5/7. An hour with no stored counters adds 0.
        long usage = 0;
        for (int i = 0; i < 24; i++) {
            String date = String.valueOf(yy) + "/" + String.valueOf(mm) + "/" + String.valueOf(dd) + "/" + String.valueOf(i);
            // Both counter reads sit in the else branch of the conditional, so together they form
            // one hour's total.
            usage += context.getString(R.string.mdown) == null ? 0 : dataPreferences.getLong(date + context.getString(R.string.mdown), 0)
                    + dataPreferences.getLong(date + context.getString(R.string.mup), 0);

        }
        return usage;
    }

    //called after save button clicked
    public void startSaving(String network) {
        // Shows the progress dialog on the calling thread, then runs saveRunnable on a new thread.
        // saveRunnable takes the network from the static field.
        progressDialog.show();
        new Thread(saveRunnable).start();
    }


    /*
    *
    * the wifi usage of the given day: per hour, wifi counters minus mobile counters
    *
    * */
    public long getWifiDayDifference(int dd, int mm, int yy) {
        // An hour counts only when both the download and the upload differences are zero or more.
        // For example, WiFi down 500 with mobile down 200, and WiFi up 100 with mobile up 40, add
        // 300 + 60 = 360. With WiFi up 30 and mobile up 40, the upload difference is -10 and that
        // hour adds nothing. The keys are built as in getMobileDayUsage.
        long difference = 0;
        for (int i = 0; i < 24; i++) {
            String date = String.valueOf(yy) + "/" + String.valueOf(mm) + "/" + String.valueOf(dd) + "/" + String.valueOf(i);

            long wdown = dataPreferences.getLong(date + context.getString(R.string.wdown), 0) - dataPreferences.getLong(date + context.getString(R.string.mdown), 0);
            long wup = dataPreferences.getLong(date + context.getString(R.string.wup), 0) - dataPreferences.getLong(date + context.getString(R.string.mup), 0);
            if (wdown >= 0 && wup >= 0)
                difference += wdown + wup;

        }
        return difference;
    }
    //method reads shared prefernces and set the state of limited/unlimited button
    public void loadPlanState() {
        // Does nothing until a plan has been saved for this network, so the form keeps its default
        // limited state. For a saved limited plan, it fills both inputs (which fires their
        // watchers), shows the limit and adjust sections and checks the limited radio. For an
        // unlimited plan, it hides those sections, clears limited and checks the unlimited radio.
        if (network.equalsIgnoreCase("mobile")) {
            if (planPreferences.getBoolean(context.getString(R.string.mobileplanset), false)) {
                if (planPreferences.getBoolean(context.getString(R.string.mobilelimitedplan), false)) {
                    limitInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.mobilelimit), 0)));      // 0 is default limit
                    adjustInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.mobileadjust), 0)));

                    limitLayout.setVisibility(View.VISIBLE);
                    adjustLayout.setVisibility(View.VISIBLE);
                    limitLabel.setVisibility(View.VISIBLE);
                    adjustLabel.setVisibility(View.VISIBLE);
                    limitIconSecond.setVisibility(View.VISIBLE);
                    adjustIconSecond.setVisibility(View.VISIBLE);
                    dividerFour.setVisibility(View.VISIBLE);
                    dividerThree.setVisibility(View.VISIBLE);
                    // During onCreate, refreshPlanFields runs next and replaces this image with
                    // the tick whenever a plan is set.
                    startCheckIcon.setImageResource(R.drawable.threestep);
                    planIconSecond.setImageResource(R.drawable.righticon);
                    alertOne.setVisibility(View.GONE);
                    limited = true;
                    planRadioGroup.check(R.id.radio_limited);

                } else {
                    limitLayout.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.GONE);
                    limitLabel.setVisibility(View.GONE);
                    adjustLabel.setVisibility(View.GONE);
                    limitIconSecond.setVisibility(View.GONE);
                    adjustIconSecond.setVisibility(View.GONE);
                    dividerFour.setVisibility(View.GONE);
                    dividerThree.setVisibility(View.GONE);
                    startCheckIcon.setImageResource(R.drawable.twostep);
                    planIconSecond.setImageResource(R.drawable.righticon);
                    alertOne.setVisibility(View.GONE);
                    alertTwo.setVisibility(View.GONE);
                    limited = false;
                    planRadioGroup.check(R.id.radio_unlimited);
                }
            }
        } else {
            if (planPreferences.getBoolean(context.getString(R.string.wifiplanset), false)) {
                if (planPreferences.getBoolean(context.getString(R.string.wifilimitedplan), false)) {
                    limitInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.wifilimit), 0)));      // 0 is default limit
                    adjustInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.wifiadjust), 0)));
                    limitLayout.setVisibility(View.VISIBLE);
                    adjustLayout.setVisibility(View.VISIBLE);
                    limitLabel.setVisibility(View.VISIBLE);
                    adjustLabel.setVisibility(View.VISIBLE);
                    limitIconSecond.setVisibility(View.VISIBLE);
                    adjustIconSecond.setVisibility(View.VISIBLE);
                    dividerFour.setVisibility(View.VISIBLE);
                    dividerThree.setVisibility(View.VISIBLE);
                    startCheckIcon.setImageResource(R.drawable.threestep);
                    planIconSecond.setImageResource(R.drawable.righticon);
                    alertOne.setVisibility(View.GONE);
                    planRadioGroup.check(R.id.radio_limited);
                } else {
                    limitLayout.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.GONE);
                    limitLabel.setVisibility(View.GONE);
                    adjustLabel.setVisibility(View.GONE);
                    limitIconSecond.setVisibility(View.GONE);
                    adjustIconSecond.setVisibility(View.GONE);
                    dividerFour.setVisibility(View.GONE);
                    dividerThree.setVisibility(View.GONE);
                    startCheckIcon.setImageResource(R.drawable.twostep);
                    planIconSecond.setImageResource(R.drawable.righticon);
                    alertOne.setVisibility(View.GONE);
                    alertTwo.setVisibility(View.GONE);
                    limited = false;
                    planRadioGroup.check(R.id.radio_unlimited);
                }
            }
        }

    }

    //called on create and on radio button click
    //Reterive perticular plan sharedPreference data and update UI  accordingly
    public void refreshPlanFields() {
        // For a saved plan, writes the start and end dates and times, sets both ticks, and refills
        // limit and adjust only when the plan is limited. Each unit spinner is set to position 0
        // when its in-MB flag is true or absent, and to position 1 otherwise. Because this also
        // runs after each radio toggle, switching back to limited puts stored values over anything
        // typed. With no plan saved, nothing changes.
        if (network.equalsIgnoreCase("mobile")) {
            if (planPreferences.getBoolean(context.getString(R.string.mobileplanset), false)) {
                startCheckIcon.setImageResource(R.drawable.righticon);
                planIconSecond.setImageResource(R.drawable.righticon);
                String day = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartday), 0));
                day = day + " " + months[planPreferences.getInt(context.getString(R.string.mstartmonth), 0)]; // month is from 0
                day = day + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartyear), 0));
                startDateText.setText(day);
                String day1 = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.mendday), 0));
                day1 = day1 + " " + months[planPreferences.getInt(context.getString(R.string.mendmonth), 0)];
                day1 = day1 + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.mendyear), 0));
                endDateText.setText(day1);

                // Times are written here even if they were never stored, in which case they show
                // as 0:0. onDismiss, by contrast, checks for the hour key first.
                String starttime =  String.valueOf(planPreferences.getInt(context.getString(R.string.mstarthour), 0)) + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartmin), 0));
                startTimeText.setText(starttime);
                String endtime =  String.valueOf(planPreferences.getInt(context.getString(R.string.mendhour), 0)) + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.mendmin), 0));
                endTimeText.setText(endtime);


                if (planPreferences.getBoolean(context.getString(R.string.mobilelimitedplan), false)) {
                    limitInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.mobilelimit), 0)));      // 0 is default limit
                    adjustInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.mobileadjust), 0)));
                }
                if(planPreferences.getBoolean(context.getString(R.string.Mobiledatalimitinmb),true))
                      limitUnitSpinner.setSelection(0);
                  else
                      limitUnitSpinner.setSelection(1);

                if(planPreferences.getBoolean(context.getString(R.string.Mobileadjustdatainmb),true))
                    adjustUnitSpinner.setSelection(0);
                else
                    adjustUnitSpinner.setSelection(1);
            }
        } else {
            if (planPreferences.getBoolean(context.getString(R.string.wifiplanset), false)) {
                startCheckIcon.setImageResource(R.drawable.righticon);
                planIconSecond.setImageResource(R.drawable.righticon);
                String day = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartday), 0));
                day = day + " " + months[planPreferences.getInt(context.getString(R.string.wstartmonth), 0)]; // month is from 0
                day = day + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartyear), 0));
                startDateText.setText(day);
                String day1 = "" + String.valueOf(planPreferences.getInt(context.getString(R.string.wendday), 0));
                day1 = day1 + " " + months[planPreferences.getInt(context.getString(R.string.wendmonth), 0)];
                day1 = day1 + " " + String.valueOf(planPreferences.getInt(context.getString(R.string.wendyear), 0));
                endDateText.setText(day1);

                String starttime =  String.valueOf(planPreferences.getInt(context.getString(R.string.wstarthour), 0)) + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartmin), 0));
                startTimeText.setText(starttime);
                String endtime =  String.valueOf(planPreferences.getInt(context.getString(R.string.wendhour), 0)) + ":" + String.valueOf(planPreferences.getInt(context.getString(R.string.wendmin), 0));
                endTimeText.setText(endtime);

                if (planPreferences.getBoolean(context.getString(R.string.wifilimitedplan), false)) {
                    limitInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.wifilimit), 0)));      // 0 is default limit
                    adjustInput.setText(String.valueOf(planPreferences.getInt(context.getString(R.string.wifiadjust), 0)));
                }
                if(planPreferences.getBoolean(context.getString(R.string.WiFidatalimitinmb),true))
                    limitUnitSpinner.setSelection(0);
                else
                    limitUnitSpinner.setSelection(1);

                if(planPreferences.getBoolean(context.getString(R.string.WiFiadjustdatainmb),true))
                    adjustUnitSpinner.setSelection(0);
                else
                    adjustUnitSpinner.setSelection(1);

            }
        }
    }


    //method to list the dates between start and end date and then add up the day usage of each date
    public long getMobileExcessUsage() {
        // Builds yyyy-MM-dd strings from the stored mobile start and end, adding 1 to each 0-based
        // month (stored 0 becomes 1). It then lists every date in that inclusive range and sums
        // getMobileDayUsage for each one. The month read back from each Calendar is 0-based again,
        // so day usage is looked up with 0-based months.
        long usage = 0;

        String start = String.valueOf(planPreferences.getInt(context.getString(R.string.mstartyear), 0)) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartmonth), 0) + 1) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.mstartday), 0));
        String end = String.valueOf(planPreferences.getInt(context.getString(R.string.mendyear), 0)) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.mendmonth), 0) + 1) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.mendday), 0));

        List<Date> dates = getDatesBetween(start, end);

        Calendar cal;
        Date date;
        int dd, mm, yy, size = dates.size();
        for (int i = 0; i < size; i++) {
            date = dates.get(i);
            if (date != null) {
                cal = Calendar.getInstance();
                cal.setTime(date);
                dd = cal.get(Calendar.DAY_OF_MONTH);
                mm = cal.get(Calendar.MONTH);
                yy = cal.get(Calendar.YEAR);
                usage += getMobileDayUsage(dd, mm, yy);
            }

        }
        return usage;
    }

    //method to list the dates between start and end date and then add up the day usage of each date
    public long getWifiExcessUsage() {
        // Walks the stored WiFi range in the same way, adding getWifiDayDifference for each date.
        long usage = 0;

        String start = String.valueOf(planPreferences.getInt(context.getString(R.string.wstartyear), 0)) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartmonth), 0) + 1) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.wstartday), 0));
        String end = String.valueOf(planPreferences.getInt(context.getString(R.string.wendyear), 0)) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.wendmonth), 0) + 1) + "-" + String.valueOf(planPreferences.getInt(context.getString(R.string.wendday), 0));

        List<Date> dates = getDatesBetween(start, end);

        Calendar cal;
        Date date = null;
        int dd, mm, yy, size = dates.size();
        for (int i = 0; i < size; i++) {
            date = dates.get(i);
            if (date != null) {
                cal = Calendar.getInstance();
                cal.setTime(date);
                dd = cal.get(Calendar.DAY_OF_MONTH);
                mm = cal.get(Calendar.MONTH);
                yy = cal.get(Calendar.YEAR);
                usage += getWifiDayDifference(dd, mm, yy);
            }

        }

        return usage;
    }



    /**
     * The message code that saveRunnable posts and uiHandler matches, so the two uses must stay
     * equal.
     */
    private final int saveDoneMessage = 0;
    /**
     * Runs off the main thread after a plan has been stored. It clears the four days-remaining
     * flags, sets the percent limit to 75, and stores a plan-use baseline made of the adjustment
     * scaled to the counter unit plus any usage already counted. Both preference files are then
     * committed and completion is posted to uiHandler.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {

            SharedPreferences.Editor dataPrefEditor ;
            SharedPreferences.Editor planPrefEditor ;
            Calendar today = Calendar.getInstance();
            int year = today.get(Calendar.YEAR);
            int month = today.get(Calendar.MONTH);
            int day = today.get(Calendar.DAY_OF_MONTH);
            int hour = today.get(Calendar.HOUR_OF_DAY);


            dataPrefEditor= dataPreferences.edit();
            planPrefEditor = planPreferences.edit();

            if(network.equalsIgnoreCase("Mobile")) {
                // The flags are cleared and the threshold is reset on every save, for limited and
                // unlimited plans alike.
                planPrefEditor.putBoolean(context.getString(R.string.threedays_remain), false);
                planPrefEditor.putBoolean(context.getString(R.string.twodays_remain), false);
                planPrefEditor.putBoolean(context.getString(R.string.onedays_remain), false);
                planPrefEditor.putBoolean(context.getString(R.string.zerodays_remain), false);
                planPrefEditor.putFloat(context.getString(R.string.mpercentlimit), 75);

                // An adjustment of 50 with the MB flag true or absent stores 50 × 1024 = 51200.
                // With the flag false, it stores 50 × 1048576 = 52428800.
                long multiple = 1024;
                if(!planPreferences.getBoolean(context.getString(R.string.Mobileadjustdatainmb),true))
                    multiple = 1024*1024;

                long adjust = (planPreferences.getInt(context.getString(R.string.mobileadjust), 0));

                // When today is the stored start date, plan use holds only the scaled adjustment,
                // and today's counted usage goes into the start-day value. Otherwise, plan use
                // adds all usage counted across the whole plan range and the start-day value is
                // set to 0. The month comparison uses 0-based Calendar months, the same form in
                // which they are stored.
                if (day == planPreferences.getInt(context.getString(R.string.mstartday), 0) && month == planPreferences.getInt(context.getString(R.string.mstartmonth), 0) && year == planPreferences.getInt(context.getString(R.string.mstartyear), 0)) {

                    dataPrefEditor.putLong(context.getString(R.string.mplan_use), multiple * adjust);
                    dataPrefEditor.putLong(context.getString(R.string.mstartday_use), getMobileDayUsage(day, month, year));

                } else {

                    dataPrefEditor.putLong(context.getString(R.string.mplan_use), (multiple * adjust + getMobileExcessUsage()));
                    dataPrefEditor.putLong(context.getString(R.string.mstartday_use), 0);
                }

            }else{
                // The WiFi branch repeats these steps with w-prefixed keys and the WiFi difference
                // methods.
                planPrefEditor.putBoolean(context.getString(R.string.wthreedays_remain), false);
                planPrefEditor.putBoolean(context.getString(R.string.wtwodays_remain), false);
                planPrefEditor.putBoolean(context.getString(R.string.wonedays_remain), false);
                planPrefEditor.putBoolean(context.getString(R.string.wzerodays_remain), false);
                planPrefEditor.putFloat(context.getString(R.string.wpercentlimit), 75);

                long multiple = 1024;
                if(!planPreferences.getBoolean(context.getString(R.string.WiFiadjustdatainmb),true))
                    multiple = 1024*1024;

                long adjust = (planPreferences.getInt(context.getString(R.string.wifiadjust), 0));

                if (day == planPreferences.getInt(context.getString(R.string.wstartday), 0) &&
                        month == planPreferences.getInt(context.getString(R.string.wstartmonth), 0) &&
                        year == planPreferences.getInt(context.getString(R.string.wstartyear), 0)) {
                    dataPrefEditor.putLong(context.getString(R.string.wplan_use), multiple * adjust);
                    dataPrefEditor.putLong(context.getString(R.string.wstartday_use), getWifiDayDifference(day, month, year));
                } else {
                    dataPrefEditor.putLong(context.getString(R.string.wplan_use), (multiple * adjust + getWifiExcessUsage()));
                    dataPrefEditor.putLong(context.getString(R.string.wstartday_use), 0);
                }
            }
            // Both files are committed synchronously on the worker before the completion message
            // is sent, so the values are on disk before the activity finishes.
            planPrefEditor.commit();
            dataPrefEditor.commit();
            // finish() must run on the main thread, so the worker posts message 0 (saveDoneMessage)
            // to uiHandler instead of calling it here.
            Message message = Message.obtain(uiHandler, saveDoneMessage); //Handler used because it is called by other thread(Runnable)
            uiHandler.sendMessage(message);
            progressDialog.cancel();
        }
    };

    // handler class to have access of UI of other thread
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // The handler was built on the main looper, so this runs on the UI thread no matter which
        // thread sent the message. Any message code other than saveDoneMessage is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // saveDoneMessage is the message code that saveRunnable sends.
                case saveDoneMessage: {
                    progressDialog.cancel();
                    finish();
                }
            }
        }
    };



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and closes the screen without
        // running the save, although the unit spinners have already written their choices.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches the form between limited and unlimited by showing or hiding the limit and adjust
     * sections and updating the step icons and the limited flag. It then calls refreshPlanFields,
     * so any stored plan values reappear.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_limited:
                if (checked)
                        limitLayout.setVisibility(View.VISIBLE);
                    adjustLayout.setVisibility(View.VISIBLE);
                    limitLabel.setVisibility(View.VISIBLE);
                    adjustLabel.setVisibility(View.VISIBLE);
                    limitIconSecond.setVisibility(View.VISIBLE);
                    adjustIconSecond.setVisibility(View.VISIBLE);
                    dividerFour.setVisibility(View.VISIBLE);
                    dividerThree.setVisibility(View.VISIBLE);
                    startCheckIcon.setImageResource(R.drawable.threestep);
                    planIconSecond.setImageResource(R.drawable.righticon);
                    alertOne.setVisibility(View.GONE);

                    limited = true;
                refreshPlanFields();
                   break;
            case R.id.radio_unlimited:
                if (checked)
                        limitLayout.setVisibility(View.GONE);
                    adjustLayout.setVisibility(View.GONE);
                    limitLabel.setVisibility(View.GONE);
                    adjustLabel.setVisibility(View.GONE);
                    limitIconSecond.setVisibility(View.GONE);
                    adjustIconSecond.setVisibility(View.GONE);
                    dividerFour.setVisibility(View.GONE);
                    dividerThree.setVisibility(View.GONE);
                    startCheckIcon.setImageResource(R.drawable.twostep);
                    planIconSecond.setImageResource(R.drawable.righticon);
                    alertOne.setVisibility(View.GONE);
                    alertTwo.setVisibility(View.GONE);
                    // Choosing unlimited also hides alertTwo, since the save handler validates no
                    // limit in that mode.
                    limited = false;
                refreshPlanFields();
                    break;
        }
    }
}
