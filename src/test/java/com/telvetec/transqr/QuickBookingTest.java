/*
 * Robolectric tests of quick booking, each starting with a connected printer and the booking
 * screen in the CHENNAI branch. fill types the form and moves focus from field to field, as a user
 * does, so each field's leave-time checks and suggestions run. After a booking is saved, the tests
 * check that the form clears before the packet labels are printed, and what the server then
 * reports for the CN. They also check the refusals for empty, unknown and already-booked input,
 * and that leaving early does not stop the app.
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
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvetec.transqr.models.request.CnStatusRequest;
import com.telvetec.transqr.models.response.CnStatusResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class QuickBookingTest {

    @After
    public void settle() throws Exception {
        TestSupport.settle(10);
    }

    /**
     * Bytes written to the printer socket; set by openBooking and read to count labels.
     */
    private StringBuffer written;
    private MainActivity main;

    /**
     * The booking screen is used only once its branch name shows the session's branch.
     */
    private View openBooking() throws Exception {
        main = dashboard().get();
        written = connectPrinter(main, false);
        nav(main, R.id.nav_quick_booking);
        View booking = screen(main, QuickBookingFragment.class);
        waitFor(() -> text(booking, R.id.quick_booking_branch_name).equals("CHENNAI"));
        return booking;
    }

    /**
     * Each requestFocus moves focus off the field typed before it, which runs that field's
     * leave-time checks, such as padding the CN number and checking the destination.
     */
    private static void fill(View booking, String cnNo, String to) throws Exception {
        type(booking, R.id.quick_booking_cn_no, cnNo);
        booking.findViewById(R.id.quick_booking_from).requestFocus();
        type(booking, R.id.quick_booking_from, "CHENNAI");
        booking.findViewById(R.id.quick_booking_to).requestFocus();
        type(booking, R.id.quick_booking_to, to);
        booking.findViewById(R.id.quick_booking_packet).requestFocus();
        type(booking, R.id.quick_booking_packet, "2");
        type(booking, R.id.quick_booking_packet_mode, "BOX");
        type(booking, R.id.quick_booking_private_marka, "AB");
        // The last focus move takes focus off the packet field so its check runs too.
        booking.findViewById(R.id.quick_booking_private_marka).requestFocus();
    }

    @Test
    public void bookingIsSavedAndEveryPacketLabelPrinted() throws Exception {
        View booking = openBooking();
        fill(booking, "5001", "MADURAI");
        assertEquals("00005001", text(booking, R.id.quick_booking_cn_no));
        booking.findViewById(R.id.btn_submit_booking).performClick();

        // Labels carry the booking date, today, in dd-MM-yyyy form.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        waitFor(() -> text(booking, R.id.quick_booking_cn_no).isEmpty());
        // Fewer than three pieces means fewer than two labels printed yet, while the form is
        // already cleared.
        assertTrue(written.toString().split("PRINT 1, 1", -1).length < 3); // the form is back while labels go out
        // Three pieces means exactly two "PRINT 1, 1" commands, one per packet.
        waitFor(() -> written.toString().split("PRINT 1, 1", -1).length == 3);
        assertTrue(ShadowToast.showedToast("CN 00005001 booked with 2 packets."));
        assertTrue(written.toString().contains("\"00005001,1,CN Date : " + today + "\""));
        assertTrue(written.toString().contains("\"00005001,2,CN Date : " + today + "\""));

        // The server keeps the destination and reports start serial 2 and DUPLICATE for the next
        // print.
        CnStatusResponse status = api().checkCnStatus(new CnStatusRequest("C001", "Y26", "TransMtc002627", "00005001")).execute().body();
        assertEquals("MADURAI", status.getDestiTo());
        assertEquals(2, status.getFromSl());
        assertEquals("DUPLICATE", status.getPrintType());
    }

    @Test
    public void emptyAndUnknownFieldsAreRefused() throws Exception {
        View booking = openBooking();
        // Submitting the empty form flags each required field and shows one general toast.
        booking.findViewById(R.id.btn_submit_booking).performClick();
        assertEquals("Please fill in all required fields correctly.", lastToast());
        assertEquals("C/Note No is required.", error(booking, R.id.quick_booking_cn_no).toString());
        assertEquals("Packet quantity is required.", error(booking, R.id.quick_booking_packet).toString());
        assertEquals("Packet Mode is required.", error(booking, R.id.quick_booking_packet_mode).toString());

        fill(booking, "5002", "MARS");
        // MARS matches no suggestion, so the destination check sets an error once the server has
        // answered.
        waitFor(() -> error(booking, R.id.quick_booking_to) != null);
        assertEquals("Destination not available. Select a valid suggestion.", error(booking, R.id.quick_booking_to).toString());
        booking.findViewById(R.id.btn_submit_booking).performClick();
        // With a field error already present, submit gives a different toast and nothing is
        // printed.
        assertEquals("Please fix existing errors before submitting.", lastToast());
        assertEquals("", written.toString());
    }

    @Test
    public void leavingBeforeTheServerAnswersKeepsTheAppRunning() throws Exception {
        View booking = openBooking();
        fill(booking, "5003", "MADURAI");
        booking.findViewById(R.id.btn_submit_booking).performClick();
        // Switching to the dashboard right after submit means the server's answer arrives with the
        // booking screen gone.
        nav(main, R.id.nav_dashboard);
        main.getSupportFragmentManager().executePendingTransactions();

        // Once the API stub has stored the CN, the late answer has been handled, and the dashboard
        // must still be showing.
        waitFor(() -> TestSupport.storedCn("00005003") != null);
        TestSupport.settle(10);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
    }

    @Test
    public void aCnAlreadyBookedIsRefusedWithTheServersMessage() throws Exception {
        View booking = openBooking();
        // CN 1234 is already booked in the API stub's data, so the server's refusal is shown and
        // no label is printed.
        fill(booking, "1234", "MADURAI");
        booking.findViewById(R.id.btn_submit_booking).performClick();

        waitFor(() -> "CN 00001234 is already booked.".equals(lastToast()));
        assertEquals("", written.toString());
    }
}
