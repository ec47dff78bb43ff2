/*
 * Shows stored data usage as a stacked bar chart of download and upload, either per hour of one
 * day or per day of one month, for mobile or Wi-Fi, where Wi-Fi usage is the stored Wi-Fi counter
 * minus the mobile counter. Two spinners choose the source and the granularity, and two buttons
 * step the shared selectedDate back or forward. Each choice calls one of four show methods, which
 * read counters from a private SharedPreferences file under year/month/day/hour keys, rebuild the
 * chart data and write the same date-plus-total summary to both the label and the text switcher.
 * The context field must be set in onCreate before onCreateView runs, since the view factory and
 * every show method use it.
 */
package com.cyvitix.datausage;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 Fragment class responsible for displaying usage in Bar chart
 */
public class DataUsageFragment2 extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener{

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Bundle keys read in onCreate.
	 */
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * Set from getActivity in onCreate; used by the switcher's view factory, the spinner adapters,
	 * the animations and every preference read.
	 */
	Context context;

	private BarChart chart;
	private TextView dateLabel;
	private TextSwitcher summarySwitcher;

	//0 = hourly view 1 = daily view
	private int viewMode = 0;

	/**
	 * Twelve empty names until onCreate replaces them with R.array.months, which is indexed by the
	 * zero-based Calendar.MONTH.
	 */
	protected String[] monthNames = {"","","","","","","","","","","",""};
	private int initialMonth = 0;
	// mobile download and upload keys
	public  String mobileDownKey = "mdown";
	public  String mobileUpKey = "mup";
	/**
	 * Current source: false reads mobile counters, true Wi-Fi; the source spinner sets it.
	 */
	private boolean showWifi = false;
	/**
	 * Both step buttons mutate this date in place, and the granularity spinner replaces it.
	 * Lookups use its year and month, plus its day in hourly mode.
	 */
	public Calendar selectedDate;

	public DataUsageFragment2() {
	}

	/**
	 * Renders at most two fraction digits with no trailing zeros, so 1.5 gives "1.5" and 2.0 gives
	 * "2". Rounding uses DecimalFormat's default half-even mode.
	 */
	public static String formatNumber(double d)
	{
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		return twoDForm.format(d);
	}

	/**
	 * Picks the largest binary unit not above the value and divides by it. For example, 1536 is at
	 * least 1024 but below 1048576, so it prints 1536/1024 = "1.5 KB". Any value below 1024,
	 * negative ones included, takes the byte branch, and eb is 2^60, which still fits in a long.
	 */
	public static String formatBytes(long bytes){
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		long tb = gb * 1024;
		long pb = tb * 1024;
		long eb = pb * 1024;
		if (bytes < kb){
			return formatNumber(bytes) + " byte";
		}else if(bytes >= kb && bytes < mb){
			return formatNumber(bytes / (double)kb) + " KB";
		}else if(bytes >= mb && bytes < gb){
			return formatNumber(bytes / (double)mb) + " MB";
		}else if(bytes >= gb && bytes < tb){
			return formatNumber(bytes / (double)gb) + " GB";
		}else if(bytes >= tb && bytes < pb){
			return formatNumber(bytes / (double)tb) + " TB";
		}else if(bytes >= pb && bytes < eb){
			return formatNumber(bytes / (double)pb) + " Pb";
		}else if(bytes >= eb){
			return formatNumber(bytes / (double)eb) + " Eb";
		}
		else{
			return "0";
		}
	}

