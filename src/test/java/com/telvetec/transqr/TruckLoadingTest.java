/*
 * Robolectric tests of the truck loading screen, driven through the navigation drawer once a
 * pending tally has been set up. The first test checks the header fields and CN table, scans three
 * QR labels and watches each CN's loaded count rise. It then checks the spoken message, the labour
 * charge and the submit toast, and finally reads the saved manifest back from the stub's in-memory
 * data. The second test covers refusals: submitting with nothing scanned, a CN that is not on the
 * tally, and a packet scanned twice.
 */
package com.telvetec.transqr;

import static com.telvetec.transqr.TestSupport.dashboard;
import static com.telvetec.transqr.TestSupport.error;
import static com.telvetec.transqr.TestSupport.lastToast;
import static com.telvetec.transqr.TestSupport.nav;
import static com.telvetec.transqr.TestSupport.pendingTally;
import static com.telvetec.transqr.TestSupport.row;
import static com.telvetec.transqr.TestSupport.rows;
import static com.telvetec.transqr.TestSupport.scan;
import static com.telvetec.transqr.TestSupport.screen;
import static com.telvetec.transqr.TestSupport.spoken;
import static com.telvetec.transqr.TestSupport.suggest;
import static com.telvetec.transqr.TestSupport.text;
import static com.telvetec.transqr.TestSupport.type;
import static com.telvetec.transqr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TruckLoadingTest {

    @After
    public void settle() throws Exception {
        TestSupport.settle(10);
    }

    /**
     * Set by openPendingTally, so each test calls that helper before touching this field.
     */
    private MainActivity main;

    /** Truck Loading from the drawer, opened for the pending tally 1001 and listing its CNs. */
    private View openPendingTally() throws Exception {
        main = dashboard().get();
        // The pending tally is set up before the drawer item is chosen, so it is ready when the
        // screen opens.
        pendingTally();
        nav(main, R.id.nav_truck_loading);
        View loading = screen(main, TruckLoadingFragment.class);
        waitFor(() -> rows(loading, R.id.truck_loading_cn_tbody) == 3);
        return loading;
    }

    /**
     * String.split takes a regex, so the bar is escaped. Index 5 is the sixth column, headed
     * "Loaded".
     */
    private static String loaded(View loading, int row) {
        return row(loading, R.id.truck_loading_cn_tbody, row).split("\\|")[5];
    }

    @Test
    public void scannedPacketsOfThePendingTallyAreSavedAsAManifest() throws Exception {
        View loading = openPendingTally();
        assertEquals("CHENNAI", text(loading, R.id.truck_loading_branch_name));
        assertEquals("13-12-2026", text(loading, R.id.truck_loading_date));
        assertEquals("MAIN GODOWN", text(loading, R.id.truck_loading_godown));
        assertEquals("1001", text(loading, R.id.truck_loading_ltno));
        // The driver name is awaited rather than read at once, so this test still passes if it
        // fills in after the other header fields.
        waitFor(() -> text(loading, R.id.truck_loading_drivername).equals("SELVAM"));
        assertEquals("TN0120190001234", text(loading, R.id.truck_loading_lisence));
        assertEquals("CN No|Date|To|PM|Pkgs|Loaded", row(loading, R.id.truck_loading_cn_tbody, 0));
        // Before any scan, the first CN shows 3 packages and 0 loaded.
        assertEquals("00001234|10-12-2026|MADURAI|RK|3|0", row(loading, R.id.truck_loading_cn_tbody, 1));

        type(loading, R.id.truck_loading_labourchargerate, "10");
        // The QR text is comma separated: CN number, packet serial, then a date label.
        scan(loading, R.id.truck_loading_scan_qr, "00001234,1,CN Date : 10-12-2026");
        waitFor(() -> loaded(loading, 1).equals("1"));
        // Serial 2 of the same CN raises its count from 1 to 2. The next scan, of another CN,
        // lands on row 2 instead.
        scan(loading, R.id.truck_loading_scan_qr, "00001234,2,CN Date : 10-12-2026");
        waitFor(() -> loaded(loading, 1).equals("2"));
        scan(loading, R.id.truck_loading_scan_qr, "00001235,1,CN Date : 11-12-2026");
        waitFor(() -> loaded(loading, 2).equals("1"));
        assertTrue(spoken().contains("Packet 1 of CN 00001235 loaded."));
        // Rate 10 times the three packets scanned gives the expected 30.00.
        assertEquals("30.00", text(loading, R.id.truck_loading_labourchargeamount));
        // The scan field is expected to be empty again after an accepted scan.
        assertEquals("", text(loading, R.id.truck_loading_scan_qr));

        suggest(loading, R.id.truck_loading_broker, "KUMAR BROKERS");
        suggest(loading, R.id.truck_loading_lupersion, "RAJA");
        type(loading, R.id.truck_loading_remark1, "Handle with care");
        loading.findViewById(R.id.truck_loading_submit).performClick();
        // Submit is awaited through the table emptying, not checked right after the click.
        waitFor(() -> rows(loading, R.id.truck_loading_cn_tbody) == 0);
        assertEquals("Truck loading saved as manifest 2001.", lastToast());
        assertTrue(spoken().contains("Truck loading saved as manifest 2001."));

        // get(0) assumes this submit produced the first manifest in that transaction database.
        JsonObject manifest = TestSupport.stub.db("TransMtc002627").getAsJsonArray("manifests").get(0).getAsJsonObject();
        // Dispatched lists the scanned serials per CN: 1 and 2 for the first CN, 1 for the second,
        // for 3 packets in all.
        assertEquals("[1,2]", manifest.getAsJsonArray("Cns").get(0).getAsJsonObject().get("Dispatched").toString());
        assertEquals("[1]", manifest.getAsJsonArray("Cns").get(1).getAsJsonObject().get("Dispatched").toString());
        assertEquals(3, manifest.get("TotPacket").getAsInt());
        assertEquals(45f, manifest.get("TotAcWeight").getAsFloat(), 0.01);
        assertEquals(850f, manifest.get("TotFreight").getAsFloat(), 0.01);
        assertEquals(400f, manifest.get("TotToPay").getAsFloat(), 0.01);
        assertEquals(30f, manifest.get("LbAmount").getAsFloat(), 0.01);
        assertEquals("CHENNAI", manifest.get("From").getAsString());
        assertEquals("MADURAI", manifest.get("To").getAsString());
        assertEquals("LORRY", manifest.get("TruckType").getAsString());
        // Broker and LU person are stored as codes, not as the names picked in the suggestion
        // fields.
        assertEquals("BK01", manifest.get("Broker").getAsString());
        assertEquals("LU01", manifest.get("LUPersion").getAsString());
        assertEquals("Handle with care", manifest.get("Rem1").getAsString());
        assertEquals(2, manifest.getAsJsonArray("CnDetails").size());
        // DespQty of the first CN matches its two scanned packets.
        assertEquals("2", manifest.getAsJsonArray("CnDetails").get(0).getAsJsonObject().get("DespQty").getAsString());
    }

    @Test
    public void emptySubmitsForeignCnsAndRepeatedScansAreRefused() throws Exception {
        View loading = openPendingTally();
        // The empty-submit refusal is asserted straight after the click, with no wait.
        loading.findViewById(R.id.truck_loading_submit).performClick();
        assertEquals("Scan at least one packet before submitting.", lastToast());

        // This CN is not on the tally, so the error appears on the scan field instead of a new
        // count.
        scan(loading, R.id.truck_loading_scan_qr, "00001236,1,CN Date : 12-12-2026");
        waitFor(() -> error(loading, R.id.truck_loading_scan_qr) != null);
        assertEquals("CN 00001236 is not on tally 1001.", error(loading, R.id.truck_loading_scan_qr).toString());

        // Serial 3 is within the first CN's 3 packages. One scan raises its count to 1, whichever
        // serial was scanned.
        scan(loading, R.id.truck_loading_scan_qr, "00001234,3,CN Date : 10-12-2026");
        waitFor(() -> loaded(loading, 1).equals("1"));
        // Scanning the same serial again is refused, both shown and spoken, and the count stays at
        // 1.
        scan(loading, R.id.truck_loading_scan_qr, "00001234,3,CN Date : 10-12-2026");
        waitFor(() -> error(loading, R.id.truck_loading_scan_qr) != null);
        assertEquals("Packet 3 of CN 00001234 is already scanned.", error(loading, R.id.truck_loading_scan_qr).toString());
        assertTrue(spoken().contains("Packet 3 of CN 00001234 is already scanned."));
        assertEquals("1", loaded(loading, 1));
    }
}
