/*
 * Robolectric tests of the truck unloading screen at a receiving branch, run against a manifest
 * set up beforehand. A shared helper picks the manifest's branch, number, godown and LU person,
 * then presses Proceed. The first test scans packets, checks each CN's arrived count, the spoken
 * message and the labour charge, then submits and reads the stored arrival back from the stub's
 * data. The other two tests check that an unknown manifest number and an undispatched serial are
 * refused.
 */
package com.telvetec.transqr;

import static com.telvetec.transqr.TestSupport.dashboard;
import static com.telvetec.transqr.TestSupport.error;
import static com.telvetec.transqr.TestSupport.lastToast;
import static com.telvetec.transqr.TestSupport.manifest;
import static com.telvetec.transqr.TestSupport.nav;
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
public class TruckUnloadingTest {

    @After
    public void settle() throws Exception {
        TestSupport.settle(10);
    }

    /** Truck Unloading at MADURAI from the drawer, with manifest 2001 of CHENNAI on its way. */
    private View openUnloading(String mfNo) throws Exception {
        MainActivity main = dashboard(2).get();
        // The manifest is set up before navigating, so it exists when Proceed asks for it.
        manifest();
        nav(main, R.id.nav_truck_unloading);
        View unloading = screen(main, TruckUnloadingFragment.class);
        assertEquals("MADURAI", text(unloading, R.id.truck_unloading_branch_name));
        suggest(unloading, R.id.truck_unloading_mf_branch, "CHENNAI");
        type(unloading, R.id.truck_unloading_mf_no, mfNo);
        suggest(unloading, R.id.truck_unloading_godown, "MADURAI GODOWN");
        suggest(unloading, R.id.truck_unloading_lupersion, "PANDI");
        unloading.findViewById(R.id.truck_unloading_proceed).performClick();
        return unloading;
    }

    /**
     * Index 7 is the last of the eight columns in a CN row, the arrived count.
     */
    private static String arrived(View unloading, int row) {
        return row(unloading, R.id.truck_unloading_cn_tbody, row).split("\\|")[7];
    }

    @Test
    public void scannedPacketsOfAManifestAreSavedAsItsArrival() throws Exception {
        View unloading = openUnloading("2001");
        // Three rows means the header at row 0 plus two CNs.
        waitFor(() -> rows(unloading, R.id.truck_unloading_cn_tbody) == 3);
        assertEquals("TN01AB1234", text(unloading, R.id.truck_unloading_truck_no));
        assertEquals("13-12-2026", text(unloading, R.id.truck_unloading_load_date));
        assertEquals("MADURAI", text(unloading, R.id.truck_unloading_arrival_point));
        // The seventh column shows 2 packets on the manifest for this CN, and the last column
        // shows none arrived.
        assertEquals("00001234|CHENNAI|10-12-2026|SRI TRADERS|MADURAI|RK|2|0", row(unloading, R.id.truck_unloading_cn_tbody, 1));

        type(unloading, R.id.truck_unloading_labourchargerate, "5");
        scan(unloading, R.id.truck_unloading_scan_qr, "00001234,2,CN Date : 10-12-2026");
        waitFor(() -> arrived(unloading, 1).equals("1"));
        scan(unloading, R.id.truck_unloading_scan_qr, "00001235,1,CN Date : 11-12-2026");
        waitFor(() -> arrived(unloading, 2).equals("1"));
        assertTrue(spoken().contains("Packet 1 of CN 00001235 arrived."));
        // Rate 5 times the two packets scanned gives the expected 10.00.
        assertEquals("10.00", text(unloading, R.id.truck_unloading_labourchargeamount));

        type(unloading, R.id.truck_unloading_remark, "One short");
        unloading.findViewById(R.id.truck_unloading_submit).performClick();
        // Submit is awaited through the table emptying.
        waitFor(() -> rows(unloading, R.id.truck_unloading_cn_tbody) == 0);
        assertEquals("Arrival of manifest 2001 saved.", lastToast());
        // The arrival is stored on the manifest itself, under "Arrival".
        JsonObject arrival = TestSupport.stub.db("TransMtc002627").getAsJsonArray("manifests").get(0)
                .getAsJsonObject().getAsJsonObject("Arrival");
        // Submitting closes the arrival.
        assertEquals("CLOSED", arrival.get("Status").getAsString());
        // Branch, godown and LU person are saved as codes, not as the names chosen on screen.
        assertEquals("B02", arrival.get("Branch").getAsString());
        assertEquals("G03", arrival.get("Godown").getAsString());
        assertEquals("LU03", arrival.get("LUPerson").getAsString());
        assertEquals(10f, arrival.get("LbAmount").getAsFloat(), 0.01);
        assertEquals("One short", arrival.get("Rem").getAsString());
    }

    @Test
    public void anUnknownManifestIsRefused() throws Exception {
        // Manifest number 9999 is not on record, so the error lands on the manifest number field.
        View unloading = openUnloading("9999");
        waitFor(() -> error(unloading, R.id.truck_unloading_mf_no) != null);
        assertEquals("Manifest 9999 of CHENNAI not found.", error(unloading, R.id.truck_unloading_mf_no).toString());
        // No CN rows are loaded for a refused manifest.
        assertEquals(0, rows(unloading, R.id.truck_unloading_cn_tbody));
    }

    @Test
    public void aSerialThatWasNotDispatchedIsRefused() throws Exception {
        View unloading = openUnloading("2001");
        waitFor(() -> rows(unloading, R.id.truck_unloading_cn_tbody) == 3);
        // Serial 3 is not among the packets dispatched for this CN on the manifest, so the scan is
        // refused.
        scan(unloading, R.id.truck_unloading_scan_qr, "00001234,3,CN Date : 10-12-2026");
        waitFor(() -> error(unloading, R.id.truck_unloading_scan_qr) != null);
        assertEquals("Serial 3 is not a packet of CN 00001234 on manifest 2001.",
                error(unloading, R.id.truck_unloading_scan_qr).toString());
        // The refused scan leaves the arrived count at 0.
        assertEquals("0", arrived(unloading, 1));
    }
}
