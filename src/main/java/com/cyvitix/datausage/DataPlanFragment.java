/*
 * Shows the mobile and Wi-Fi data plans stored in a private SharedPreferences file, each network
 * as either a setup card or a details card. onCreateView binds the views, loads the preferences
 * and month names, and then calls refreshPlans. refreshPlans reads each network's plan-set flag,
 * dates, limit and adjustment and fills the matching card; onResume calls it again, so values
 * saved in PlansetupActivity appear on return. Setup cards and edit buttons open PlansetupActivity
 * with a "network" extra of "Mobile" or "WiFi", and delete buttons remove one network's stored
 * keys after a confirmation dialog. refreshPlans depends on fields assigned in onCreateView, so it
 * cannot run before the view exists.
 */
package com.cyvitix.datausage;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A simple {@link Fragment} subclass.
 */
public class DataPlanFragment extends Fragment {

    /**
     * Plan preferences file shared by refreshPlans and both delete handlers; null until
     * onCreateView assigns it.
     */
    private SharedPreferences planPrefs;
    /**
     * Setup cards show while a network has no plan; tapping one opens the plan setup screen.
     */
    private CardView mobileSetupCard;
    private CardView wifiSetupCard;
    /**
     * Details cards replace the setup cards once a network's plan-set flag is true.
     */
    private CardView mobilePlanCard;
    private CardView wifiPlanCard;
    private TextView mobilePlanDetails;
    private TextView wifiPlanDetails;
    private TextView mobileValidity;
    private TextView wifiValidity;
    /**
     * The adjustment value and its label are shown and hidden together, depending on whether the
     * plan is limited.
     */
    private TextView mobileAdjustValue;
    private TextView mobileAdjustLabel;
    private TextView wifiAdjustValue;
    private TextView wifiAdjustLabel;
    /**
     * Start and end texts show day, month name and year; the validity text shows the day count
     * between them.
     */
    private TextView mobileStartDate;
    private TextView mobileEndDate;
    private TextView wifiStartDate;
    private TextView wifiEndDate;

    // the fragment initialization parameters
    private String firstParam;
    /**
     * Filled from the "param1" and "param2" arguments in onCreate, and stays null when no
     * arguments are given.
     */
    private String secondParam;
    /**
     * Activity context assigned in onCreateView; every preference key lookup in this class
     * resolves through it.
     */
    Context context;

    // months names
    protected String[] monthNames = {"", "", "", "", "", "", "", "", "", "", "", ""};


