/*
 * Shows a data-usage dashboard with mobile and Wi-Fi totals for today and this month, plan usage
 * bars with days left, live speed and connection status, a speed-service switch and a native ad.
 * onCreateView binds the views and listeners, then starts a background thread that runs usageTask.
 * usageTask sums hourly counters from usagePrefs through the get…Usage methods and posts each
 * result as a Message to uiHandler, which animates the counters and plan bars on the main thread.
 * At the same time refreshTraffic samples TrafficStats once a second on refreshHandler until
 * onDestroyView stops it. The thread, the handler and the loop all read the shared activity,
 * usagePrefs and planPrefs fields, which onCreateView sets before starting any of them.
 */
package com.cyvitix.datausage;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DataUsageFragment extends Fragment {

    private String firstArgument;
    private String secondArgument;
    private OnFragmentInteractionListener listener;
    private SharedPreferences usagePrefs,planPrefs;
    private LinearLayout mobilePlanBar,wifiPlanBar,adContainer,nativeAdView;
    private CardView addPlanCardView;
    private TextView mobilePlanUsageText,mobilePlanValidityText,wifiPlanValidityText,wifiPlanUsageText,
                        mobileTodayText,wifiTodayText,mobileMonthText,wifiMonthText,
                        networkText,connectionStatusText,uploadSpeedText,downloadSpeedText;
    /**
     * Message codes that usageTask posts to uiHandler. Each code selects one switch branch and
     * fixes the type of msg.obj: codes 1 to 5 and 7 carry a Long of bytes, while 6 and 8 carry the
     * remaining-days String. Because they are final with constant initialisers, they are
     * compile-time constants and can serve as case labels.
     */
    private final int msgMobileToday = 1;
    private final int msgMobileMonth = 2;
    private final int msgWifiToday = 3;
    private final int msgWifiMonth = 4;
    private final int msgMobilePlan = 5;
    private final int msgMobilePlanValidity = 6;
    private final int msgWifiPlan = 7;
    private final int msgWifiPlanValidity = 8;
    /**
     * Set in onCreateView and used by the usage thread, the handler, the traffic loop and the ad
     * code, so none of these may run before the view is created.
     */
    private Context activity;
    /**
     * Byte counters read at the previous one-second tick. refreshTraffic subtracts them from the
     * current counters to get the bytes moved in that second. Both the mobile pair and the total
     * pair are refreshed on every tick, whichever pair is used, so a switch between Wi-Fi and
     * mobile never diffs against an old baseline.
     */
    long lastMobileRxBytes;
    long lastMobileTxBytes;
    /**
     * Stays 0 until the first tick of refreshTraffic has stored a baseline. While it is 0, the
     * deltas are forced to 0 so the whole counter since boot is never shown as a speed.
     */
    int sampleCount = 0;
    private long lastTotalRxBytes;
    private long lastTotalTxBytes;
    /**
     * Bytes moved during the last tick of about one second, which is why the speed formatters show
     * them directly as a per-second rate.
     */
    private long downloadDelta;
    private long uploadDelta;
    int threshold = 1000000;
    /**
     * Text for the status view, rewritten on every tick of refreshTraffic.
     */
    private String connectionState = "Disconnected";
    /**
     * Replaced by a new instance each time loadNativeAd runs. The listener callbacks read this
     * field, not their Ad argument.
     */
    private NativeAd nativeAd;

    public DataUsageFragment() {
        // Required empty public constructor
    }

    /**
     * Fails fast with a RuntimeException unless the host context implements
     * OnFragmentInteractionListener. onDetach drops the reference again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. When no bundle was supplied, firstArgument and secondArgument
        // stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard_, container, false);

        //get contexts
        activity = getActivity();

        //get pre ferences
        usagePrefs = getActivity().getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        // usagePrefs holds the hourly counters and the plan usage totals, while planPrefs holds
        // plan flags, limits and end dates. Both are read again later on the usage thread and in
        // uiHandler.
        planPrefs = getActivity().getSharedPreferences(getString(R.string.dataplanpreference), Context.MODE_PRIVATE);

        //get views
        mobileTodayText =(TextView)view.findViewById(R.id.mtodayusages);
        wifiTodayText =(TextView)view.findViewById(R.id.wtodayusages);
        mobileMonthText =(TextView)view.findViewById(R.id.musage_month);
        wifiMonthText =(TextView)view.findViewById(R.id.wusage_month);
        mobilePlanUsageText =(TextView)view.findViewById(R.id.mplandatausages);
        mobilePlanValidityText =(TextView)view.findViewById(R.id.mplanvalidity);
        mobilePlanBar =(LinearLayout) view.findViewById(R.id.mplanpercentbar1);
        wifiPlanUsageText =(TextView)view.findViewById(R.id.wplandatausages);
        wifiPlanValidityText =(TextView)view.findViewById(R.id.wplanvalidity);
        wifiPlanBar =(LinearLayout) view.findViewById(R.id.wplanpercentbar1);
        connectionStatusText =(TextView)view.findViewById(R.id. nconnection);
        networkText =(TextView)view.findViewById(R.id.network);
        downloadSpeedText =(TextView)view.findViewById(R.id.dnspeed);
        uploadSpeedText =(TextView)view.findViewById(R.id.upspeed);
        final Switch switch1 = (Switch) view.findViewById(R.id.switch1);
        LinearLayout mplanholder = (LinearLayout) view.findViewById(R.id.mplandashboardlinearlayout);
        LinearLayout wplanholder = (LinearLayout) view.findViewById(R.id.wplandashboardlinearlayout);
        LinearLayout todayLayout = (LinearLayout) view.findViewById(R.id.usedtodaylayout);
        LinearLayout monthLayout = (LinearLayout) view.findViewById(R.id.usedmonthlayout);
        CardView mcardView = (CardView) view.findViewById(R.id.mcardview);
        CardView wcardView = (CardView) view.findViewById(R.id.wcardview);
        addPlanCardView =(CardView)view.findViewById(R.id.addplandashcardview);
        adContainer = (LinearLayout)view.findViewById(R.id.native_ad_container);
        // Inflated here but attached to adContainer only when an ad finishes loading, in
        // onAdLoaded.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativead_layout, adContainer, false);

        // check if mobile plan is set
        if (!planPrefs.getBoolean(getString(R.string.mobileplanset),false)){
            // A plan card is shown only when its flag in planPrefs is true. The flags default to
            // false, so with nothing stored both cards are hidden.
            mplanholder.setVisibility(View.GONE);
            mcardView.setVisibility(View.GONE);
        } else {
            mplanholder.setVisibility(View.VISIBLE);
            mcardView.setVisibility(View.VISIBLE);
        }

        // check if wifi plan is set
        if (!planPrefs.getBoolean(getString(R.string.wifiplanset),false)){
            wplanholder.setVisibility(View.GONE);
            wcardView.setVisibility(View.GONE);
        } else {
            wplanholder.setVisibility(View.VISIBLE);
            wcardView.setVisibility(View.VISIBLE);
        }

        // if no plan is set
        if (!planPrefs.getBoolean(getString(R.string.mobileplanset),false) && !planPrefs.getBoolean(getString(R.string.wifiplanset),false)){
            // The add-plan card is shown only when neither plan flag is set, so the dashboard
            // always offers either a plan card or a way to create one.
            addPlanCardView.setVisibility(View.VISIBLE);
        } else {
            addPlanCardView.setVisibility(View.GONE);
        }

        //  click listeners


        mplanholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "plan" extra tells PlanusageActivity which plan to show. The Wi-Fi holder
                // opens the same activity with "WiFi".
                Intent intent = new Intent(getActivity(), PlanusageActivity.class);
                intent.putExtra("plan","Mobile");
                startActivity(intent);
            }
        });

        wplanholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlanusageActivity.class);
                intent.putExtra("plan","WiFi");
                startActivity(intent);
            }
        });

        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        addPlanCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this dashboard in R.id.frame_container with the plan editor. No
                // addToBackStack is called, so Back does not undo this transaction.
                DataPlanFragment planfragment= new DataPlanFragment();
                getFragmentManager().beginTransaction().replace(R.id.frame_container,planfragment).commit();
            }
        });

        // The initial state is set before the listener is attached, so mirroring the running
        // Netspeed service does not start or stop it again.
        if (Netspeed.isRunning){
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Turning the switch on starts the Netspeed service even when offline; the
                // snackbar only warns. The choice is saved under R.string.speedservice in the
                // default shared preferences, not in usagePrefs or planPrefs.
                if (b){
                    //do stuff when Switch is ON

                    boolean isConnected = NetworkUtils.isConnected(activity);
                    if (isConnected){
                        //do nothing
                    } else {
                        Snackbar.make(compoundButton, activity.getString(R.string.noconnection), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                    Intent service = new Intent(activity, Netspeed.class);
                    activity.startService(service);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getString(R.string.speedservice),true);
                    // commit writes synchronously, so the flag is stored before the listener
                    // returns.
                    editor.commit();

                }
                else
                {
                    //do stuff when Switch if OFF
                    Intent service = new Intent(activity, Netspeed.class);
                    // Turning the switch off stops the same service and stores false under the
                    // same key.
                    activity.stopService(service);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getString(R.string.speedservice),false);
                    editor.commit();

                }
            }
        });

        //main task
        final Thread thread = new Thread(usageTask);
        // The sums run off the main thread because each month total reads 31 × 24 × 2 = 1488
        // preference values, and the Wi-Fi month total reads 2976. Results reach the views only
        // through uiHandler messages. The one-second traffic loop starts right after this call.
        thread.start();

        //refresh traffic
        refreshTraffic();

        return view;
    }

    //thread task
    private final Runnable usageTask = new Runnable() {
        // Reads day, month and year from one Calendar snapshot, so every total and the validity
        // text refer to the same day even if midnight passes during the run. Messages are sent in
        // order, and uiHandler on the main looper handles them in that order.
        public void run() {

            // load today data
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based and goes into the counter keys as is, so the stored
            // keys must use the same zero-based month. Only the date strings built for
            // remainingDays add 1.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            long mobileDay = getDayUsage(day,month,year);
            Message mobileToday = Message.obtain(uiHandler,msgMobileToday);
            mobileToday.obj = mobileDay;
            uiHandler.sendMessage(mobileToday);

            //loadMonthData
            long mobileMonth = getMonthUsage(month,year);
            Message mobileMonthMessage = Message.obtain(uiHandler,msgMobileMonth);
            mobileMonthMessage.obj = mobileMonth;
            uiHandler.sendMessage(mobileMonthMessage);

            //load today wifi data
            long wifiDay = getDayWifiOnlyUsage(day,month,year);
            Message wifiTodayMessage = Message.obtain(uiHandler,msgWifiToday);
            wifiTodayMessage.obj = wifiDay;
            uiHandler.sendMessage(wifiTodayMessage);

            //load month wifi data
            long wifiMonth = getMonthWifiOnlyUsage(month,year);
            final Message wifiMonthMessage = Message.obtain(uiHandler,msgWifiMonth);
            wifiMonthMessage.obj = wifiMonth;
            uiHandler.sendMessage(wifiMonthMessage);


            // load mobile plan data
            boolean mobilePlan = planPrefs.getBoolean(activity.getString(R.string.mobileplanset),false);
            if (mobilePlan){

                // load used data
                long usedData = usagePrefs.getLong(activity.getString(R.string.mplan_use),0);
                final Message mplanusedmessage = Message.obtain(uiHandler, msgMobilePlan);
                // The stored plan total is scaled by 1024, the same factor the hourly sums use,
                // before uiHandler formats it as bytes.
                mplanusedmessage.obj = usedData*1024;
                uiHandler.sendMessage(mplanusedmessage);

                // load valid unitl date
                int mendmonth = planPrefs.getInt(activity.getString(R.string.mendmonth),0);
                int mendday = planPrefs.getInt(activity.getString(R.string.mendday),0);
                int mendyear = planPrefs.getInt(activity.getString(R.string.mendyear),0);
                // Builds an MM/dd/yyyy HH:mm:ss string for remainingDays. The stored end month
                // gets +1 like the current month below, so both sides use one-based months.
                // Missing keys default to 0 for month, day and year.
                String validUntil = String.valueOf(mendmonth+1)+"/"+String.valueOf(mendday)+"/"+String.valueOf(mendyear)+" 00:00:00";

                //show remaining days
                String date = String.valueOf(month+1)+"/"+String.valueOf(day)+"/"+String.valueOf(year)+" 00:00:00";
                // Both strings are set at midnight, so the difference is whole days. For example,
                // end day 15 and today day 1 of the same month give "14 days ".
                String remainingDate = remainingDays(date,validUntil);
                final  Message mplanvaliditymessage = Message.obtain(uiHandler,msgMobilePlanValidity);
                mplanvaliditymessage.obj = remainingDate;
                uiHandler.sendMessage(mplanvaliditymessage);
            }

            // load wifi plan data
            boolean wifiPlan = planPrefs.getBoolean(activity.getString(R.string.wifiplanset), false);
            // Follows the same path as the mobile plan but uses the Wi-Fi keys and message codes 7
            // and 8.
            if (wifiPlan){

                // load used data
                long usedData = usagePrefs.getLong(activity.getString(R.string.wplan_use),0);
                final Message wplanusedmessage = Message.obtain(uiHandler,msgWifiPlan);
                wplanusedmessage.obj = usedData*1024;
                uiHandler.sendMessage(wplanusedmessage);

                // load valid unitl date
                int wendmonth = planPrefs.getInt(activity.getString(R.string.wendmonth),0);
                int wendday = planPrefs.getInt(activity.getString(R.string.wendday),0);
                int wendyear = planPrefs.getInt(activity.getString(R.string.wendyear),0);
                String validUntil = String.valueOf(wendmonth+1)+"/"+String.valueOf(wendday)+"/"+String.valueOf(wendyear)+" 00:00:00";

                //show remaining days
                String date = String.valueOf(month+1)+"/"+String.valueOf(day)+"/"+String.valueOf(year)+" 00:00:00";
                String remainingDate = remainingDays(date,validUntil);
                final  Message wplanvaliditymessage = Message.obtain(uiHandler,msgWifiPlanValidity);
                wplanvaliditymessage.obj = remainingDate;
                uiHandler.sendMessage(wplanvaliditymessage);

            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener set in onAttach so the detached host is no longer referenced.
        listener = null;
    }

    public interface OnFragmentInteractionListener {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the once-a-second refresh that refreshTraffic started for this view.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Used only by the one-second traffic loop, so onDestroyView can clear all of its callbacks
     * without dropping uiHandler's pending messages.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());

    //handler
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so this is the only place where usage results touch views.
            // Each branch casts msg.obj to the type usageTask stored for that code; any other type
            // under these codes throws ClassCastException.
            switch (msg.what){
                case msgMobileToday:
                    long mtoday = (long)msg.obj;
                    // The counter animates from the unit size of the value up to the value, so 5
                    // MB starts at 1 MB and values under 1 KB start at 0. The rising durations of
                    // 800, 1000, 1200 and 1500 ms make the four counters finish one after another.
                    animateCounter(unitFactor(mtoday),mtoday,mobileTodayText,800);
                    break;
                case msgMobileMonth:
                    long mmonth = (long)msg.obj;
                    animateCounter(unitFactor(mmonth),mmonth,mobileMonthText,1000);
                    break;
                case msgWifiToday:
                    long wtoday = (long) msg.obj;
                    animateCounter(unitFactor(wtoday),wtoday,wifiTodayText,1200);
                    break;
                case msgWifiMonth:
                    long wmonth = (long) msg.obj;
                    animateCounter(unitFactor(wmonth),wmonth,wifiMonthText,1500);
                    // The ad is requested only after the last of the four usage messages, so it
                    // loads once per run of usageTask and after the counters have started.
                    loadNativeAd();
                    break;
                //set plan data
                case msgMobilePlan:
                    long musage = (long) msg.obj;
                    // A limited plan shows a used-to-limit ratio. An unlimited plan has no limit,
                    // so only the used amount is shown.
                    boolean islimitedmplan = planPrefs.getBoolean(activity.getString(R.string.mobilelimitedplan),false);
                    if (islimitedmplan){
                        boolean datalimitunit = planPrefs.getBoolean(activity.getString(R.string.Mobiledatalimitinmb),true);
                        long planlimitinbytes;
                        if (datalimitunit){
                            planlimitinbytes = 1024*1024;
                        } else {
                            planlimitinbytes = 1024*1024*1024;
                        }
                        // The limit unit flag defaults to MB. For example, a limit of 2 in GB is 2
                        // × 1073741824 = 2147483648 bytes, and 1610612736 bytes used gives percent
                        // 0.75 and the text "Used : 1.5 GB  ( 75 % )". A stored limit of 0 makes
                        // percent infinite, or NaN when usage is also 0.
                        float planlimit = planPrefs.getInt(activity.getString(R.string.mobilelimit),0)*planlimitinbytes;
                        float percent = musage/planlimit;
                        //set color red
                        if (percent>0.90){
                            mobilePlanBar.setBackgroundColor(Color.RED);
                        }
                        mobilePlanUsageText.setText("Used : "+ formatBytes(musage)+"  ( "+ formatNumber(percent*100)+" % )");
                        // percent is a fraction, not a value from 0 to 100, and it becomes the
                        // bar's target layout weight.
                        MobileBarAnimation animation = new MobileBarAnimation(0,percent);
                        animation.setDuration(1500);
                        mobilePlanBar.startAnimation(animation);

                    } else {
                        mobilePlanUsageText.setText("Used : "+ formatBytes(musage)+" ( Unlimited )");
                        mobilePlanBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        // With no ratio to show, the bar animates to a fixed weight of 100 in the
                        // primary colour.
                        MobileBarAnimation animation = new MobileBarAnimation(0,100);
                        animation.setDuration(1500);
                        mobilePlanBar.startAnimation(animation);
                    }
                    break;
                case msgMobilePlanValidity:
                    String remainingmdays = (String) msg.obj;
                    // remainingDays already ends with "days ", so the text reads, for example,
                    // "Validity : 14 days remaining". A failed parse gives "Validity : remaining".
                    mobilePlanValidityText.setText("Validity : "+remainingmdays+"remaining");
                    break;
                case msgWifiPlan:
                    long wusage = (long) msg.obj;
                    // Mirrors the mobile branch with the Wi-Fi flag, limit, unit and bar,
                    // including the red colour above 90% and weight 100 for unlimited plans.
                    boolean islimitedwiplan = planPrefs.getBoolean(activity.getString(R.string.wifilimitedplan),false);
                    if (islimitedwiplan){
                        boolean datalimitunit = planPrefs.getBoolean(activity.getString(R.string.WiFidatalimitinmb),true);
                        long planlimitinbytes;
                        if (datalimitunit){
                            planlimitinbytes = 1024*1024;
                        } else {
                            planlimitinbytes = 1024*1024*1024;
                        }
                        float planlimit = planPrefs.getInt(activity.getString(R.string.wifilimit),0)*planlimitinbytes;
                        float percent = wusage/planlimit;
                        //set color red
                        if (percent>0.90){
                            wifiPlanBar.setBackgroundColor(Color.RED);
                        }
                        wifiPlanUsageText.setText("Used : "+ formatBytes(wusage)+"  ( "+ formatNumber(percent*100)+" % )");
                        WifiBarAnimation animation = new WifiBarAnimation(0,percent);
                        animation.setDuration(1500);
                        wifiPlanBar.startAnimation(animation);

                    } else {
                        wifiPlanUsageText.setText("Used : "+ formatBytes(wusage)+" ( Unlimited )");
                        wifiPlanBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        WifiBarAnimation animation = new WifiBarAnimation(0,100);
                        animation.setDuration(1500);
                        wifiPlanBar.startAnimation(animation);
                    }
                    break;
                case msgWifiPlanValidity:
                    String remainingwdays = (String) msg.obj;
                    wifiPlanValidityText.setText("Validity : "+remainingwdays+"remaining");
                    break;
                default:
                    break;
            }
        }
    };

    // formate number
    public static String formatNumber(double number){
        // The pattern #.## keeps at most two fraction digits, drops trailing zeros and uses
        // DecimalFormat's default HALF_EVEN rounding. So 1.5 gives "1.5", 2.0 gives "2" and 15.625
        // gives "15.62". Separators follow the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        String formate = df.format(number);
        return formate;
    }

    // data usage format
    public static String formatBytes( long Bytes)
    {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        long tb = gb * 1024;
        long pb = tb * 1024;
        long eb = pb * 1024;

        // Picks the largest binary unit, in steps of 1024, that is not above the value and divides
        // as a double. So 1536 gives "1.5 KB" and 1048576 gives "1 MB". Anything under 1024,
        // negatives included, is printed as whole bytes.
        if (Bytes < kb)
        {
            return formatNumber(Bytes)+ " Byte";
        }
        else if (Bytes >= kb && Bytes < mb)
        {
            return formatNumber((double)Bytes /kb) + " KB";
        }
        else if (Bytes >= mb && Bytes < gb)
        {
            return formatNumber((double)Bytes /mb)+ " MB";
        }
        else if (Bytes >= gb && Bytes < tb)
        {
            return formatNumber((double)Bytes /gb) + " GB";
        }
        else if (Bytes >= tb && Bytes < pb)
        {
            return formatNumber((double)Bytes /tb) + " TB";
        }
        else if (Bytes >= pb && Bytes < eb)
        {
            return formatNumber((double)Bytes /pb) + " Pb";
        }
        else if (Bytes >= eb )
        {
            return formatNumber((double)Bytes /eb) + " Eb";
        } else {
            return "0";
        }
    }


    // animation
    public void animateCounter(float f1, float f2, final TextView target, long animationDuration) {
        // On each frame the animated float is truncated to whole bytes and formatted again, so the
        // unit suffix can change mid-animation, for example from KB to MB when the counter passes
        // 1048576.
        ValueAnimator animator = ValueAnimator.ofFloat(f1, f2);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String message = formatBytes((long)(float) animation.getAnimatedValue());
                target.setText(message);
            }
        });
        animator.start();
    }

    //dynamic bar animation
    private class MobileBarAnimation extends Animation {
        /**
         * Interpolates mobilePlanBar's LinearLayout weight from startWeight to startWeight +
         * weightDelta as interpolatedTime runs from 0 to 1. handleMessage always starts it at 0.
         */
        private final float startWeight;
        private final float weightDelta;

        private MobileBarAnimation(float startWeight, float endWeight) {
            this.startWeight = startWeight;
            this.weightDelta = endWeight - startWeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The weight is written back through setLayoutParams, which requests a new layout on
            // every frame. willChangeBounds returning true tells the animation framework that the
            // view's bounds change.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mobilePlanBar.getLayoutParams();
            params.weight = startWeight + weightDelta * interpolatedTime;
            mobilePlanBar.setLayoutParams(params);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    //dynamic bar animation
    private class WifiBarAnimation extends Animation {
        /**
         * Identical to MobileBarAnimation except that it resizes wifiPlanBar.
         */
        private final float startWeight;
        private final float weightDelta;

        private WifiBarAnimation(float startWeight, float endWeight) {
            this.startWeight = startWeight;
            this.weightDelta = endWeight - startWeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wifiPlanBar.getLayoutParams();
            params.weight = startWeight + weightDelta * interpolatedTime;
            wifiPlanBar.setLayoutParams(params);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


    // get month usage
    public long getMonthUsage(int calmonth, int calyear){
        // Scans day numbers 1 to 31 for every month and reads both mobile counters for each of the
        // 24 hours. Keys that were never written, such as day 31 of a 30-day month, read as 0 and
        // add nothing.
        long monthonlyUsage = 0;
        for (int dayNumber=1; dayNumber<32;dayNumber++){
            long uponlyusage = 0;
            long downonlyusage = 0;
            for (int hourNumber = 0; hourNumber<24; hourNumber++ ){
                // The key is year/month/day/hour followed by the suffix resource, with the month
                // zero-based as passed in. For example, hour 7 of day 3 in month 0 ends in
                // "/0/3/7" before the suffix.
                String currentdate = String.valueOf(calyear)+"/"+String.valueOf(calmonth)+"/"+String.valueOf(dayNumber)+"/"+String.valueOf(hourNumber);
                long mdown = usagePrefs.getLong(currentdate+activity.getString(R.string.mdown),0);
                long mup = usagePrefs.getLong(currentdate+activity.getString(R.string.mup),0);
                downonlyusage += mdown;
                uponlyusage += mup;
            }
            // Each day's down plus up sum is scaled by 1024 and added to the running total. The
            // arithmetic is done in float and then cast back to long.
            monthonlyUsage = (long)(((float) downonlyusage + uponlyusage)*1024+monthonlyUsage);
        }
        return monthonlyUsage;
    }

    /**
     * Reads the same keys as getMonthUsage for one day: 24 hours of mobile down plus up, with each
     * hour scaled by 1024. For example, an hour with 300 down and 100 up adds 409600.
     */
    public long getDayUsage(int day, int calmonth, int calyear){
        long dayusage = 0;
        for (int hournumber = 0; hournumber<24;hournumber++){
            String currentdate = String.valueOf(calyear)+"/"+String.valueOf(calmonth)+"/"+String.valueOf(day)+"/"+String.valueOf(hournumber);
            long mdown = usagePrefs.getLong(currentdate+activity.getString(R.string.mdown),0);
            long mup = usagePrefs.getLong(currentdate+activity.getString(R.string.mup),0);
            long hourusage = (mdown+mup)*1024;
            dayusage += hourusage;
        }
        return dayusage;
    }

    // dynamic network unit change
    public static float unitFactor(long byteValue) {
        // Returns the size of the unit that formatBytes would pick, so a counter can start from
        // one of that unit. For example, 3000 gives 1024 and 5242880 gives 1048576. Values below
        // 1024, negatives included, give 0.
        float dVal = 0;
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        long tb = gb * 1024;
        long pb = tb * 1024;
        long eb = pb * 1024;
        if (byteValue < kb){
            //Byte
        } else if (byteValue>=kb && byteValue< mb){
            // KB
            dVal= kb;
        } else if (byteValue>=mb && byteValue< gb){
            // MB
            dVal = mb;
        } else if (byteValue>= gb && byteValue< tb){
            // GB
            dVal = gb;
        } else if (byteValue>= tb && byteValue<pb){
            // Tb
            dVal = tb;
        } else  if (byteValue>=pb && byteValue< eb){
            // Pb
            dVal = pb;
        } else if (byteValue >= eb){
            //EB
            dVal = eb;
        }
        return dVal;
    }

    /**
     * Wi-Fi-only usage for an hour is the wdown and wup counters minus the mdown and mup counters
     * for the same hour, summed over days 1 to 31 and scaled by 1024 per day as in getMonthUsage.
     */
    public long getMonthWifiOnlyUsage(int calmonth, int calyear){
        long monthonlyUsage = 0;
        for (int dayNumber=1; dayNumber<32;dayNumber++){
            long uponlyusage = 0;
            long downonlyusage = 0;
            for (int hourNumber = 0; hourNumber<24; hourNumber++ ){
                String currentdate = String.valueOf(calyear)+"/"+String.valueOf(calmonth)+"/"+String.valueOf(dayNumber)+"/"+String.valueOf(hourNumber);
                long wifidown = usagePrefs.getLong(currentdate+activity.getString(R.string.wdown),0) - usagePrefs.getLong(currentdate+activity.getString(R.string.mdown),0);
                long wifiup = usagePrefs.getLong(currentdate+activity.getString(R.string.wup),0) - usagePrefs.getLong(currentdate+activity.getString(R.string.mup),0);
                // An hour is dropped whole when either difference is negative, even if the other
                // one is positive. For example, wdown 500, mdown 200, wup 100 and mup 40 add (300
                // + 60) × 1024 = 368640 to the day's total, but with wup 30 the hour adds nothing.
                if (wifidown >= 0 && wifiup >=0){
                    downonlyusage += wifiup;
                    uponlyusage += wifidown;
                }
            }
            monthonlyUsage = (long)(((float) downonlyusage + uponlyusage)*1024+monthonlyUsage);
        }
        return monthonlyUsage;
    }

    /**
     * The one-day form of getMonthWifiOnlyUsage, using the same subtraction and the same rule of
     * skipping an hour with a negative difference.
     */
    public long getDayWifiOnlyUsage(int day, int month, int year) {
        long dayonlyusage = 0;
        for (int hournumber = 0; hournumber<24;hournumber++){
            String currentdate = String.valueOf(year)+"/"+String.valueOf(month)+"/"+String.valueOf(day)+"/"+String.valueOf(hournumber);
            long wifidown = usagePrefs.getLong(currentdate+activity.getString(R.string.wdown),0) - usagePrefs.getLong(currentdate+activity.getString(R.string.mdown),0);
            long wifiup = usagePrefs.getLong(currentdate+activity.getString(R.string.wup),0) - usagePrefs.getLong(currentdate+activity.getString(R.string.mup),0);
            if (wifidown >= 0 && wifiup >=0){
                long hourusage = (wifidown+wifiup)*1024;
                dayonlyusage = hourusage + dayonlyusage;
            }
        }
        return dayonlyusage;
    }


    // calculate remaining days
    public static String remainingDays(String date1,String date2)
    {
        String remaingDays = "";
        // Both strings must match MM/dd/yyyy HH:mm:ss. On a parse failure the stack trace is
        // printed and "" is returned.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        // Read as UTC, so a daylight-saving change between the dates takes no hour off the days.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(date1);
            d2 = format.parse(date2);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            // Integer division truncates toward zero, so a partial day counts as none, and an end
            // date that has already passed gives a negative count such as "-3 days ".
            long diffDays = diff / (24 * 60 * 60 * 1000);

            // Only the day count goes into the result; seconds, minutes and hours play no part in
            // the returned text.
            remaingDays = String.valueOf(diffDays)+" days ";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return remaingDays;
    }

    //RefreshTraffic
    public void refreshTraffic() {
        // Schedules one sample 1000 ms ahead on refreshHandler. The sample ends by calling
        // refreshTraffic again, so the loop runs about once a second until onDestroyView removes
        // refreshHandler's callbacks.
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sampleCount > 0) {
                    //Calculated the delta for uploaded and downloaded traffic
                    if (NetworkUtils.isWifiConnected(activity)){
                        // On Wi-Fi the device-wide totals are diffed; otherwise only the mobile
                        // counters are. For example, a total received count moving from 5000000 to
                        // 5250000 gives downloadDelta 250000, shown as "244.14 KB/s".
                        downloadDelta = TrafficStats.getTotalRxBytes() - lastTotalRxBytes;
                        uploadDelta = TrafficStats.getTotalTxBytes() - lastTotalTxBytes;
                    } else {
                        downloadDelta = TrafficStats.getMobileRxBytes() - lastMobileRxBytes;
                        uploadDelta = TrafficStats.getMobileTxBytes() - lastMobileTxBytes;
                    }
                } else {

                    downloadDelta = 0;
                    uploadDelta = 0;
                }
                // All four baselines are stored on every tick, including the first, so the next
                // tick always has a one-second window whichever network is active then.
                lastTotalRxBytes = TrafficStats.getTotalRxBytes();
                lastTotalTxBytes = TrafficStats.getTotalTxBytes();
                lastMobileRxBytes = TrafficStats.getMobileRxBytes();
                lastMobileTxBytes = TrafficStats.getMobileTxBytes();

                //update connnection state
                if (NetworkUtils.isConnected(activity)){
                    connectionState = "Connected";
                } else {
                    connectionState = "Disconnected";
                }

                connectionStatusText.setText(connectionState);

                //update network
                String niceName = "WiFi";
                String mobileNetworkType = "";
                String networkType = NetworkUtils.getNetworkTypeName(activity);
                // The network type name is shown as is, unless it equals MOBILE ignoring case. In
                // that case the subtype name replaces it.
                if (networkType.equalsIgnoreCase("MOBILE")) {
                    mobileNetworkType = NetworkUtils.getNetworkSubtypeName(activity);
                    niceName = mobileNetworkType;
                } else {
                    niceName = networkType;
                }

                networkText.setText(niceName);

                //speed notification
                SharedPreferences notificationpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                // The "notificationswitch" entry in the default preferences selects bits per
                // second when true and bytes per second when false or absent.
                Boolean identifier= notificationpreferences.getBoolean("notificationswitch", false);
                if(identifier) {
                    String download = formatBitsPerSecond(downloadDelta);
                    String upload = formatBitsPerSecond(uploadDelta);

                    downloadSpeedText.setText(download);
                    uploadSpeedText.setText(upload);
                }
                else
                {
                    String download = formatBytesPerSecond(downloadDelta);
                    String upload = formatBytesPerSecond(uploadDelta);

                    downloadSpeedText.setText(download);
                    uploadSpeedText.setText(upload);
                }
                // Set after the first tick so that later ticks compute real deltas instead of
                // zero.
                sampleCount = 1;

                // Reposting from inside the runnable does not nest calls: each tick returns before
                // the next one runs, so the loop does not grow the stack.
                refreshTraffic();
            }
        }, 1000);
    }

    /**
     * Uses the same 1024-step unit choice as formatBytes with per-second suffixes. For example,
     * 250000 gives "244.14 KB/s" and 500 gives "500 B/s".
     */
    public static String formatBytesPerSecond( long BytesPerSecond)
    {

        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        long tb = gb * 1024;
        long pb = tb * 1024;
        long eb = pb * 1024;

        if (BytesPerSecond < kb)
        {
            return formatNumber(BytesPerSecond)+ " B/s";
        }
        else if (BytesPerSecond >= kb && BytesPerSecond < mb)
        {
            return formatNumber((double)BytesPerSecond /kb) + " KB/s";
        }
        else if (BytesPerSecond >= mb && BytesPerSecond < gb)
        {
            return formatNumber((double)BytesPerSecond /mb)+ " MB/s";
        }
        else if (BytesPerSecond >= gb && BytesPerSecond < tb)
        {
            return formatNumber((double)BytesPerSecond /gb) + " GB/s";
        }
        else if (BytesPerSecond >= tb && BytesPerSecond < pb)
        {
            return formatNumber((double)BytesPerSecond /tb) + " TB/s";
        }
        else if (BytesPerSecond >= pb && BytesPerSecond < eb)
        {
            return formatNumber((double)BytesPerSecond /pb) + " Pb";
        }
        else if (BytesPerSecond >= eb )
        {
            return formatNumber((double)BytesPerSecond /eb) + " Eb";
        } else {
            return "0";
        }
    }

    public static String formatBitsPerSecond( long BytesPerSecond)
    {
        // Converts to bits first and then divides in steps of 1024. For example, 2000 bytes per
        // second is 16000 bits, shown as "15.62 Kbps".
        long bitsPerSecond = 8 * BytesPerSecond;
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        long tb = gb * 1024;
        long pb = tb * 1024;
        long eb = pb * 1024;

        if (bitsPerSecond < kb)
        {
            return formatNumber(bitsPerSecond)+ " bps";
        }
        else if (bitsPerSecond >= kb && bitsPerSecond < mb)
        {
            return formatNumber((double)bitsPerSecond /kb) + " Kbps";
        }
        else if (bitsPerSecond >= mb && bitsPerSecond < gb)
        {
            return formatNumber((double)bitsPerSecond /mb)+ " Mbps";
        }
        else if (bitsPerSecond >= gb && bitsPerSecond < tb)
        {
            return formatNumber((double)bitsPerSecond /gb) + " Gbps";
        }
        else if (bitsPerSecond >= tb && bitsPerSecond < pb)
        {
            return formatNumber((double)bitsPerSecond /tb) + " TB/s";
        }
        else if (bitsPerSecond >= pb && bitsPerSecond< eb)
        {
            return formatNumber((double)bitsPerSecond /pb) + " Pb";
        }
        else if (bitsPerSecond >= eb)
        {
            return formatNumber((double)bitsPerSecond /eb) + " Eb";
        } else {
            return "0";
        }
    }

    /**
     * Creates a new native ad, attaches the listener and then requests the ad with all media
     * cached. The container is shown only from onAdLoaded and is hidden on error.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(activity, "YOUR_PLACEMENT_ID");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);

                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                // nativeAdView, inflated in onCreateView, is attached to adContainer only here.
                // Its child views are then looked up and filled from the loaded ad's title, social
                // context, body, call to action, icon and media.
                adContainer.addView(nativeAdView);

                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ad_choices_container);
                // The ad-choices view is built from the loaded ad and added to the container
                // inside the inflated ad layout.
                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title, the media view and the call-to-action button are registered as
                // clickable, with adContainer as the ad's view.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }
}
