/*
 * Builds one shipping label as a TSPL command string for a 74 x 100 mm label printer and returns
 * it as US-ASCII bytes. The single static method writes a fixed setup block, then moves a running
 * y position down the label. It places the company name, three ruled rows (From/Date, CN/Pkgs,
 * To/PM), an optional DUPLICATE line, a QR code and a text line under it, and ends with PRINT.
 */
package com.telvetec.transqr;

import android.annotation.SuppressLint;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintUtility {
    /**
     * Callers pass one packet at a time: currentPacket is the serial printed on this label and
     * packetCount is the total shown in the Pkgs cell. A null string reaches the label as the text
     * null, through String.valueOf or concatenation.
     */
    public static byte[] preparePrintData(String CoName, String cnNo, String cnDate, String fromLocation, String toLocation, String privateMarka, int currentPacket, int packetCount, boolean isDuplicate) {
        try {
            // JSON form of the label data; built but not printed
            JSONObject qrJson = new JSONObject();
            qrJson.put("CnNo", cnNo);
            qrJson.put("PkgSl", currentPacket);
            qrJson.put("CnDate", cnDate);
            qrJson.put("Duplicate", isDuplicate);
            @SuppressLint("DefaultLocale") String qrCode = qrJson.toString();
        } catch (JSONException e) {
            Log.e("PrintUtility", "Error creating JSON for QR Data", e);
        }

        // The QR payload is plain comma-separated text. For example, cnNo 00001234, packet 7 and
        // cnDate d give "00001234,7,CN Date : d".
        @SuppressLint("DefaultLocale") String qrCode = cnNo + "," + currentPacket + ",CN Date : " + cnDate;
        // %04d zero-pads the packet to four digits, so packet 7 under CN 00001234 reads "00001234
        // 0007"; a packet of five or more digits prints in full.
        @SuppressLint("DefaultLocale") String barcodeText = cnNo + " " + String.format("%04d", currentPacket);

        // --- Label setup: 74 x 100 mm, density 8 ---
        String setup = "CLS\n" +
                "SIZE 74 mm, 100 mm\n" +
                "GAP 2 mm, 0 mm\n" +
                "DENSITY 8\n" +
                "SET TEAR OFF\n" +
                "DIRECTION 0\n" +
                "REFERENCE 0,0\n";

        StringBuilder cmd = new StringBuilder();
        // yPos is the running vertical position in printer dots: each block is placed at yPos,
        // which then advances. Trace: name at 60, rule at 110, From/Date at 120, rule at 150,
        // CN/Pkgs at 160, rule at 190, To/PM at 200, rule at 230.
        int yPos = 60;

        String textFont = "2";

        // A double quote inside a TEXT string is written as \["], as TSPL asks
        cmd.append("TEXT ").append(56).append(", ").append(yPos).append(", \"").append("3").append("\", 0, 1, 1, \"").append(String.valueOf(CoName).replace("\"", "\\[\"]")).append("\"\n");
        yPos += 50;
        // BAR x, y, width, height draws a filled rule 572 dots wide and 5 high between rows.
        cmd.append("BAR 10, ").append(yPos).append(", ").append(572).append(", 5\n");
        yPos += 10;
        // Each row puts a label at x 10 with its value at x 80, and a second label at x 300 with
        // its value at x 380.
        cmd.append("TEXT ").append(10).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"From\"\n");
        cmd.append("TEXT ").append(80).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"").append(String.valueOf(fromLocation).replace("\"", "\\[\"]")).append("\"\n");
        cmd.append("TEXT ").append(300).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"Date\"\n");
        cmd.append("TEXT ").append(380).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"").append(cnDate).append("\"\n");
        yPos += 30;
        cmd.append("BAR 10, ").append(yPos).append(", ").append(572).append(", 5\n");

        yPos += 10;
        cmd.append("TEXT ").append(10).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"CN\"\n");
        cmd.append("TEXT ").append(80).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"").append(cnNo).append("\"\n");
        cmd.append("TEXT ").append(300).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"Pkgs\"\n");
        cmd.append("TEXT ").append(380).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"").append(packetCount).append("\"\n");
        yPos += 30;
        cmd.append("BAR 10, ").append(yPos).append(", ").append(572).append(", 5\n");

        yPos += 10;
        cmd.append("TEXT ").append(10).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"To\"\n");
        cmd.append("TEXT ").append(80).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"").append(String.valueOf(toLocation).replace("\"", "\\[\"]")).append("\"\n");
        cmd.append("TEXT ").append(300).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"PM\"\n");
        cmd.append("TEXT ").append(380).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"").append(String.valueOf(privateMarka).replace("\"", "\\[\"]")).append("\"\n");
        yPos += 30;
        cmd.append("BAR 10, ").append(yPos).append(", ").append(572).append(", 5\n");

        // The gap before the optional block is 40. Without DUPLICATE the QR starts at 270; with it
        // the word sits at 270 and the QR at 310.
        yPos += 40;
        if (isDuplicate) {
            cmd.append("TEXT ").append(200).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"DUPLICATE\"\n");
            yPos += 40;
        }

        int qrcodeSize = 12;
        int qrStartX = 100;
        // The QRCODE fields are x, y, error-correction level H, cell width 12, auto mode A,
        // rotation 0, model M2 and mask S7, followed by the quoted payload.
        cmd.append("QRCODE ").append(qrStartX).append(",").append(yPos).append(",").append("H,").append(qrcodeSize).append(",A,0,M2,S7,\"").append(qrCode).append("\"\n");
        // 420 dots are left for the QR image, so the serial text lands at 690, or at 730 on a
        // duplicate.
        yPos += 420;
        cmd.append("TEXT ").append(180).append(", ").append(yPos).append(", \"").append(textFont).append("\", 0, 1, 1, \"").append(barcodeText).append("\"\n");
        yPos += 74;

        // PRINT 1, 1 prints one set of one copy.
        String print = "PRINT 1, 1\n";

        String finalCommand = setup + cmd.toString() + print;
        Log.d("TSPL_COMMAND_74MM_100MM_V2", finalCommand);
        // US_ASCII turns any character outside ASCII, such as an accented location name, into a
        // question mark in the bytes sent to the printer.
        return finalCommand.getBytes(StandardCharsets.US_ASCII);
    }
}