    /**
     * Returns the whole days from d1 to d2 followed by " days ", or an empty string if either
     * string fails to parse. Both inputs use month/day/year hour:minute:second. The millisecond
     * difference is divided by 86,400,000 and truncated toward zero, so 90,000,000 ms gives "1
     * days ", and an end only one hour before the start gives "0 days ".
     */
    public static String daysBetween(String d1, String d2) {
        String days = "";
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        // Read as UTC, so a daylight-saving change between the dates takes no hour off the days.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date d = format.parse(d1);
            long diff = format.parse(d2).getTime() - d.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            days = String.valueOf(diffDays) + " days ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }


    /**
     * Rebuilds both plan cards from preferences, first mobile and then Wi-Fi, in the same way.
     * When a network's plan-set flag is true, its details card replaces the setup card and is
     * filled from the stored fields. When the flag is false or absent, the setup card returns and
     * the leftover year, hour and minute keys are removed. Called from onCreateView, onResume and
     * after each delete.
     */
    public void refreshPlans() {
        if (planPrefs.getBoolean(context.getString(R.string.mobileplanset), false)) {
            mobileSetupCard.setVisibility(View.GONE);
            mobilePlanCard.setVisibility(View.VISIBLE);
            // Months are stored zero-based, as the date pickers deliver them, so one is added
            // here. Missing keys read as 0. For example, month 0, day 5, hour 9 and minute 7
            // produce "1/5/<year> 9:7:00".
            String mobilePlanStartDate = String.valueOf(planPrefs.getInt(context.getString(R.string.mstartmonth), 0) + 1) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.mstartday), 0)) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.mstartyear), 0)) + " " + String.valueOf(planPrefs.getInt(context.getString(R.string.mstarthour), 0)) + ":" + String.valueOf(planPrefs.getInt(context.getString(R.string.mstartmin), 0)) + ":00";
            String mobilePlanEndDate = String.valueOf(planPrefs.getInt(context.getString(R.string.mendmonth), 0) + 1) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.mendday), 0)) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.mendyear), 0)) + " " + String.valueOf(planPrefs.getInt(context.getString(R.string.mendhour), 0)) + ":" + String.valueOf(planPrefs.getInt(context.getString(R.string.mendmin), 0)) + ":00";

            String mobileStartDt = "" + String.valueOf(planPrefs.getInt(context.getString(R.string.mstartday), 0));
            // The stored month indexes monthNames directly, so it must stay within 0..11 or this
            // line throws ArrayIndexOutOfBoundsException.
            mobileStartDt += " " + monthNames[planPrefs.getInt(context.getString(R.string.mstartmonth), 0)];
            mobileStartDt += " " + String.valueOf(planPrefs.getInt(context.getString(R.string.mstartyear), 0));

            String mobileEndDt = "" + String.valueOf(planPrefs.getInt(context.getString(R.string.mendday), 0));
            mobileEndDt += " " + monthNames[planPrefs.getInt(context.getString(R.string.mendmonth), 0)];
            mobileEndDt += " " + String.valueOf(planPrefs.getInt(context.getString(R.string.mendyear), 0));


            // Validity counts whole days between the full start and end timestamps, so the stored
            // hours and minutes can shift the count by one.
            mobileValidity.setText(":  " + daysBetween(mobilePlanStartDate, mobilePlanEndDate));
            mobileStartDate.setText(":  " + mobileStartDt);
            mobileEndDate.setText(":  " + mobileEndDt);

            // Limited plans show the limit and adjustment with units; unlimited plans show
            // "Unlimited" and hide the adjustment row.
            if (planPrefs.getBoolean(context.getString(R.string.mobilelimitedplan), false)) {
                String dataLimit = "MB";
                String dataAdjust = "MB";
                // The unit flags default to true, so an absent flag reads as MB and only an
                // explicit false switches the label to GB.
                if (planPrefs.getBoolean(context.getString(R.string.Mobiledatalimitinmb), true) == false)
                    dataLimit = "GB";

                if (planPrefs.getBoolean(context.getString(R.string.Mobileadjustdatainmb), true) == false)
                    dataAdjust = "GB";

                // Limit and adjustment are stored as plain ints and shown unchanged; the unit only
                // changes the label, and no conversion takes place.
                mobilePlanDetails.setText(":  " + String.valueOf(planPrefs.getInt(context.getString(R.string.mobilelimit), 0)) + " " + dataLimit);
                mobileAdjustValue.setText(":  " + String.valueOf(planPrefs.getInt(context.getString(R.string.mobileadjust), 0)) + " " + dataAdjust);

                mobileAdjustValue.setVisibility(View.VISIBLE);
                mobileAdjustLabel.setVisibility(View.VISIBLE);
            } else {
                mobilePlanDetails.setText(":  Unlimited");
                mobileAdjustValue.setVisibility(View.GONE);
                mobileAdjustLabel.setVisibility(View.GONE);

            }


        } else {
            // With no plan set, the setup card comes back and the details card is removed from the
            // layout.
            mobileSetupCard.setVisibility(View.VISIBLE);
            mobilePlanCard.setVisibility(View.GONE);
            // Only the year, hour and minute keys are cleared here; the month and day keys stay in
            // the file until a delete removes them.
            SharedPreferences.Editor editor = planPrefs.edit();
            editor.remove(context.getString(R.string.mstartyear));
            editor.remove(context.getString(R.string.mendyear));
            editor.remove(context.getString(R.string.mstarthour));
            editor.remove(context.getString(R.string.mstartmin));
            editor.remove(context.getString(R.string.mendhour));
            editor.remove(context.getString(R.string.mendmin));
            // commit writes to disk synchronously. The Wi-Fi branch below uses apply, which
            // updates memory at once and writes in the background.
            editor.commit();
        }

        // The Wi-Fi branch repeats the mobile logic with the w-prefixed date keys, the wifi limit
        // keys and the WiFi unit flags.
        if (planPrefs.getBoolean(context.getString(R.string.wifiplanset), false)) {
            wifiSetupCard.setVisibility(View.GONE);
            wifiPlanCard.setVisibility(View.VISIBLE);

            String wifiPlanStartDate = String.valueOf(planPrefs.getInt(context.getString(R.string.wstartmonth), 0) + 1) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.wstartday), 0)) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.wstartyear), 0)) + " " + String.valueOf(planPrefs.getInt(context.getString(R.string.wstarthour), 0)) + ":" + String.valueOf(planPrefs.getInt(context.getString(R.string.wstartmin), 0)) + ":00";
            String wifiPlanEndDate = String.valueOf(planPrefs.getInt(context.getString(R.string.wendmonth), 0) + 1) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.wendday), 0)) + "/" + String.valueOf(planPrefs.getInt(context.getString(R.string.wendyear), 0)) + " " + String.valueOf(planPrefs.getInt(context.getString(R.string.wendhour), 0)) + ":" + String.valueOf(planPrefs.getInt(context.getString(R.string.wendmin), 0)) + ":00";

            String wifiStartDt = "" + String.valueOf(planPrefs.getInt(context.getString(R.string.wstartday), 0));
            // Same 0..11 index requirement on the stored month as in the mobile branch.
            wifiStartDt += " " + monthNames[planPrefs.getInt(context.getString(R.string.wstartmonth), 0)];
            wifiStartDt += " " + String.valueOf(planPrefs.getInt(context.getString(R.string.wstartyear), 0));

            String wifiEndDt = "" + String.valueOf(planPrefs.getInt(context.getString(R.string.wendday), 0));
            wifiEndDt += " " + monthNames[planPrefs.getInt(context.getString(R.string.wendmonth), 0)];
            wifiEndDt += " " + String.valueOf(planPrefs.getInt(context.getString(R.string.wendyear), 0));

            wifiValidity.setText(":  " + daysBetween(wifiPlanStartDate, wifiPlanEndDate));
            wifiStartDate.setText(":  " + wifiStartDt);
            wifiEndDate.setText(":  " + wifiEndDt);

            if (planPrefs.getBoolean(context.getString(R.string.wifilimitedplan), false)) {
                String dataLimit = "MB";
                String dataAdjust = "MB";
                // As for mobile, a missing WiFi unit flag means MB.
                if (planPrefs.getBoolean(context.getString(R.string.WiFidatalimitinmb), true) == false)
                    dataLimit = "GB";

                if (planPrefs.getBoolean(context.getString(R.string.WiFiadjustdatainmb), true) == false)
                    dataAdjust = "GB";

                wifiPlanDetails.setText(":  " + String.valueOf(planPrefs.getInt(context.getString(R.string.wifilimit), 0)) + " " + dataLimit);
                wifiAdjustValue.setText(":  " + String.valueOf(planPrefs.getInt(context.getString(R.string.wifiadjust), 0)) + " " + dataAdjust);

                wifiAdjustValue.setVisibility(View.VISIBLE);
                wifiAdjustLabel.setVisibility(View.VISIBLE);
            } else {
                wifiPlanDetails.setText(":  Unlimited");
                wifiAdjustValue.setVisibility(View.GONE);
                wifiAdjustLabel.setVisibility(View.GONE);

            }

        } else {
            // An unset Wi-Fi plan shows its setup card and drops the same subset of date keys as
            // the mobile branch.
            wifiSetupCard.setVisibility(View.VISIBLE);
            wifiPlanCard.setVisibility(View.GONE);
            SharedPreferences.Editor editor = planPrefs.edit();
            editor.remove(context.getString(R.string.wstartyear));
            editor.remove(context.getString(R.string.wendyear));
            editor.remove(context.getString(R.string.wstarthour));
            editor.remove(context.getString(R.string.wstartmin));
            editor.remove(context.getString(R.string.wendhour));
            editor.remove(context.getString(R.string.wendmin));
            editor.apply();
        }

    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public DataPlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them, firstParam and secondParam stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_dataplan, container, false);

        // planPrefs and context must be assigned before refreshPlans runs, because it dereferences
        // both.
        planPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
        context = getActivity();
        // Replaces the placeholder month array with the string array resource that refreshPlans
        // indexes by stored month.
        monthNames = getResources().getStringArray(R.array.months);

        // cardview and cardview2 are the mobile and Wi-Fi setup cards; cardview3 and cardview4 are
        // the matching details cards.
        mobileSetupCard = (CardView) rootView.findViewById(R.id.cardview);
        wifiSetupCard = (CardView) rootView.findViewById(R.id.cardview2);
        mobilePlanCard = (CardView) rootView.findViewById(R.id.cardview3);
        wifiPlanCard = (CardView) rootView.findViewById(R.id.cardview4);

        mobilePlanDetails = (TextView) rootView.findViewById(R.id.mobileplandetials2);
        wifiPlanDetails = (TextView) rootView.findViewById(R.id.wifiplandetials2);

        mobileValidity = (TextView) rootView.findViewById(R.id.mobilevalidity2);
        wifiValidity = (TextView) rootView.findViewById(R.id.wifivalidity2);

        mobileAdjustValue = (TextView) rootView.findViewById(R.id.mobileadjust2);
        mobileAdjustLabel = (TextView) rootView.findViewById(R.id.mobileadjust);

        wifiAdjustValue = (TextView) rootView.findViewById(R.id.wifiadjust2);
        wifiAdjustLabel = (TextView) rootView.findViewById(R.id.wifiadjust);

        mobileStartDate = (TextView) rootView.findViewById(R.id.mobileplanstarts2);
        mobileEndDate = (TextView) rootView.findViewById(R.id.mobileplanends2);

        wifiStartDate = (TextView) rootView.findViewById(R.id.wifiplanstarts2);
        wifiEndDate = (TextView) rootView.findViewById(R.id.wifiplanends2);

        Button mobileEditBtn = (Button) rootView.findViewById(R.id.medit);
        Button mobileDelBtn = (Button) rootView.findViewById(R.id.mdelete);
        Button wifiEditBtn = (Button) rootView.findViewById(R.id.wedit);
        Button wiFiDelBtn = (Button) rootView.findViewById(R.id.wdelete);

        // The first fill runs once every view field is bound; the click listeners set up below do
        // not affect it.
        refreshPlans();
        // Starts plan setup for mobile. The result reaches this screen through onResume when the
        // user comes back.
        mobileSetupCard.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   Intent intent = new Intent(getActivity(), PlansetupActivity.class);
                                                   intent.putExtra("network", "Mobile");
                                                   startActivity(intent);
                                               }
                                           }
        );

        // Same as the mobile setup card, but passes "WiFi" as the network extra.
        wifiSetupCard.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 Intent intent = new Intent(getActivity(), PlansetupActivity.class);
                                                 intent.putExtra("network", "WiFi");
                                                 startActivity(intent);
                                             }
                                         }
        );

        // Edit opens the same setup screen with the same extra that the setup card uses.
        mobileEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlansetupActivity.class);
                intent.putExtra("network", "Mobile");
                startActivity(intent);
            }
        });

        mobileDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only through the dialog's positive button; the negative button
                // closes the dialog and changes nothing.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.deleteplan))
                        .setMessage(context.getString(R.string.wantdelete))
                        .setPositiveButton(context.getString(R.string.buttondelete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences.Editor editor = planPrefs.edit();
                                // Removes the plan-set flag, the limit fields and all ten start
                                // and end date and time keys; the MB/GB unit flags remain. commit
                                // finishes before refreshPlans, which then finds the flag absent,
                                // reads it as false, and shows the setup card.
                                editor.remove(context.getString(R.string.mobileplanset));
                                editor.remove(context.getString(R.string.mobilelimitedplan));
                                editor.remove(context.getString(R.string.mobilelimit));
                                editor.remove(context.getString(R.string.mobileadjust));
                                editor.remove(context.getString(R.string.mstartyear));
                                editor.remove(context.getString(R.string.mendyear));
                                editor.remove(context.getString(R.string.mstartmonth));
                                editor.remove(context.getString(R.string.mendmonth));
                                editor.remove(context.getString(R.string.mstartday));
                                editor.remove(context.getString(R.string.mendday));
                                editor.remove(context.getString(R.string.mstarthour));
                                editor.remove(context.getString(R.string.mendhour));
                                editor.remove(context.getString(R.string.mstartmin));
                                editor.remove(context.getString(R.string.mendmin));
                                editor.commit();
                                refreshPlans();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Empty handler: cancelling simply closes the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setIcon(R.drawable.ic_warning_black_24dp)
                        .show();
            }
        });

        wifiEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlansetupActivity.class);
                intent.putExtra("network", "WiFi");
                startActivity(intent);
            }
        });

        wiFiDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the mobile delete, with the Wi-Fi confirmation message and keys.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.deleteplan))
                        .setMessage(context.getString(R.string.wifiwantdelete))
                        .setPositiveButton(context.getString(R.string.buttondelete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences.Editor editor = planPrefs.edit();
                                // Clears the Wi-Fi plan in the same way as the mobile delete; the
                                // WiFi unit flags remain.
                                editor.remove(context.getString(R.string.wifiplanset));
                                editor.remove(context.getString(R.string.wifilimitedplan));
                                editor.remove(context.getString(R.string.wifilimit));
                                editor.remove(context.getString(R.string.wifiadjust));
                                editor.remove(context.getString(R.string.wstartyear));
                                editor.remove(context.getString(R.string.wendyear));
                                editor.remove(context.getString(R.string.wstartmonth));
                                editor.remove(context.getString(R.string.wendmonth));
                                editor.remove(context.getString(R.string.wstartday));
                                editor.remove(context.getString(R.string.wendday));
                                editor.remove(context.getString(R.string.wstarthour));
                                editor.remove(context.getString(R.string.wendhour));
                                editor.remove(context.getString(R.string.wstartmin));
                                editor.remove(context.getString(R.string.wendmin));
                                editor.commit();
                                refreshPlans();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setIcon(R.drawable.ic_warning_black_24dp)
                        .show();
            }
        });

        return rootView;


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up plans saved while PlansetupActivity or the date
        // pickers were in front.
        refreshPlans();

    }


}
