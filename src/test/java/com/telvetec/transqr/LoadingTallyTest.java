/*
 * Robolectric tests of the loading tally screen, each starting from a logged-in dashboard in the
 * CHENNAI branch. openTally drives the drawer to the tally, waits for the branch, and fills the
 * route fields through their fetched suggestions. The save test then goes back through the same
 * drawer item to check that a saved tally opens truck loading instead. Each test ends by letting
 * late server answers land, so that none reach the next test.
 */
package com.telvetec.transqr;

import static com.telvetec.transqr.TestSupport.dashboard;
import static com.telvetec.transqr.TestSupport.error;
import static com.telvetec.transqr.TestSupport.lastToast;
import static com.telvetec.transqr.TestSupport.nav;
import static com.telvetec.transqr.TestSupport.row;
import static com.telvetec.transqr.TestSupport.rows;
import static com.telvetec.transqr.TestSupport.screen;
import static com.telvetec.transqr.TestSupport.spoken;
import static com.telvetec.transqr.TestSupport.suggest;
import static com.telvetec.transqr.TestSupport.text;
import static com.telvetec.transqr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingTallyTest {

    /**
     * Lets answers still on their way land after each test, so that none arrive during the next
     * one.
     */
    @After
    public void settle() throws Exception {
        TestSupport.settle(10);
    }

    /**
     * Set by openTally and reused by tests that navigate again after the tally screen is up.
     */
    private MainActivity main;

    private View openTally(String transit, String truck) throws Exception {
        main = dashboard().get();
        nav(main, R.id.nav_loading_tally);
        View tally = screen(main, LoadingTallyFragment.class);
        // The loading branch comes from the session's branch; the route fields are filled only
        // after it shows.
        waitFor(() -> text(tally, R.id.lt_loading_branch).equals("CHENNAI"));
        suggest(tally, R.id.lt_transit_branch, transit);
        // An empty truck number leaves that field untouched, so proceed can be checked against a
        // blank required field.
        if (!truck.isEmpty()) {
            suggest(tally, R.id.lt_truck_no, truck);
        }
        suggest(tally, R.id.lt_godown, "MAIN GODOWN");
        return tally;
    }

    @Test
    public void theAppLeftWhileTheOpenTruckLoadingIsCheckedStaysOnItsScreen() throws Exception {
        ActivityController<MainActivity> controller = dashboard();
        nav(controller.get(), R.id.nav_loading_tally);
        // The activity is stopped right after the drawer tap, before the server's answers can
        // land; they arrive during the settle rounds while it is stopped.
        controller.pause().stop();
        TestSupport.settle(25);
        controller.restart().resume();
        // After resuming, the content frame still holds the dashboard and not the tally screen.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
    }

    @Test
    public void tallyListsTheRoutesCnsIsSavedAndRoutesTheNextVisitToTruckLoading() throws Exception {
        View tally = openTally("MADURAI", "TN01AB1234");
        assertEquals(FormUtility.today(), text(tally, R.id.lt_date));
        tally.findViewById(R.id.lt_proceed).performClick();
        // Three table rows are the header plus the two CNs of the CHENNAI to MADURAI route.
        waitFor(() -> rows(tally, R.id.lt_cn_tbody) == 3);
        assertEquals("Branch|CN No|Date|To|PM|Pkgs|Weight|Freight", row(tally, R.id.lt_cn_tbody, 0));
        assertEquals("CHENNAI|00001234|10-12-2026|MADURAI|RK|3|30|600", row(tally, R.id.lt_cn_tbody, 1));
        // Cells are joined with "|", so index 1 of the split row is the CN number column.
        assertEquals("00001235", row(tally, R.id.lt_cn_tbody, 2).split("\\|")[1]);

        tally.findViewById(R.id.loading_tally_submit).performClick();
        // The table is emptied once the save succeeds; the toast gives tally number 1001 and a
        // count of 2 CNs.
        waitFor(() -> rows(tally, R.id.lt_cn_tbody) == 0);
        assertEquals("Loading tally 1001 saved with 2 CNs.", lastToast());
        assertTrue(spoken().contains("Loading tally 1001 saved with 2 CNs."));

        // The same drawer item now opens truck loading, filled with the pending tally's number and
        // truck.
        nav(main, R.id.nav_loading_tally);
        View loading = screen(main, TruckLoadingFragment.class);
        waitFor(() -> text(loading, R.id.truck_loading_ltno).equals("1001"));
        assertEquals("TN01AB1234", text(loading, R.id.truck_loading_truck_no));
        assertTrue(spoken().contains("Truck loading of tally 1001 for truck TN01AB1234 is pending."));
    }

    @Test
    public void aRouteTheDataLacksIsRefusedOnTheTransitBranch() throws Exception {
        View tally = openTally("SALEM", "TN01AB1234");
        tally.findViewById(R.id.lt_proceed).performClick();
        // The route check is answered by the server, so the test waits for the error to appear on
        // the transit branch field.
        waitFor(() -> error(tally, R.id.lt_transit_branch) != null);
        assertEquals("No route from CHENNAI to SALEM.", error(tally, R.id.lt_transit_branch).toString());
        assertEquals(0, rows(tally, R.id.lt_cn_tbody));
    }

    @Test
    public void proceedWithAnEmptyFieldIsRefused() throws Exception {
        View tally = openTally("MADURAI", "");
        tally.findViewById(R.id.lt_proceed).performClick();
        // This refusal is synchronous, so no wait is needed before reading the error and toast.
        assertEquals("Truck No is required.", error(tally, R.id.lt_truck_no).toString());
        assertEquals("Please fill in all required fields correctly.", lastToast());
    }
}
