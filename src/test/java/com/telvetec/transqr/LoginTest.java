/*
 * Robolectric tests of login and of what follows it: the session values and drawer texts after a
 * company, year and branch are chosen, logout, changing the context, and server answers that
 * arrive after their screen is gone. Logins go through TestSupport, which starts the API stub and
 * returns the intent that LoginActivity starts. A refused login yields a null intent. The last
 * test round-trips a password through the AES utility.
 */
package com.telvetec.transqr;

import static com.telvetec.transqr.TestSupport.dashboard;
import static com.telvetec.transqr.TestSupport.lastToast;
import static com.telvetec.transqr.TestSupport.login;
import static com.telvetec.transqr.TestSupport.text;
import static com.telvetec.transqr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Lets late answers land so they cannot reach the next test.
     */
    @After
    public void settle() throws Exception {
        TestSupport.settle(10);
    }

    @Test
    public void loginAndContextReachTheDashboard() throws Exception {
        MainActivity main = dashboard().get();
        SessionManager session = new SessionManager(main);

        // The codes are stored in the session by login and by the context dialog, here with
        // company 1, year 2 and branch 1.
        assertEquals("U001", session.getSession("UserCode"));
        assertEquals("C001", session.getSession("CoCode"));
        assertEquals("Y26", session.getSession("YearCode"));
        assertEquals("B01", session.getSession("BranchCode"));
        assertEquals("TransMtc002627", session.getSession("TransactionDatabase"));
        assertEquals("TELVETEC TRANSPORT", text(main, R.id.tv_company_name_header));
        // The context line joins company name, year and branch name with " | ".
        assertEquals("TELVETEC TRANSPORT | 2026-2027 | CHENNAI", text(main, R.id.nav_context_info));
        waitFor(() -> text(main, R.id.tv_copyright_info).startsWith("Copyright"));
        assertEquals("Support: 044-2345 6789", text(main, R.id.tv_contact_info));
        assertTrue(session.getSession("DashboardImageUrl").endsWith("/App/img/center.png"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // login returns null when LoginActivity starts nothing, which is how a refused login shows
        // here.
        assertNull(login("ravi", "wrong"));
        assertEquals("Invalid user id or password.", lastToast());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = dashboard().get();
        TestSupport.nav(main, R.id.nav_logout);

        // Logout starts LoginActivity, finishes the dashboard and clears the stored user code.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(new SessionManager(main).getSession("UserCode"));
    }

    @Test
    public void changeContextReopensTheSelection() throws Exception {
        ActivityController<MainActivity> controller = dashboard();
        MainActivity main = controller.get();
        TestSupport.nav(main, R.id.nav_change_context);
        // Branch position 2 is MADURAI, so the session's branch code and name change to B02 and
        // MADURAI.
        TestSupport.chooseContext(main, 1, 2, 2);

        assertEquals("B02", new SessionManager(main).getSession("BranchCode"));
        assertEquals("MADURAI", new SessionManager(main).getSession("BranchName"));
    }

    @Test
    public void answersArrivingAfterTheScreensAreGoneAreDropped() throws Exception {
        // One login intent serves both activity builds below.
        Intent next = login("ravi", "ravi123");
        // the dashboard is closed while its footer is on its way
        Robolectric.buildActivity(MainActivity.class, next).create().destroy();
        // The answers for the destroyed dashboard land during these rounds; the test fails if
        // delivering them to it throws.
        TestSupport.settle(25);

        // the context dialog is rotated away while the company's years are on their way
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("CompanySelectionModal") != null);
        Spinner company = ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("CompanySelectionModal")).requireView().findViewById(R.id.company_spinner);
        // Calling the listener directly starts the fetch of that company's years, as a user's pick
        // would.
        company.getOnItemSelectedListener().onItemSelected(company, null, 1, 1);
        // Recreating before the years arrive must not lose the dialog or crash when the answer
        // lands.
        controller.recreate();
        TestSupport.settle(25);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("CompanySelectionModal"));
    }

    @Test
    public void aesRoundTrip() {
        // The cipher must differ from the plain text and decrypt back to it.
        String cipher = AesEncryptionUtility.encrypt("ravi123");
        assertNotNull(cipher);
        assertTrue(!cipher.equals("ravi123"));
        assertEquals("ravi123", AesEncryptionUtility.decrypt(cipher));
    }
}
