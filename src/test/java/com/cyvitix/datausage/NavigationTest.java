/*
 * Drives the main screen's navigation drawer, options menu and back key under Robolectric. It
 * checks which fragment fills the frame, the action bar title, and what each other item starts.
 * select and nextStarted are the probes the tests share. The section chosen earlier survives into
 * a newly built activity through the static MainActivity.currentSection, so setUp resets it before
 * every test.
 */
package com.cyvitix.datausage;

import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // The field is static and outlives each activity and each test. Without this reset, a
        // section picked in an earlier test would decide which fragment appears first.
        MainActivity.currentSection = 0;
        Device.wifi();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment select(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        // Fragment transactions are queued, so they are run here before the lookup. Otherwise
        // findFragmentById could still return the fragment shown before the click.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents name a class, but implicit ones carry only an action. The method
        // returns whichever identifies the target; for a chooser it returns ACTION_CHOOSER.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void drawerAndMenuOpenEachSection() {
        assertTrue(select(R.id.nav_plans) instanceof DataPlanFragment);
        assertEquals("Data Plans", activity.getSupportActionBar().getTitle());
        assertTrue(select(R.id.nav_usage) instanceof DataUsageFragment2);
        assertEquals("Data Usage", activity.getSupportActionBar().getTitle());
        assertTrue(select(R.id.nav_dashboard) instanceof DataUsageFragment);
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());

        select(R.id.nav_share);
        // Sharing goes through a system chooser, so the app's own intent is read from the
        // chooser's EXTRA_INTENT and must carry the store link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("play.google.com/store/apps/details?id=com.cyvitix.datausage"));
        select(R.id.nav_feedback);
        assertEquals(Suggestion.class.getName(), nextStarted());
        select(R.id.nav_settings);
        assertEquals(Sett_ings.class.getName(), nextStarted());
        // The options-menu item with this id is expected to start the help screen.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(Help_Activity.class.getName(), nextStarted());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press only closes it, and the activity must stay
        // alive.
        activity.onBackPressed();
        // computeScroll is what each drawn frame calls to move the closing drawer.
        Device.until(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(activity.isFinishing());
        // With the drawer closed, the same key finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenSectionIsShownAgainOnResume() {
        select(R.id.nav_usage);
        // A separately built activity still opens on the usage section, because currentSection
        // keeps the choice that select made above.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.getFragmentManager().findFragmentById(R.id.frame_container) instanceof DataUsageFragment2);
    }
}
