/*
 * Hosts a drawer-based UI: the drawer, onCreate and onResume place one of three fragments in
 * frame_container, and currentSection records which one. Other drawer entries send a share intent
 * or open the feedback and settings screens, and the options menu opens Help_Activity. On creation
 * it starts DatausageSchedulingService for an immediate pass and schedules the same periodic
 * TestJobService job as BootReceiver. onStart and onResume feed the rating prompt.
 */
package com.cyvitix.datausage;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DataUsageFragment.OnFragmentInteractionListener {

    CharSequence title= "Data Usage";
    /**
     * Because it is static, the choice outlives this activity instance for the life of the
     * process, and onCreate and onResume reopen it. 0 is the dashboard, 1 plans and 2 usage.
     */
    static int currentSection = 0;

    /**
     * Fragment entries replace the content. Share, feedback and settings start other activities
     * and leave fragment null. The drawer closes either way, and returning true marks the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Fragment fragment =null;
        int id = menuItem.getItemId();
        if(id == R.id.nav_dashboard){
            fragment = new DataUsageFragment();
            setTitle("Dashboard");
            currentSection = 0;
        }
        else if(id == R.id.nav_plans){
            fragment = new DataPlanFragment();
            setTitle("Data Plans");
            currentSection = 1;
        }
        else if(id == R.id.nav_usage){
            fragment = new DataUsageFragment2();
            setTitle("Data Usage");
            currentSection = 2;
        }
        else if(id == R.id.nav_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "\"https://play.google.com/store/apps/details?id=com.cyvitix.datausage");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Send to"));
        }
        else if(id == R.id.nav_feedback){
            Intent intent = new Intent(this, Suggestion.class);
            startActivity(intent);
        }
        else if(id == R.id.nav_settings){
            Intent intent = new Intent(this,Sett_ings.class);
            startActivity(intent);
        }

        if(fragment != null){
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_container,fragment);
            ft.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Uses the same mapping as the drawer for 0, 1 and 2. Any other value replaces nothing and
     * leaves the title unchanged.
     */
    public void showFragment(int section){

        Fragment fragment=null;

        if(section == 0){
            fragment = new DataUsageFragment();
            setTitle("Dashboard");
            currentSection = 0;
        }
        else if(section == 1){
            fragment = new DataPlanFragment();
            setTitle("Data Plans");
            currentSection = 1;
        }
        else if(section == 2){
            fragment = new DataUsageFragment2();
            setTitle("Data Usage");
            currentSection = 2;
        }

        if(fragment != null){
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_container,fragment);
            ft.commit();
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Back closes an open drawer first and only otherwise leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before showFragment runs, because
        // setTitle writes through getSupportActionBar.
        setSupportActionBar(toolbar);
        // Starts one immediate pass of the scheduling service.
        startService(new Intent(this,DatausageSchedulingService.class));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        showFragment(currentSection);

        // Uses the same id 156, 60,000 ms period and persistence as BootReceiver. cancelAll clears
        // any earlier copy, so each launch leaves one scheduled job.
        ComponentName serviceComponent = new ComponentName(getApplicationContext(), TestJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(156, serviceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPeriodic(1*60*1000);
        builder.setPersisted(true);

        JobScheduler jobScheduler = (JobScheduler) getSystemService( Context.JOB_SCHEDULER_SERVICE );
        jobScheduler.cancelAll();
        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.action_share:{
                Intent intent = new Intent(this,Help_Activity.class);
                startActivity(intent);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void setTitle(CharSequence charSequence){
        title = charSequence;
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilds the current section on every resume, so on first launch the fragment from
        // onCreate is replaced once more.
        showFragment(currentSection);
        // The rating prompt is offered only when NetworkUtils.isConnected reports a connection.
        if(NetworkUtils.isConnected(this)) {
            AppRatingPrompt.promptIfDue(MainActivity.this);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, including returns from other screens, and always before
        // super.onStart.
        AppRatingPrompt.trackLaunch(this);
        super.onStart();
    }
}