	/**
	 * Runs before onCreateView, which depends on the context and monthNames set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		context = getActivity();
		monthNames = getResources().getStringArray(R.array.months);
	}

	/**
	 * Wires the views, sets up the chart's axes and legend, and installs both spinner listeners.
	 * It then draws the first chart, hourly for today, from whichever source
	 * NetworkUtils.isWifiConnected reports.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_data__usage, container, false);
		dateLabel = (TextView) view.findViewById(R.id.textView1);

		summarySwitcher = (TextSwitcher) view.findViewById(R.id.textSwitcher);
		// The switcher asks this factory for the child TextViews it alternates between on each
		// setText, so all of them share the same centred 16sp black style.
		summarySwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			public View makeView() {
				TextView myText = new TextView(context);
				myText.setGravity(Gravity.CENTER_HORIZONTAL);
				myText.setTextSize(16);
				myText.setTextColor(Color.BLACK);
				return myText;
			}
		});

		// button1 steps back and button2 steps forward, through the listeners defined below.
		Button  prev = (Button) view.findViewById(R.id.button1);
		prev.setOnClickListener(previousClickListener);

		Button next = (Button) view.findViewById(R.id.button2);
		next.setOnClickListener(nextClickListener);

		// Sets the initial source and date.
		showWifi = NetworkUtils.isWifiConnected(context);
		selectedDate = Calendar.getInstance();
		initialMonth = selectedDate.get(Calendar.MONTH);

		//adding bar chart and attributes
		chart = (BarChart) view.findViewById(R.id.chart1);
		// Only value selection is registered; when a bar is highlighted, the chart draws the
		// marker view set next.
		chart.setOnChartValueSelectedListener(this);
		chart.setDescription("");
		chart.setPinchZoom(false);
		chart.setDrawValueAboveBar(false);

		ChartMarkerView mv = new ChartMarkerView(context, R.layout.custom_marker_view);
		chart.setMarkerView(mv);

		//set left axis attributes
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		
		YAxis rightAxis = chart.getAxisRight();
		// With the right axis off, values appear only on the left axis, with labels outside the
		// chart.
		rightAxis.setEnabled(false);
		
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		//change legend position
		Legend l = chart.getLegend();
	    l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
	    l.setFormSize(8f);
	    l.setFormToTextSpace(4f);
	    l.setXEntrySpace(6f);

		Spinner spinner = (Spinner) view.findViewById(R.id.spinner4);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
				R.array.dataaction_type, android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Source spinner: position 0 means mobile and any other position means Wi-Fi. It keeps
		// viewMode and selectedDate, so the same day or month is redrawn from the other source
		// with a fade-in and no fade-out.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {

				if(position==0){
					Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
					Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
					
					summarySwitcher.setInAnimation(in);
					summarySwitcher.setOutAnimation(null);

					showWifi=false;
					if(viewMode==0)
						showMobileHourly(selectedDate);
					else if(viewMode==1)
						showMobileDaily(selectedDate);
				}else{
					showWifi=true;
					Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
					Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
					
					summarySwitcher.setInAnimation(in);
					summarySwitcher.setOutAnimation(null);
					
					if(viewMode==0)
						showWifiHourly(selectedDate);
					else if(viewMode==1)
						showWifiDaily(selectedDate);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner3);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context,
				R.array.dataaction_list, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		// Granularity spinner: position 0 means hourly and any other position means daily. Unlike
		// the source spinner, it replaces selectedDate with a fresh Calendar for now, so switching
		// granularity always jumps back to the current day or month.
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
				Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);	
				summarySwitcher.setInAnimation(in);
				summarySwitcher.setOutAnimation(null);
				if(position==0){
					Calendar today = Calendar.getInstance();
					if(showWifi)
						showWifiHourly(today);
					else
						showMobileHourly(today);
					// viewMode and selectedDate are set after drawing. This order does no harm,
					// because the show methods take the date as a parameter rather than reading
					// the field.
					viewMode = 0;
					selectedDate = today;
				}else{
					Calendar today = Calendar.getInstance();
					if(showWifi)
						showWifiDaily(today);
					else 
						showMobileDaily(today);

			        viewMode = 1;
					selectedDate= today;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Draws once directly, then aligns the source spinner with showWifi, so its listener, when
		// it fires, redraws the same source instead of flipping it.
		if(showWifi){
			showWifiHourly(selectedDate);
			spinner.setSelection(1);
		}else{
			showMobileHourly(selectedDate);
			spinner.setSelection(0);
		}
		return view;
	}

	
	/**
	 * Steps forward only while selectedDate is earlier than this moment one day ago, and
	 * Calendar.before compares full instants, so time of day matters. For example, with
	 * selectedDate at yesterday 09:00 and now 10:00, the gate is yesterday 10:00, so the step is
	 * taken and today is shown; once today is shown, nothing moves. In daily mode the same gate
	 * applies, but the step is one month.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
	
		public void onClick(View v) {
			Calendar today = Calendar.getInstance();
			today.add(Calendar.DATE, -1);

			// Despite the variable names, the switcher gets slide_in_right as its in-animation and
			// slide_out_left as its out-animation. Both are set even when the gate below blocks
			// the step.
			Animation in = AnimationUtils.loadAnimation(context,R.anim.slide_out_left);
			Animation out = AnimationUtils.loadAnimation(context,R.anim.slide_in_right);

			summarySwitcher.setInAnimation(out);
			summarySwitcher.setOutAnimation(in);
			if(viewMode==0){
				if(selectedDate.before(today)){
					selectedDate.add(Calendar.DATE, 1);
					if(showWifi)
						showWifiHourly(selectedDate);
					else
						showMobileHourly(selectedDate);
				}
			}else if(viewMode==1){
				if(selectedDate.before(today)){
					selectedDate.add(Calendar.MONTH, 1);
					if(showWifi)
						showWifiDaily(selectedDate);
					else {
						showMobileDaily(selectedDate);
					}
				}
			}
		}
	};
	
	/**
	 * Steps back by a day or a month with no lower limit. Calendar.add rolls across month and year
	 * boundaries, and a month step from the 31st lands on the last day of a shorter month.
	 */
	private View.OnClickListener previousClickListener = new View.OnClickListener() {

		public void onClick(View v) {
		Animation in = AnimationUtils.loadAnimation(context,R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(context,R.anim.slide_out_right);

			summarySwitcher.setInAnimation(in);
			summarySwitcher.setOutAnimation(out);
			if(viewMode==0){					
				selectedDate.add(Calendar.DATE, -1);
				if(showWifi)
					showWifiHourly(selectedDate);
				else
					showMobileHourly(selectedDate);
			}else if(viewMode==1){					
				selectedDate.add(Calendar.MONTH, -1);
				if(showWifi)
					showWifiDaily(selectedDate);
				else {
					showMobileDaily(selectedDate);
				}
			}
		}
	};
	
	/**
	 * Reads the 24 hourly mobile counters of one day. Keys are year/month/day/hour followed by the
	 * mdown or mup string resource, with a zero-based month, so 14:00 on 5 March 2024 uses the
	 * prefix 2024/2/5/14. Missing keys read as 0, so hours with no record show as empty bars.
	 */
	private void showMobileHourly(Calendar selectedDate){
		int selectYear = selectedDate.get(Calendar.YEAR);
		int selectMonth = selectedDate.get(Calendar.MONTH);
		int selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH);
		SharedPreferences logs = context.getSharedPreferences(getString(R.string.preference_data),Context.MODE_PRIVATE);
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		long total =0;

		for (int i = 0; i < 24; i++) {
			xVals.add(String.valueOf(i));
		}

		for (int i = 0; i < 24; i++) {
			String key =  String.valueOf(selectYear)+"/"+String.valueOf(selectMonth)+"/"+String.valueOf(selectedDay)+"/"+String.valueOf(i);
			long mobileDownFromPreference = logs.getLong(key+context.getString(R.string.mdown), 0);
			long  mobileUpFromPreference = logs.getLong(key+context.getString(R.string.mup), 0);
			float downB = (float)mobileDownFromPreference;
			float upB = (float)mobileUpFromPreference;
			// The stored counters are in KB, so each stack value is in MB (2048 stored plots as
			// 2.0) and the total, times 1024, is in bytes.
			float mdown = downB/1024f;
			float mup = upB/1024f;
			// Download is the lower stack segment and upload the upper, matching the stack labels
			// and the two colors from chartColors.
			yVals1.add(new BarEntry(new float[]{mdown,mup}, i));
			// The compound assignment narrows the float product back to long, so the total keeps
			// only float precision.
			total += (upB+downB)*1024f;
		}

		BarDataSet set1 = new BarDataSet(yVals1, "Mobile Data usage per hour in MB");
		set1.setColors(chartColors());
		set1.setStackLabels(new String[] { "Download", "Upload" });

		ArrayList<BarDataSet> dataSet = new ArrayList<BarDataSet>();
		dataSet.add(set1);

		BarData data = new BarData(xVals, dataSet);

		// The data is replaced before invalidate and the 1000 ms Y animation, so the animation
		// runs over the new bars.
		chart.setData(data);
		chart.invalidate();
		// The modulo keeps the month index within the array's length.
		dateLabel.setText(String.valueOf(selectedDay)+" "+monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+ "  ("+formatBytes(total)+")");
		summarySwitcher.setText(String.valueOf(selectedDay)+" "+monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+ "  ("+formatBytes(total)+")");
		chart.animateY(1000);
	}

	
	/**
	 * Derives Wi-Fi usage per hour as the Wi-Fi counter minus the mobile counter under the same
	 * key prefix. For example, a Wi-Fi download of 5000 with a mobile download of 1200 plots
	 * 3800/1024, about 3.71.
	 */
	private void showWifiHourly(Calendar selectedDate){
		int selectYear = selectedDate.get(Calendar.YEAR);
		int selectMonth = selectedDate.get(Calendar.MONTH);
		int selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH);

