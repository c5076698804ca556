/*
 * Robolectric tests of the scan-missing report, which is downloaded from the server as an xlsx
 * workbook, saved under Downloads/Reports and opened through a chooser. The first test builds a
 * manifest through TestSupport so that some packets stay unloaded. It then reads the saved sheet
 * row by row. The second test points the session at a transaction database the server refuses and
 * checks that the status code is reported and no file is written.
 */
package com.telvetec.transqr;

import static com.telvetec.transqr.TestSupport.dashboard;
import static com.telvetec.transqr.TestSupport.lastToast;
import static com.telvetec.transqr.TestSupport.manifest;
import static com.telvetec.transqr.TestSupport.nav;
import static com.telvetec.transqr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScanMissingTest {

    @After
    public void settle() throws Exception {
        TestSupport.settle(10);
    }

    /**
     * Joins the cells of one sheet row with "|"; every cell is read as a string, and
     * getStringCellValue throws on a numeric cell.
     */
    private static String cells(Sheet sheet, int row) {
        StringBuilder cells = new StringBuilder();
        sheet.getRow(row).forEach(cell -> cells.append(cells.length() == 0 ? "" : "|").append(cell.getStringCellValue()));
        return cells.toString();
    }

    @Test
    public void theReportOfUnscannedPacketsIsSavedAndOpened() throws Exception {
        MainActivity main = dashboard().get();
        // The manifest loads packets 1 and 2 of CN 00001234, which has 3, and packet 1 of
        // 00001235, which has 2, leaving serial 3 and serial 2 unscanned.
        manifest();
        nav(main, R.id.nav_scan_missing);

        // A one-slot array lets the lambda keep the intent it found.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps a view intent for the xlsx type with a content URI from the app's file
        // provider.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.telvetec.transqr.fileprovider", view.getData().getAuthority());

        File[] saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Reports").listFiles();
        assertEquals(1, saved.length);
        // The file name carries an eight-digit date and a six-digit time.
        assertTrue(saved[0].getName().matches("ScanMissingStatement_\\d{8}_\\d{6}\\.xlsx"));
        try (XSSFWorkbook workbook = new XSSFWorkbook(saved[0])) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("TELVETEC TRANSPORT", cells(sheet, 0));
            assertEquals("Branch|CN No|Date|Serial No|Booking From|Destination|User", cells(sheet, 1));
            assertEquals("CHENNAI|00001234|10-12-2026|3|CHENNAI|MADURAI|Ravi Kumar", cells(sheet, 2));
            assertEquals("CHENNAI|00001235|11-12-2026|2|CHENNAI|DINDIGUL|Ravi Kumar", cells(sheet, 3));
            // The last row index is 3: the title, the header and the two missing packets.
            assertEquals(3, sheet.getLastRowNum());
        }
    }

    @Test
    public void aRefusalIsReportedWithItsStatusAndNothingIsSaved() throws Exception {
        MainActivity main = dashboard().get();
        // The server answers 400 for this database, so the report is refused.
        new SessionManager(main).createSession("TransactionDatabase", "TransMtc999999");
        nav(main, R.id.nav_scan_missing);

        waitFor(() -> "Failed to download report. Response Code: 400".equals(lastToast()));
        // Not even the Reports folder is created when the download fails.
        assertFalse(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Reports").exists());
    }
}
