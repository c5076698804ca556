/*
 * Drives the sticker-printing screen. When the CN field loses focus, its number is zero-padded and
 * the server is asked for that CN's status; the reply fills fields for branch, route, date, packet
 * total, last printed serial and print type. The user then chooses an end serial, and the button
 * validates the range and sends one label per serial to MainActivity. Afterwards a normal print
 * reports the last serial to the server, while a DUPLICATE print logs each serial as it goes. The
 * two serial watchers share the mEditing flag so that their own setText calls do not re-run them.
 */
package com.telvetec.transqr;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telvetec.transqr.models.request.CnStatusRequest;
import com.telvetec.transqr.models.request.UpdateStickerRequest;
import com.telvetec.transqr.models.response.CnStatusResponse;
import com.telvetec.transqr.models.response.UpdateStickerResponse;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QrGenerationFragment extends Fragment {

    private EditText cnNoInput;
    private EditText fromSerialInput;
    private EditText toSerialInput;
    private Button btnGenerateQr;

    // Field variables to hold data from the API
    private int FromSl = 0;
    /**
     * Total packets for the CN. It stays 0 until a lookup succeeds, so before that every End
     * Serial fails the range check.
     */
    private int Packet = 0;
    /**
     * Branch code from the lookup, passed to both sticker APIs.
     */
    private String BranchCode;
    private String From;
    private String To;
    private String PM;
    private String Date;

    /**
     * Print type from the lookup. The value DUPLICATE switches to re-print mode: Start Serial is
     * unlocked, labels are marked DUPLICATE, and each serial is logged instead of the last serial
     * being updated.
     */
    private String PrintType;
    /**
     * Shared by both serial watchers. It is set while a watcher rewrites a field, so any watcher
     * call triggered by that rewrite returns at once.
     */
    private boolean mEditing = false;

    private MainActivity mainActivity;
    private ApiService apiService;
    private SessionManager session;

    public static QrGenerationFragment newInstance() {
        return new QrGenerationFragment();
    }

    /**
     * Printing goes through the host activity, so attaching to any host other than MainActivity
     * throws a RuntimeException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must be MainActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_generation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Session values (company, year, database, user) go into every request, so the manager
        // must exist before any API call.
        session = new SessionManager(requireContext());
        cnNoInput = view.findViewById(R.id.cn_no_input);
        fromSerialInput = view.findViewById(R.id.from_serial_input);
        toSerialInput = view.findViewById(R.id.to_serial_input);
        btnGenerateQr = view.findViewById(R.id.btn_generate_qr);
        // Zero-padding and the CN lookup both run when this field loses focus.
        if (cnNoInput != null) {
            setupCnNoPaddingListener();
        }

        if (cnNoInput != null) {
            cnNoInput.requestFocus();
            showKeyboard(cnNoInput);
        }

        setupFromSerialChangeListener();
        setupToSerialChangeListener();
        setupGenerateQrButton();

        // Retrofit setup
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // apiService is assigned after the listeners are attached. This order works because the
        // listeners call it only on later user events.
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Checks run in the order CN, From, To, then the range, and stop at the first failure. A field
     * that already shows a watcher error counts as invalid even when it holds text.
     */
    private void setupGenerateQrButton() {
        btnGenerateQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cnNo = cnNoInput.getText().toString();
                String fromSlStr = fromSerialInput.getText().toString();
                String toSlStr = toSerialInput.getText().toString();

                if (cnNo.isEmpty() || cnNoInput.getError() != null) {
                    cnNoInput.setError("Please enter a valid CN Number.");
                    cnNoInput.requestFocus();
                    return;
                }
                if (fromSlStr.isEmpty() || fromSerialInput.getError() != null) {
                    fromSerialInput.setError("Please enter a valid Start Serial.");
                    fromSerialInput.requestFocus();
                    return;
                }
                if (toSlStr.isEmpty() || toSerialInput.getError() != null) {
                    toSerialInput.setError("Please enter a valid End Serial.");
                    toSerialInput.requestFocus();
                    return;
                }

                int fromSl = Integer.parseInt(fromSlStr);
                int toSl = Integer.parseInt(toSlStr);

                if (toSl < fromSl) {
                    toSerialInput.setError("End Serial cannot be less than Start Serial.");
                    toSerialInput.requestFocus();
                    return;
                }
                // Example: with 10 packets, the range 5 to 12 is rejected here, while 5 to 10
                // prints six labels.
                if (toSl > Packet) {
                    toSerialInput.setError("End Serial exceeds total packets (" + Packet + ")");
                    toSerialInput.requestFocus();
                    return;
                }

                generateAndPrintQrCodes(cnNo, fromSl, toSl);
            }
        });
    }

    // Sends the last printed serial number to the server
    private void callUpdateStickerApi(String BrnCd, String cnNo, int lastSerial) {
        String coCode = session.getSession("CoCode");
        String yearCode = session.getSession("YearCode");
        String transDb = session.getSession("TransactionDatabase");
        String userCode = session.getSession("UserCode");
        UpdateStickerRequest updateRequest = new UpdateStickerRequest(
                coCode,
                yearCode,
                transDb,
                cnNo,
                lastSerial,
                BrnCd,
                userCode
        );

        // These callbacks run after the request finishes. isAdded stops them from touching a
        // detached fragment, where requireContext would throw. The form is cleared whether the
        // update succeeded or not.
        apiService.updateStickerStatus(updateRequest).enqueue(new Callback<UpdateStickerResponse>() {
            @Override
            public void onResponse(Call<UpdateStickerResponse> call, Response<UpdateStickerResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    Toast.makeText(requireContext(), "Sticker status updated successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = response.body() != null ? response.body().getMessage() : "Failed to update sticker status.";
                    Toast.makeText(requireContext(), "Update Error: " + msg, Toast.LENGTH_LONG).show();
                }
                resetFormAndFocus();
            }

            @Override
            public void onFailure(Call<UpdateStickerResponse> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(requireContext(), "Network Error: Failed to update sticker status.", Toast.LENGTH_LONG).show();
                resetFormAndFocus();
            }
        });
    }

    /**
     * Used only for DUPLICATE prints, once per reprinted serial. It builds the same request as the
     * update call but only logs the outcome, so a large batch raises no toasts.
     */
    private void callInsertStickerLog(String BrnCd, String cnNo, int lastSerial) {
        String coCode = session.getSession("CoCode");
        String yearCode = session.getSession("YearCode");
        String transDb = session.getSession("TransactionDatabase");
        String userCode = session.getSession("UserCode");

        UpdateStickerRequest updateRequest = new UpdateStickerRequest(
                coCode,
                yearCode,
                transDb,
                cnNo,
                lastSerial,
                BrnCd,
                userCode
        );

        apiService.insertStickerLog(updateRequest).enqueue(new Callback<UpdateStickerResponse>() {
            @Override
            public void onResponse(Call<UpdateStickerResponse> call, Response<UpdateStickerResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // Success needs no action
                } else {
                    // Log failure only; no UI error for duplicates
                    Log.e("QrGeneration", "Duplicate serial API failed for serial: " + lastSerial);
                }
            }

            @Override
            public void onFailure(Call<UpdateStickerResponse> call, Throwable t) {
                // Log only; no toast per serial
                Log.e("QrGeneration", "Duplicate serial API error for serial: " + lastSerial);
            }
        });
    }

    /**
     * Labels are handed to MainActivity one per serial, and MainActivity paces them; this loop
     * does not wait for the printer.
     */
    private void generateAndPrintQrCodes(String cnNo, int fromSl, int toSl) {
        if (mainActivity == null || !mainActivity.isPrinterConnected()) {
            Toast.makeText(requireContext(), "Error: Printer must be connected to print.", Toast.LENGTH_LONG).show();
            return;
        }

        boolean printingSuccessful = true;
        boolean isDuplicate = Objects.equals(PrintType, "DUPLICATE");
        String CoName = session.getSession("CoName");

        // Example: fromSl 5 and toSl 8 with 10 packets yield four labels numbered 5 to 8, each
        // showing 10 in the Pkgs cell.
        for (int currentPacket = fromSl; currentPacket <= toSl; currentPacket++) {
            byte[] dataToPrint = PrintUtility.preparePrintData(
                    CoName, cnNo, Date, From, To, PM, currentPacket, Packet, isDuplicate
            );

            if (dataToPrint != null) {
                mainActivity.sendPrintData(dataToPrint); // labels are paced on the print thread

                // If this is a DUPLICATE print, update the duplicate serial API for this serial.
                if (isDuplicate) {
                    callInsertStickerLog(BranchCode, cnNo, currentPacket);
                }
            }
        }

        if (printingSuccessful) {
            Toast.makeText(requireContext(), "Successfully generated and printed QR codes for the range.", Toast.LENGTH_LONG).show();
            Log.d("QrGeneration", "Printing finished for CN: " + cnNo);
            // A normal print reports toSl as the last printed serial; a later lookup sets Start
            // Serial one above the FromSl the server returns. A duplicate print only clears the
            // form.
            if (!isDuplicate) {
                callUpdateStickerApi(BranchCode, cnNo, toSl);
            } else {
                resetFormAndFocus();
            }
        } else {
            resetFormAndFocus();
        }
    }

    /**
     * Clearing the CN text starts no lookup, because lookups run only when that field loses focus.
     */
    private void resetFormAndFocus() {
        cnNoInput.setText("");
        resetSerialFields();
        cnNoInput.requestFocus();
    }

    /**
     * Normalises the Start Serial as it changes. A lone 0 is cleared and flagged with an error,
     * and one leading zero is dropped: for example, 07 becomes 7 and the cursor moves back one
     * place.
     */
    private void setupFromSerialChangeListener() {
        fromSerialInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) {
                if (mEditing) return;

                // The setText calls below re-enter this watcher; the flag makes that nested call
                // return.
                mEditing = true;
                String s = editable.toString();
                EditText editText = fromSerialInput;

                if (s.equals("0")) {
                    editText.setText("");
                    editText.setError("Packet quantity must be positive.");
                } else if (s.length() > 1 && s.startsWith("0")) {
                    String correctedString = s.substring(1);
                    int selection = editText.getSelectionEnd() - 1;
                    editText.setText(correctedString);
                    if (selection >= 0 && selection <= correctedString.length()) {
                        editText.setSelection(selection);
                    } else {
                        editText.setSelection(correctedString.length());
                    }
                    editText.setError(null);
                } else {
                    editText.setError(null);
                }

                mEditing = false;

                // Only a user edit, made while the field has focus, clears End Serial so it must
                // be re-entered for the new start; the To watcher then sees empty text and returns
                // early. A start filled in by the lookup while the field is locked leaves End
                // Serial untouched.
                if (fromSerialInput.isFocused()) {
                    toSerialInput.setText("");
                }
            }
        });
    }

    // Handles 'To' field validation
    private void setupToSerialChangeListener() {
        // Applies the same zero handling, then checks End Serial against the Start Serial and the
        // packet total on every change. Any inline error it sets makes the button treat the field
        // as invalid.
        toSerialInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) {
                if (mEditing) return;
                mEditing = true;
                String s = editable.toString();
                EditText editText = toSerialInput;

                // Reject zero, strip a leading zero
                if (s.equals("0")) {
                    editText.setText("");
                    editText.setError("Packet quantity must be positive.");
                    mEditing = false;
                    return;
                }
                else if (s.length() > 1 && s.startsWith("0")) {
                    String correctedString = s.substring(1);
                    int selection = editText.getSelectionEnd() - 1;
                    editText.setText(correctedString);
                    // Cursor position safety
                    if (selection >= 0 && selection <= correctedString.length()) {
                        editText.setSelection(selection);
                    } else {
                        editText.setSelection(correctedString.length());
                    }
                    // The range checks below must use the corrected text, not the text as typed.
                    s = correctedString;
                    editText.setError(null);
                } else {
                    editText.setError(null);
                }
                // An emptied field needs no range check; this includes the field cleared by the
                // From watcher.
                if (s.isEmpty()) {
                    mEditing = false;
                    return;
                }
                // Validate against 'From' serial
                String fromSerialStr = fromSerialInput.getText().toString();

                // With no start to compare against, End Serial is cleared and focus moves to Start
                // Serial. The setText here runs while mEditing is set, so it does not re-enter the
                // watcher.
                if (fromSerialStr.isEmpty() || fromSerialStr.equals("0")) {
                    editText.setError(null);
                    fromSerialInput.setError("Start Serial must be entered first and be positive.");
                    toSerialInput.setText("");
                    fromSerialInput.requestFocus();
                    showKeyboard(fromSerialInput);
                    mEditing = false;
                    return;
                }

                try {
                    // Example: with start 5 and 10 packets, 3 is flagged as below the start, 11 as
                    // over the total, and 8 clears the errors on both fields.
                    int currentToSerial = Integer.parseInt(s);
                    int currentFromSerial = Integer.parseInt(fromSerialStr);

                    if (currentToSerial < currentFromSerial) {
                        editText.setError("End Serial cannot be less than Start Serial (" + currentFromSerial + ")");
                    } else if (currentToSerial > Packet) {
                        editText.setError("End Serial cannot exceed total packets (" + Packet + ")");
                    } else {
                        editText.setError(null); // Clear error if valid
                        // Also clear any previous error from 'from' field if it now passes range check
                        fromSerialInput.setError(null);
                    }

                } catch (NumberFormatException e) {
                    // A value too large for an int, such as 9999999999, also ends up here.
                    editText.setError("Invalid number format. Use digits only.");
                }

                mEditing = false;
            }
        });
    }

    /**
     * The soft keyboard is shown only if the view actually took focus.
     */
    private void showKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Each time the CN field loses focus with text in it, the number is zero-padded to eight
     * digits (1234 becomes 00001234) and a new lookup starts, even if the number did not change.
     * Text that does not parse as a long is left as typed, and no lookup is made.
     */
    private void setupCnNoPaddingListener() {
        cnNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String currentText = cnNoInput.getText().toString().trim();

                    if (!currentText.isEmpty()) {
                        try {
                            String paddedNumber = String.format("%08d", Long.parseLong(currentText));

                            cnNoInput.setText(paddedNumber);

                            checkCnNoAndSetSerialFields(paddedNumber);

                        } catch (NumberFormatException e) {
                            Log.e("QrGeneration", "CN No input is not a valid number, padding skipped: " + currentText);
                        }
                    }
                }
            }
        });
    }



    /**
     * The serial fields are reset before the request, so values from the previous CN cannot be
     * used while it is pending.
     */
    private void checkCnNoAndSetSerialFields(String cnNo) {
        // Reset fields first before checking
        resetSerialFields();
        cnNoInput.setError(null); // Clear previous error

        String coCode = session.getSession("CoCode");
        String yearCode = session.getSession("YearCode");
        String transDb = session.getSession("TransactionDatabase");
        CnStatusRequest request = new CnStatusRequest(
                coCode,
                yearCode,
                transDb,
                cnNo
        );
        apiService.checkCnStatus(request).enqueue(new Callback<CnStatusResponse>() {
            @Override
            public void onResponse(Call<CnStatusResponse> call, Response<CnStatusResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    CnStatusResponse data = response.body();

                    if (data.isSuccess()) {
                        // 1. Store data in fields
                        BranchCode = data.getBrnCd();
                        From = data.getDestiFrom();
                        To = data.getDestiTo();
                        PM = data.getMarka();
                        Date = data.getPrevDate();
                        Packet = data.getPacket();
                        FromSl = data.getFromSl();
                        PrintType = data.getPrintType();

                        // DUPLICATE unlocks both serial fields and leaves them empty, so the user
                        // can choose any range.
                        if(Objects.equals(PrintType, "DUPLICATE"))
                        {
                            Toast.makeText(requireContext(), "Batch complete. Starting from 1 for re-print.", Toast.LENGTH_LONG).show();
                            setFromSerialEnabled(true);
                            setToSerialEnabled(true);
                            fromSerialInput.requestFocus();
                            showKeyboard(fromSerialInput);
                        }
                        else {
                            // Example: FromSl 6 locks Start Serial at 7 and moves focus to End
                            // Serial.
                            int startSerial = FromSl + 1;  // Continue after the last printed serial
                            setFromSerialEnabled(false);
                            setToSerialEnabled(true);
                            fromSerialInput.setText(String.valueOf(startSerial));

                            toSerialInput.requestFocus();
                            showKeyboard(toSerialInput);
                        }

                    } else {
                        cnNoInput.setError("CN No data missing. Check API response.");
                        resetSerialFields();
                    }
                } else {
                    // A failed HTTP status, an empty body and a body reporting failure all end
                    // here; the server's message is shown whenever a body exists.
                    String msg = response.body() != null ? response.body().getMessage() : "CN No not found or API error.";
                    cnNoInput.setError(msg);
                    resetSerialFields();
                }
            }

            @Override
            public void onFailure(Call<CnStatusResponse> call, Throwable t) {
                // A transport failure shows its message on the CN field and clears the serial
                // fields.
                cnNoInput.setError("Network error: " + t.getMessage());
                resetSerialFields();
            }
        });
    }

    /**
     * Start Serial stays locked until a lookup unlocks it, while End Serial stays editable.
     */
    private void resetSerialFields() {
        fromSerialInput.setText("");
        toSerialInput.setText("");
        setFromSerialEnabled(false);
        setToSerialEnabled(true);
    }


    /**
     * The focusable flags change together with the enabled state, so a locked field cannot take
     * focus or show a cursor, even through requestFocus.
     */
    private void setFromSerialEnabled(boolean enabled) {
        fromSerialInput.setEnabled(enabled);

        fromSerialInput.setFocusable(enabled);
        fromSerialInput.setFocusableInTouchMode(enabled);
        fromSerialInput.setCursorVisible(enabled);
    }

    private void setToSerialEnabled(boolean enabled) {
        toSerialInput.setEnabled(enabled);

        toSerialInput.setFocusable(enabled);
        toSerialInput.setFocusableInTouchMode(enabled);
        toSerialInput.setCursorVisible(enabled);
    }
}