		SharedPreferences logs = context.getSharedPreferences(getString(R.string.preference_data),Context.MODE_PRIVATE);
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		long total = 0;
		for (int i = 0; i < 24; i++) {
			xVals.add(String.valueOf(i));
		}

		for (int i = 0; i < 24; i++) {
			String key =  String.valueOf(selectYear)+"/"+String.valueOf(selectMonth)+"/"+String.valueOf(selectedDay)+"/"+String.valueOf(i);
			long wifiDownFromPreference = logs.getLong(key+context.getString(R.string.wdown), 0);
			long  wifiUpFromPreference = logs.getLong(key+context.getString(R.string.wup), 0);

			//mobile download and upload from preferences
			long  mobileDownFromPreference = logs.getLong(key+context.getString(R.string.mdown), 0);
			long  mobileUpFromPreference = logs.getLong(key+context.getString(R.string.mup), 0);

			//calculate exact wifi usage
			long wifiDown = wifiDownFromPreference-mobileDownFromPreference;
			long wifiUp = wifiUpFromPreference-mobileUpFromPreference;

			// If either difference is negative, the hour gets no entry at all and adds nothing to
			// the total. So its download bar is dropped too when only the upload value went
			// negative.
			if(wifiDown>=0 && wifiUp>=0){
				float downB = (float)wifiDown;
				float upB = (float)wifiUp;
				float wdown = downB/1024f;
				float wup = upB/1024f;
				yVals1.add(new BarEntry(new float[]{wdown,wup}, i));
				total += (upB+downB)*1024f;
			}
		}

