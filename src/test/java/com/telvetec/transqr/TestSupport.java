package com.telvetec.transqr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvetec.transqr.models.request.LoadingTallySubmitRequest;
import com.telvetec.transqr.models.request.TruckLoadingPacketPlusRequest;
import com.telvetec.transqr.models.request.TruckLoadingSubmitRequest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.ApiStub;

/** Starts the API stub once, points the app at it, and walks the app through its first screens. */
final class TestSupport {
    static ApiStub stub;

    private TestSupport() {}

    /**
     * Starts the stub here, unless transqr.baseUrl already points at a running one; a stub started
     * here is reset to its data file for each test.
     */
    static void startStub() throws Exception {
        if (stub != null) {
            stub.reset();
        } else if (System.getProperty("transqr.baseUrl") == null) {
            stub = new ApiStub();
            int port = stub.start(0);
            System.setProperty("transqr.baseUrl", "http://127.0.0.1:" + port + "/App/");
        }
    }

    /** The stub's stored record of a CN in the dashboard's TransDb. */
    static JsonObject storedCn(String cnNo) {
        for (JsonElement cn : stub.db("TransMtc002627").getAsJsonArray("cns")) {
            if (cn.getAsJsonObject().get("CnNo").getAsString().equals(cnNo)) {
                return cn.getAsJsonObject();
            }
        }
        return null;
    }

    /** Saves loading tally 1001 of truck TN01AB1234, CHENNAI to MADURAI, for user ravi. */
    static void pendingTally() throws Exception {
        assertTrue(api().submitLoadingTally(new LoadingTallySubmitRequest("C001", "Y26", "U001", "TransMtc002627",
                "B01", "CHENNAI", "B02", "1001", "13-12-2026", "TN01AB1234", "G01", List.of("00001234", "00001235"),
                List.of("B01", "B01"), List.of("3", "2"))).execute().body().isSuccess());
    }

    /** Loads packets 1 and 2 of CN 00001234 and 1 of 00001235 of tally 1001 onto manifest 2001. */
    static void manifest() throws Exception {
        pendingTally();
        for (String[] packet : new String[][] {{"00001234", "1"}, {"00001234", "2"}, {"00001235", "1"}}) {
            api().truckLoadingPacketPlus(new TruckLoadingPacketPlusRequest("C001", "Y26", "U001", "TransMtc002627",
                    "TN01AB1234", "B01", "13-12-2026", "G01", "1001", packet[0], packet[1])).execute();
        }
        assertTrue(api().submitTruckLoading(new TruckLoadingSubmitRequest("C001", "Y26", "2026-2027", "U001",
                "TransMtc002627", "B01", "1001", "13-12-2026", "CHENNAI", "MADURAI", "TN01AB1234", "LORRY", "OW01",
                "G01", "SELVAM", "TN0120190001234", null, null, "", "", "", "", "", 3, 45f, 45f, 850f, 400f, 0f, 0f,
                List.of())).execute().body().isSuccess());
    }

    /** A hardware scanner reading a label: its text, then Enter. */
    static void scan(View root, int id, String label) throws Exception {
        EditText field = root.findViewById(id);
        field.setText(label);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static ApiService api() {
        return new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /** A bonded printer, picked in the drawer header's dialog; returns what is written to its socket. */
    static StringBuffer connectPrinter(MainActivity main, boolean refuse) throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("TSC-PRINTER");
        // Robolectric hands every device one shared socket; make it this printer's, or a closed one
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(null);
        ReflectionHelpers.setField(socket, "mDevice", printer);
        if (refuse) {
            socket.close();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(printer));

        main.findViewById(R.id.btn_printer_connect_header).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PrinterSelectionDialog") != null);
        ListView list = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("PrinterSelectionDialog")).requireView().findViewById(R.id.bluetooth_device_list);
        shadowOf(list).performItemClick(0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PrinterSelectionDialog") == null);

        StringBuffer written = new StringBuffer();
        if (main.getActivePrinterSocket() == null) {
            return written;
        }
        PipedInputStream sink = shadowOf(main.getActivePrinterSocket()).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                while (true) {
                    int n = Math.min(sink.available(), buffer.length);
                    if (n > 0) {
                        written.append(new String(buffer, 0, sink.read(buffer, 0, n), StandardCharsets.US_ASCII));
                    } else {
                        Thread.sleep(10);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the socket was closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return written;
    }

    /** The fragment now shown in the content frame, once its view is up. */
    static View screen(MainActivity main, Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The cells of one row of a CN table, joined with "|"; row 0 is the header. */
    static String row(View root, int tableId, int index) {
        TableRow row = (TableRow) ((TableLayout) root.findViewById(tableId)).getChildAt(index);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            cells.append(i == 0 ? "" : "|").append(((TextView) row.getChildAt(i)).getText());
        }
        return cells.toString();
    }

    static int rows(View root, int tableId) {
        return ((TableLayout) root.findViewById(tableId)).getChildCount();
    }

    static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** Types into a suggestion field and waits for the suggestions that the screen fetches. */
    static void suggest(View root, int id, String text) throws Exception {
        AutoCompleteTextView input = root.findViewById(id);
        input.requestFocus();
        input.setText(text);
        waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() > 0);
    }

    static CharSequence error(View root, int id) {
        return ((TextView) root.findViewById(id)).getError();
    }

    /** Idles the main looper until the condition holds, while Retrofit's answers arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lets the answers still on their way land, for the given number of short rounds. */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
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

    /**
     * Under Robolectric a spinner reports one selection twice, so the dialog asks the server twice
     * and a late answer can refill the next spinner: pick until the choice has held for a while.
     */
    private static void pick(Spinner spinner, int position) throws Exception {
        int held = 0;
        for (int i = 0; i < 250 && held < 10; i++) {
            settle(1);
            if (spinner.getSelectedItemPosition() == position) {
                held++;
            } else if (spinner.getCount() > position) {
                spinner.setSelection(position);
                held = 0;
            }
        }
        assertTrue("spinner pick did not hold", held >= 10);
    }

    /** The dashboard with user ravi in TELVETEC TRANSPORT, 2026-2027, CHENNAI. */
    static ActivityController<MainActivity> dashboard() throws Exception {
        return dashboard(1);
    }

    /** The dashboard in the given branch of ravi's: 1 CHENNAI, 2 MADURAI. */
    static ActivityController<MainActivity> dashboard(int branch) throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, login("ravi", "ravi123")).setup();
        chooseContext(controller.get(), 1, 2, branch);
        return controller;
    }
}
