/*
 * Robolectric tests of QR label printing over a Bluetooth printer. connectPrinter from TestSupport
 * picks a shadowed printer in the drawer dialog and returns a buffer that a background reader
 * fills with the bytes written to its socket. The tests read that buffer to count printed labels.
 * They check the serial range the screen fills from the server's CN status, and how the server's
 * status and stored record change after printing. They also check that printing does not hold the
 * main thread, that destroying the activity closes the socket, and that a refused connection keeps
 * QR generation closed.
 */
package com.telvetec.transqr;

import static com.telvetec.transqr.TestSupport.api;
import static com.telvetec.transqr.TestSupport.connectPrinter;
import static com.telvetec.transqr.TestSupport.dashboard;
import static com.telvetec.transqr.TestSupport.error;
import static com.telvetec.transqr.TestSupport.lastToast;
import static com.telvetec.transqr.TestSupport.nav;
import static com.telvetec.transqr.TestSupport.screen;
import static com.telvetec.transqr.TestSupport.text;
import static com.telvetec.transqr.TestSupport.type;
import static com.telvetec.transqr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;
import android.view.View;

import com.telvetec.transqr.models.request.CnStatusRequest;
import com.telvetec.transqr.models.response.CnStatusResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PrinterQrTest {

    @After
    public void settle() throws Exception {
        TestSupport.settle(10);
    }

    /**
     * Counts occurrences of part in the printed text; part is a regex, and the -1 limit keeps
     * trailing empty pieces so a match at the very end counts, e.g. "XPRINT 1, 1" splits into two
     * pieces, giving 1.
     */
    private static int count(StringBuffer written, String part) {
        return written.toString().split(part, -1).length - 1;
    }

    /** Types a CN no and leaves the field, as the user does. */
    private static void enterCn(View qr, String cnNo) throws Exception {
        // Focusing the CN field and then the serial field makes the CN field lose focus, which is
        // when the screen pads the number and fetches its status.
        type(qr, R.id.cn_no_input, cnNo);
        qr.findViewById(R.id.cn_no_input).requestFocus();
        qr.findViewById(R.id.to_serial_input).requestFocus();
    }

    @Test
    public void connectedPrinterPrintsTheLabelsAndRaisesThePrintedSerial() throws Exception {
        MainActivity main = dashboard().get();
        StringBuffer written = connectPrinter(main, false);
        // A connected printer's name replaces the connect label in the drawer header.
        assertEquals("DISCONNECT: TSC-PRINTER", text(main, R.id.btn_printer_connect_header));

        nav(main, R.id.nav_qr_generation);
        View qr = screen(main, QrGenerationFragment.class);
        enterCn(qr, "1234");
        // The CN number is zero-padded to eight digits on leaving the field: "1234" becomes
        // "00001234".
        assertEquals("00001234", text(qr, R.id.cn_no_input));
        // Start serial 1 comes from the server's status for a CN not yet printed.
        waitFor(() -> text(qr, R.id.from_serial_input).equals("1"));
        type(qr, R.id.to_serial_input, "3");
        qr.findViewById(R.id.btn_generate_qr).performClick();

        // One "PRINT 1, 1" per label, so three means serials 1 to 3 went out.
        waitFor(() -> ShadowToast.showedToast("Sticker status updated successfully.") && count(written, "PRINT 1, 1") == 3);
        for (int serial = 1; serial <= 3; serial++) {
            assertTrue(written.toString().contains("\"00001234," + serial + ",CN Date : 10-12-2026\""));
        }
        // The Pkgs label is followed by the total packet count, 3.
        assertTrue(written.toString().contains("\"Pkgs\"\nTEXT 380, 160, \"2\", 0, 1, 1, \"3\""));
        assertFalse(written.toString().contains("DUPLICATE"));
        // After printing, the server reports start serial 3 and DUPLICATE for the next print of
        // this CN.
        CnStatusResponse status = api().checkCnStatus(new CnStatusRequest("C001", "Y26", "TransMtc002627", "00001234")).execute().body();
        assertEquals(3, status.getFromSl());
        assertEquals("DUPLICATE", status.getPrintType());

        // Tapping the header while connected disconnects and restores the connect label.
        main.findViewById(R.id.btn_printer_connect_header).performClick();
        waitFor(() -> text(main, R.id.btn_printer_connect_header).equals("CONNECT PRINTER"));
    }

    @Test
    public void printingHoldsNoScreenAndClosingTheAppReleasesThePrinter() throws Exception {
        ActivityController<MainActivity> controller = dashboard();
        MainActivity main = controller.get();
        StringBuffer written = connectPrinter(main, false);
        nav(main, R.id.nav_qr_generation);
        View qr = screen(main, QrGenerationFragment.class);
        enterCn(qr, "1234");
        waitFor(() -> text(qr, R.id.from_serial_input).equals("1"));
        type(qr, R.id.to_serial_input, "3");
        long start = System.nanoTime();
        qr.findViewById(R.id.btn_generate_qr).performClick();
        // The click must return within a second, so labels are written off the main thread.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);

        // the user goes back to the dashboard before the server has counted the labels
        nav(main, R.id.nav_dashboard);
        // Commits the switch to the dashboard before the labels are counted, so printing goes on
        // with the QR screen gone.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> count(written, "PRINT 1, 1") == 3);
        TestSupport.settle(10);
        BluetoothSocket socket = main.getActivePrinterSocket();
        controller.pause().stop().destroy();
        // Destroying the activity must close the printer socket it held.
        assertFalse(socket.isConnected());
    }

    @Test
    public void aFullyPrintedCnReprintsAsDuplicateAndLogsEachSerial() throws Exception {
        MainActivity main = dashboard().get();
        StringBuffer written = connectPrinter(main, false);
        nav(main, R.id.nav_qr_generation);
        View qr = screen(main, QrGenerationFragment.class);
        enterCn(qr, "1235");
        // CN 00001235 is fully printed, so the start serial becomes editable for a reprint.
        waitFor(() -> qr.findViewById(R.id.from_serial_input).isEnabled());

        type(qr, R.id.from_serial_input, "1");
        type(qr, R.id.to_serial_input, "2");
        qr.findViewById(R.id.btn_generate_qr).performClick();

        // Each reprinted serial adds one entry to the stored CN's Reprints, two here for serials 1
        // and 2.
        waitFor(() -> count(written, "PRINT 1, 1") == 2 && TestSupport.storedCn("00001235").has("Reprints")
                && TestSupport.storedCn("00001235").getAsJsonArray("Reprints").size() == 2);
        // Both reprinted labels carry the DUPLICATE mark.
        assertEquals(2, count(written, "\"DUPLICATE\""));
    }

    @Test
    public void serialsOutOfRangeAreRefused() throws Exception {
        MainActivity main = dashboard().get();
        StringBuffer written = connectPrinter(main, false);
        nav(main, R.id.nav_qr_generation);
        View qr = screen(main, QrGenerationFragment.class);
        enterCn(qr, "1234");
        waitFor(() -> text(qr, R.id.from_serial_input).equals("1"));
        type(qr, R.id.to_serial_input, "4");
        // CN 00001234 has 3 packets, so an end serial of 4 is flagged as it is typed.
        assertEquals("End Serial cannot exceed total packets (3)", error(qr, R.id.to_serial_input).toString());

        enterCn(qr, "1235");
        waitFor(() -> qr.findViewById(R.id.from_serial_input).isEnabled());
        type(qr, R.id.from_serial_input, "2");
        type(qr, R.id.to_serial_input, "1");
        // A start of 2 and an end of 1 is refused, and generating then writes nothing to the
        // printer.
        assertEquals("End Serial cannot be less than Start Serial (2)", error(qr, R.id.to_serial_input).toString());
        qr.findViewById(R.id.btn_generate_qr).performClick();
        assertEquals("", written.toString());
    }

    @Test
    public void aFailedConnectionIsReportedAndQrGenerationStaysClosed() throws Exception {
        MainActivity main = dashboard().get();
        // true closes the socket before the pick, so the connection attempt fails.
        connectPrinter(main, true);

        assertTrue(lastToast().startsWith("Could not connect to TSC-PRINTER: "));
        assertFalse(main.isPrinterConnected());
        assertEquals("CONNECT PRINTER", text(main, R.id.btn_printer_connect_header));
        nav(main, R.id.nav_qr_generation);
        // With no printer connected, the QR item refuses with a toast.
        assertEquals("Please connect a printer first.", lastToast());
    }
}