		BarDataSet set1 = new BarDataSet(yVals1, "WIFI Data usage per hour in MB");
		set1.setColors(chartColors());
		set1.setStackLabels(new String[] { "Download",
		"Upload" });

		ArrayList<BarDataSet> dataSet = new ArrayList<BarDataSet>();
		dataSet.add(set1);

		BarData data = new BarData(xVals, dataSet);

		chart.setData(data);
		chart.invalidate();
		dateLabel.setText(String.valueOf(selectedDay)+" "+monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+ "  ("+formatBytes(total)+")");
		chart.animateY(1000);
		summarySwitcher.setText(String.valueOf(selectedDay)+" "+monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+ "  ("+formatBytes(total)+")");
	}

	/**
	 * Two colors applied in stack order: the first for download, the second for upload.
	 */
	private int[] chartColors() {
		return new int[] { 
				ColorTemplate.COLORFUL_COLORS[3],
				ColorTemplate.JOYFUL_COLORS[1] };

	}
	
	/**
	 * Sums the 24 hourly mobile counters of each day before converting, so each bar is one day.
	 * The axis always has 31 slots labelled 1 to 31; days beyond the month's end read keys with
	 * that day number, which give 0 when absent. Each call makes 31 × 24 × 2 = 1488 preference
	 * reads.
	 */
	private void showMobileDaily(Calendar selectedDate){
		int selectYear = selectedDate.get(Calendar.YEAR);
		int selectedMonth = selectedDate.get(Calendar.MONTH);
		SharedPreferences logs = context.getSharedPreferences(getString(R.string.preference_data),Context.MODE_PRIVATE);
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		long total = 0;
		for (int i = 1; i< 32; i++) {
			xVals.add(String.valueOf(i));
		}

		for (int i = 1; i < 32; i++) {
			long mobDown = 0;
			long mobUp = 0;
			for (int hr = 0; hr < 24; hr++) {
				String key =  String.valueOf(selectYear)+"/"+String.valueOf(selectedMonth)+"/"+String.valueOf(i)+"/"+String.valueOf(hr);
				long mdown = logs.getLong(key+context.getString(R.string.mdown), 0);
				long mup = logs.getLong(key+context.getString(R.string.mup), 0);
				mobDown += mdown;
				mobUp += mup;
			}
			float downB = (float)mobDown;
			float upB = (float)mobUp;
			float mdown = downB/1024f;
			float mup = upB/1024f;
			// Day i goes to x index i-1, so day 1 sits in slot 0 under the label "1".
			yVals1.add(new BarEntry(new float[]{mdown,mup}, i-1));
			total += (upB+downB)*1024f;
		}
		BarDataSet set1 = new BarDataSet(yVals1, "Mobile Data usage per day in MB");
		set1.setColors(chartColors());
		set1.setStackLabels(new String[] { "Download","Upload" });

		ArrayList<BarDataSet> dataSet = new ArrayList<BarDataSet>();
		dataSet.add(set1);

		BarData data = new BarData(xVals, dataSet);

		chart.setData(data);
		chart.invalidate();

		// Daily summaries carry only the month name and the total, with no day or year.
		dateLabel.setText(monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+ "  ("+formatBytes(total)+")");
		summarySwitcher.setText(monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+ "  ("+formatBytes(total)+")");
		chart.animateY(1000);
	}
	
	/**
	 * Works like showMobileDaily, but each hour's Wi-Fi value is the Wi-Fi counter minus the
	 * mobile one, which takes four reads per hour.
	 */
	private void showWifiDaily(Calendar selectedDate){
		int selectYear = selectedDate.get(Calendar.YEAR);
		int selectedMonth = selectedDate.get(Calendar.MONTH);
		SharedPreferences logs = context.getSharedPreferences(getString(R.string.preference_data),Context.MODE_PRIVATE);
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		long total = 0;
		for (int i = 1; i< 32; i++) {
			xVals.add(String.valueOf(i));
		}

		for (int i = 1; i < 32; i++) {
			long wifDown = 0;
			long wifUp = 0;
			for (int hr = 0; hr < 24; hr++) {
				String key =  String.valueOf(selectYear)+"/"+String.valueOf(selectedMonth)+"/"+String.valueOf(i)+"/"+String.valueOf(hr);
				long wdown = logs.getLong(key+context.getString(R.string.wdown), 0);
				long wup = logs.getLong(key+context.getString(R.string.wup), 0);

				//mobile download and upload from preferences
				long  mobileDown = logs.getLong(key+context.getString(R.string.mdown), 0);
				long  mobileUp = logs.getLong(key+context.getString(R.string.mup), 0);

				//calculate exact wifi usage
				long wifiDown = wdown-mobileDown;
				long wifiUp = wup-mobileUp;

				// Negative hours are skipped one at a time. Unlike in the hourly view, every day
				// still gets an entry, possibly zero, built from only its non-negative hours.
				if(wifiDown>=0 && wifiUp>=0){
					wifDown += wifiDown;
					wifUp += wifiUp;
				}
			}
			float downB = (float)wifDown;
			float upB = (float)wifUp;
			float wdown = downB/1024f;
			float wup = upB/1024f;
			yVals1.add(new BarEntry(new float[]{wdown,wup}, i-1));
			total += (upB+downB)*1024f;
		}
		BarDataSet set1 = new BarDataSet(yVals1, "WIFI Data usage per day in MB");
		set1.setColors(chartColors());
		set1.setStackLabels(new String[] { "Download", "Upload" });

		ArrayList<BarDataSet> dataSet = new ArrayList<BarDataSet>();
		dataSet.add(set1);

		BarData data = new BarData(xVals, dataSet);

		chart.setData(data);
		chart.invalidate();

		dateLabel.setText(monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+ "  ("+formatBytes(total)+")");
		summarySwitcher.setText(monthNames[selectedDate.get(Calendar.MONTH)%monthNames.length]+  "  ("+formatBytes(total)+")");
		chart.animateY(1000);
	}

	/**
	 * These selection and gesture callbacks are all empty, so a tapped bar's only feedback is the
	 * marker view set in onCreateView.
	 */
	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onChartFling(MotionEvent me, MotionEvent me1, float velocityX,
			float velocityY) {
		
		
	}

	@Override
	public void onChartLongPressed(MotionEvent me) {
		
		
	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {
		
		
	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {
		
		
	}

	@Override
	public void onChartScale(MotionEvent me, float scaleX,
			float scaleY) {
		
		
	}

	@Override
	public void onChartTranslate(MotionEvent me, float dX,
			float dY) {
		
		
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		
		
	}
	
}
