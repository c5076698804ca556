package com.telvetec.transqr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.ApiStub;

/** Starts the API stub once, points the app at it, and walks the app through its first screens. */
final class TestSupport {
    static ApiStub stub;

    private TestSupport() {}

    /** Starts the stub here, unless transqr.baseUrl already points at a running one. */
    static void startStub() throws Exception {
        if (stub == null && System.getProperty("transqr.baseUrl") == null) {
            stub = new ApiStub();
            int port = stub.start(0);
            System.setProperty("transqr.baseUrl", "http://127.0.0.1:" + port + "/App/");
        }
    }

    /** Idles the main looper until the condition holds, while Retrofit's answers arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through LoginActivity and returns the intent it starts. */
    static Intent login(String userId, String password) throws Exception {
        startStub();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.userid_input, userId);
        type(login, R.id.password_input, password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.isFinishing() || lastToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Taps a drawer item, as a user does. */
    static void nav(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Picks the given positions in the company, year and branch spinners and confirms. */
    static void chooseContext(MainActivity main, int company, int year, int branch) throws Exception {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CompanySelectionModal") != null);
        View dialog = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("CompanySelectionModal")).requireView();
        pick(dialog.findViewById(R.id.company_spinner), company);
        pick(dialog.findViewById(R.id.year_spinner), year);
        pick(dialog.findViewById(R.id.branch_spinner), branch);
        dialog.findViewById(R.id.select_button).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CompanySelectionModal") == null);
    }

    private static void pick(Spinner spinner, int position) throws Exception {
        waitFor(() -> spinner.getCount() > position);
        spinner.setSelection(position);
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    /** The dashboard with user ravi in TELVETEC TRANSPORT, 2026-2027, CHENNAI. */
    static ActivityController<MainActivity> dashboard() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, login("ravi", "ravi123")).setup();
        chooseContext(controller.get(), 1, 2, 1);
        return controller;
    }
}
