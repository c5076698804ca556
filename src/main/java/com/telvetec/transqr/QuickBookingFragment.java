/*
 * Runs the quick-booking form. It fills the branch, destination and product fields with
 * suggestions fetched over Retrofit, checks typed values against the server when a field loses
 * focus, and on submit sends the booking and prints one label per packet. onViewCreated builds the
 * SessionManager and ApiService that every later request uses, then registers the watchers and
 * focus listeners, so none of those listeners may fire before it runs. Validation results live in
 * each field's error state, and onSubmitBooking refuses to send while any of five checked fields
 * still carries an error. The session supplies the company, year and user values for each request,
 * and branchList maps the chosen branch name back to its code.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvetec.transqr.models.request.BranchRequest;
import com.telvetec.transqr.models.request.DestinationRequest;
import com.telvetec.transqr.models.request.ProductRequest;
import com.telvetec.transqr.models.request.QuickBookingRequest;
import com.telvetec.transqr.models.response.Branch;
import com.telvetec.transqr.models.response.BranchResponse;
import com.telvetec.transqr.models.response.DestinationItem;
import com.telvetec.transqr.models.response.DestinationResponse;
import com.telvetec.transqr.models.response.ProductItem;
import com.telvetec.transqr.models.response.ProductResponse;
import com.telvetec.transqr.models.response.SubmitResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuickBookingFragment extends Fragment {

    private static final String TAG = "QuickBookingFragment";

    /**
     * Set in onAttach from the host. onSubmitBooking reads the host through getActivity instead,
     * and the print loop declares a local of the same name that shadows this field.
     */
    private MainActivity mainActivity;
    private SessionManager session;
    /**
     * Created in onViewCreated. Every fetch, check and submit method dereferences it, so none of
     * them may run earlier.
     */
    private ApiService apiService;

    // UI components
    private EditText cnNoInput, cnDateInput, packetEditText;
    private EditText privateMarkaInput;
    private AutoCompleteTextView branchInput, fromLocationInput, toLocationInput, packetModeInput;
    private Button submitButton;

    /**
     * Null until the branch request succeeds with a non-null list. While it is null or empty,
     * getSelectedBranchCode returns null, so branch validation and submit treat every name as
     * unknown.
     */
    private List<Branch> branchList;

    public static QuickBookingFragment newInstance() {
        return new QuickBookingFragment();
    }

    /**
     * Fails fast with a RuntimeException when the host is not MainActivity, because submit casts
     * the activity to MainActivity to check and drive the printer.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must be MainActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_quick_booking, container, false);

        // onViewCreated looks up the same view again, so the watcher attached here stays on the
        // field that submit reads.
        packetEditText = view.findViewById(R.id.quick_booking_packet);

        // Add the watcher to prevent leading zeros
        packetEditText.addTextChangedListener(new NoLeadingZeroTextWatcher(packetEditText));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize session
        session = new SessionManager(requireContext());

        // Initialize Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Builds a new Retrofit client each time the view is created. Requests go to
        // Constants.BASE_URL, and Gson converts the request and response bodies.
        apiService = retrofit.create(ApiService.class);

        // Link UI components
        branchInput = view.findViewById(R.id.quick_booking_branch_name);
        cnNoInput = view.findViewById(R.id.quick_booking_cn_no);
        cnDateInput = view.findViewById(R.id.quick_booking_cn_date);
        fromLocationInput = view.findViewById(R.id.quick_booking_from);
        toLocationInput = view.findViewById(R.id.quick_booking_to);
        packetEditText = view.findViewById(R.id.quick_booking_packet);
        packetModeInput = view.findViewById(R.id.quick_booking_packet_mode);
        privateMarkaInput = view.findViewById(R.id.quick_booking_private_marka);
        submitButton = view.findViewById(R.id.btn_submit_booking);

        // Show suggestions after the first typed character
        branchInput.setThreshold(1);
        fromLocationInput.setThreshold(1);
        toLocationInput.setThreshold(1);
        packetModeInput.setThreshold(1);

        //  Fetch all branches once to populate the AutoCompleteTextView
        fetchBranchSuggestions();
        // The setup calls only register listeners. fetchBranchSuggestions is the only call here
        // that starts a request at once, and its reply arrives later on the main thread, so the
        // user can type before any branch suggestions exist.
        setupDestinationWatchers();
        setupProductWatcher();
        setupBranchValidationOnFocusChange();
        setupCNoteValidationOnFocusChange();
        setupDestinationValidationOnFocusChange();
        setupProductValidationOnFocusChange();

        // Fills the date field once; resetForm calls it again after clearing the form.
        setCurrentDate();
        submitButton.setOnClickListener(v -> onSubmitBooking());
        // Focus starts on the C/Note field, which is also where resetForm returns focus after a
        // successful booking.
        cnNoInput.requestFocus();
        showKeyboard(cnNoInput);
    }

    /**
     * Pads the C/Note number to 8 digits when the C/Note field loses focus.
     */
    private void setupCNoteValidationOnFocusChange() {
        cnNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Worked cases: 123 becomes 00000123, and so does 0000123. A nine-digit
                    // 123456789 stays as is, because %08d pads to at least eight digits and never
                    // truncates. Text such as AB12, or digits beyond the long range, throws
                    // NumberFormatException and is left unchanged.
                    String currentText = cnNoInput.getText().toString().trim();

                    // Empty input is left for the required-field check in onSubmitBooking.
                    if (!currentText.isEmpty()) {
                        try {
                            // 1. Parse the user input into a long value (removes leading zeros).
                            long numericValue = Long.parseLong(currentText);

                            // 2. Enforce the 8-digit format (%08d).
                            String displayValue = String.format("%08d", numericValue);

                            // 3. Update the EditText to show the padded value.
                            cnNoInput.setText(displayValue);

                        } catch (NumberFormatException e) {
                            // If the input is non-numeric, leave as is.
                            Log.e("QuickBooking", "CN No input is not a valid number: " + currentText);
                        }
                    }
                }
            }
        });
    }
    /**
     * Fetches the list of authorized branches from the API and populates the AutoCompleteTextView suggestion list.
     * Also sets the default text to the logged-in BranchName.
     */
    private void fetchBranchSuggestions() {
        // All four session values are required. If any is missing, the branch list is never
        // loaded, branchList stays null, and every branch name will later fail validation.
        String coCode = session.getSession("CoCode");
        String yearCode = session.getSession("YearCode");
        String acYear = session.getSession("AcYear");
        String userCode = session.getSession("UserCode");

        if (coCode == null || yearCode == null || acYear == null || userCode == null) {
            Toast.makeText(requireContext(), "Error: Context data missing. Please re-login.", Toast.LENGTH_LONG).show();
            return;
        }

        BranchRequest request = new BranchRequest(coCode, yearCode, acYear, userCode);

        apiService.getBranches(request).enqueue(new Callback<BranchResponse>() {
            @Override
            public void onResponse(Call<BranchResponse> call, Response<BranchResponse> response) {
                // The reply may arrive after the fragment is detached, when requireContext would
                // throw, so the callback returns early.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // Kept for getSelectedBranchCode, which maps a chosen name back to its code.
                    branchList = response.body().getBranches();

                    if (branchList != null && !branchList.isEmpty()) {

                        // 1. Extract only the Branch Names for the dropdown suggestions
                        List<String> branchNames = new ArrayList<>();
                        for (Branch branch : branchList) {
                            branchNames.add(branch.getBranchName());
                        }

                        // 2. Set the Adapter for the AutoCompleteTextView (branchInput)
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                requireContext(),
                                android.R.layout.simple_dropdown_item_1line,
                                branchNames);

                        // The adapter holds names only, and codes are recovered later by name
                        // lookup. Two branches whose names are equal ignoring case would both
                        // resolve to the first one's code.
                        branchInput.setAdapter(adapter);

                        // 3. Get the logged-in Branch Name from session
                        String sessionBranchName = session.getSession("BranchName");

                        // 4. Set the text so the user sees their default branch
                        branchInput.setText(sessionBranchName, false); // false avoids showing the dropdown automatically

                    } else {
                        // A successful reply with no branches leaves branchList empty, so every
                        // typed branch name fails validation.
                        Toast.makeText(requireContext(), "No branches found for this context.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers HTTP errors, an empty body and a body whose success flag is false.
                    // Only the HTTP code is logged.
                    Toast.makeText(requireContext(), "Failed to fetch branch suggestions.", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Branch API failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BranchResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error fetching branches: ", t);
                Toast.makeText(requireContext(), "Network error fetching branch suggestions.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Method to get the selected Branch Code (Call this before submitting the payload)
    public String getSelectedBranchCode() {
        // Reads the untrimmed field text and scans branchList in order, comparing names ignoring
        // case; the first match wins. Example: typing north matches a branch named North. Leading
        // or trailing spaces make every comparison fail, and the method returns null.
        String selectedName = branchInput.getText().toString();
        if (branchList != null) {
            for (Branch branch : branchList) {
                if (branch.getBranchName().equalsIgnoreCase(selectedName)) {
                    return branch.getBranchCode();
                }
            }
        }
        return null; // Selected name isn't in the list
    }

    // =========================================================================
    // DESTINATION AUTOCOMPLETE LOGIC
    // =========================================================================

    private void setupDestinationWatchers() {
        // Set watcher for the 'From' field
        fromLocationInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Fires on every change, including text set by code, such as a chosen suggestion or
            // resetForm blanking the field. Each call starts a new request, and earlier ones are
            // not cancelled.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On 'From' change, call fetchDestinationSuggestions specifying "FROM"
                fetchDestinationSuggestions(fromLocationInput, s.toString(), toLocationInput.getText().toString(), "FROM");
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        // Set  watcher for the 'To' field
        toLocationInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Mirrors the From watcher with the roles swapped, sending the From text as the other
            // location.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On 'To' change, call fetchDestinationSuggestions specifying "TO"
                fetchDestinationSuggestions(toLocationInput, s.toString(), fromLocationInput.getText().toString(), "TO");
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Generic method to fetch suggestions for either 'From' or 'To' field.
     * @param targetInput The AutoCompleteTextView being searched.
     * @param partialName The current user input.
     * @param otherLocation The value in the opposite field.
     * @param type "FROM" or "TO".
     */
    private void fetchDestinationSuggestions(AutoCompleteTextView targetInput, String partialName, String otherLocation, String type) {
        // Empty text clears the dropdown and returns before any request. This is the path
        // resetForm takes when it blanks the field.
        if (partialName.length() < 1) {
            targetInput.setAdapter(null);
            return;
        }

        String coCode = session.getSession("CoCode");
        String userCode = session.getSession("UserCode");

        // userCode is only checked for presence. The request carries the company code, the typed
        // text, the opposite field's text and the direction.
        if (coCode == null || userCode == null) return;

        DestinationRequest request = new DestinationRequest(coCode, partialName, otherLocation, type);

        // Each reply replaces the adapter and the error state when it arrives, regardless of other
        // requests still pending for the same field.
        apiService.getDestinations(request).enqueue(new Callback<DestinationResponse>() {
            @Override
            public void onResponse(Call<DestinationResponse> call, Response<DestinationResponse> response) {
                if (!isAdded()) return;
                // Becomes true once the server returns at least one destination for the partial
                // text. An empty list, a null list or a failed response leaves it false and marks
                // the field with an error, which blocks submit until a later reply or a focus
                // check clears it.
                boolean foundMatch = false;

                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {

                    List<DestinationItem> destinationItems = response.body().getDestinations();

                    if (destinationItems != null && getContext() != null) {

                        List<String> suggestionNames = new ArrayList<>();

                        for (DestinationItem item : destinationItems) {
                            suggestionNames.add(item.getName());
                            // Treat all results as potentially valid matches
                            foundMatch = true;
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                requireContext(),
                                android.R.layout.simple_dropdown_item_1line,
                                suggestionNames);

                        targetInput.setAdapter(adapter);
                        // Runs ArrayAdapter's built-in filter on the typed text. It keeps names
                        // whose start, or the start of a word within them, matches ignoring case.
                        adapter.getFilter().filter(partialName);
                    }
                } else {
                    // The server message is read only when a body exists; otherwise Unknown is
                    // logged.
                    Log.e(TAG, "Destination API failed: " + response.code() + " Message: " + (response.body() != null ? response.body().getMessage() : "Unknown"));
                    targetInput.setAdapter(null);
                }

                if (foundMatch) {
                    targetInput.setError(null);
                } else {
                    targetInput.setError("Destination not available. Select a valid suggestion.");
                }
            }

            // A network failure only clears the dropdown and leaves the field's error state as it
            // was.
            @Override
            public void onFailure(Call<DestinationResponse> call, Throwable t) {
                Log.e(TAG, "Network error fetching destinations: ", t);
                targetInput.setAdapter(null);
            }
        });
    }

    /**
     * Sets an OnFocusChangeListener on the 'Branch' field to enforce selection from the list.
     * If the user tabs out or clicks away, and the text does not match a branch in branchList, an error is set.
     */
    private void setupBranchValidationOnFocusChange() {
        // Runs when focus leaves the field. Empty text is left for onSubmitBooking to report, and
        // any other text must match a name in branchList, ignoring case.
        branchInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Wait for the field to lose focus
            if (!hasFocus) {
                // Trimming is used only for the emptiness test; getSelectedBranchCode compares the
                // untrimmed text.
                String typedText = branchInput.getText().toString().trim();

                // If the field is empty, that's fine, let onSubmitBooking() handle the empty required error
                if (typedText.isEmpty()) {
                    branchInput.setError(null);
                    return;
                }

                // Check if the typed text corresponds to a known branch name
                String code = getSelectedBranchCode();

                if (code == null) {
                    // User typed something that isn't in the list
                    branchInput.setError("Invalid branch. Please select one from the list.");
                } else {
                    // User entered a valid branch name
                    branchInput.setError(null);
                }
            }
        });
    }

    private void setupDestinationValidationOnFocusChange() {
        // One listener serves both From and To and tells them apart by the view it receives.
        View.OnFocusChangeListener destinationValidator = (v, hasFocus) -> {
            if (!hasFocus) {
                // The cast holds because this listener is registered only on the two
                // AutoCompleteTextViews below.
                AutoCompleteTextView input = (AutoCompleteTextView) v;
                String typedText = input.getText().toString().trim();

                if (typedText.isEmpty()) {
                    input.setError(null);
                    return;
                }

                // Clear local error immediately before API call
                input.setError(null);

                // Perform the API validation check
                checkDestinationAvailability(input, typedText);
            }
        };

        fromLocationInput.setOnFocusChangeListener(destinationValidator);
        toLocationInput.setOnFocusChangeListener(destinationValidator);
    }

    /**
     * Confirms that the whole typed name, not just a prefix, is one the server offers for this
     * direction and opposite location. Example: if abc is typed and the server returns Abc and Abc
     * East, the first matches ignoring case and the error clears. If only Abc East comes back, an
     * error is shown.
     */
    private void checkDestinationAvailability(AutoCompleteTextView input, String destinationName) {
        if (destinationName.isEmpty()) return;

        String coCode = session.getSession("CoCode");
        // The direction comes from the view's identity: any view other than fromLocationInput is
        // treated as TO.
        String type = (input == fromLocationInput) ? "FROM" : "TO";
        String otherLocation = (input == fromLocationInput) ? toLocationInput.getText().toString().trim()
                : fromLocationInput.getText().toString().trim();

        DestinationRequest request = new DestinationRequest(coCode, destinationName, otherLocation, type);

        apiService.getDestinations(request).enqueue(new Callback<DestinationResponse>() {
            @Override
            public void onResponse(Call<DestinationResponse> call, Response<DestinationResponse> response) {
                // Starts false, so an HTTP error, a false success flag or a null list all end with
                // the error shown.
                boolean foundExactMatch = false;

                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<DestinationItem> items = response.body().getDestinations();

                    if (items != null) {
                        for (DestinationItem item : items) {
                            if (item.getName().equalsIgnoreCase(destinationName)) {
                                foundExactMatch = true;
                                break;
                            }
                        }
                    }
                }

                if (!foundExactMatch) {
                    input.setError("Destination not available. Select a valid suggestion.");
                } else {
                    input.setError(null);
                }
            }

            @Override
            public void onFailure(Call<DestinationResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Validation API check failed: ", t);
                Toast.makeText(requireContext(), "Network error during destination check.", Toast.LENGTH_SHORT).show();
                // On a network failure the field is left without an error, so an unreachable
                // server does not block submit.
                input.setError(null);
            }
        });
    }

    // =========================================================================
    // PRODUCT AUTOCOMPLETE LOGIC
    // =========================================================================

    private void setupProductWatcher() {
        packetModeInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends a product lookup on every change to Packet Mode, including text set by
                // code. Earlier requests are not cancelled.
                fetchProductSuggestions(s.toString());
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Fetches suggestions for the Packet Mode (Product) field.
     * @param partialName The current user input.
     */
    private void fetchProductSuggestions(String partialName) {
        // Empty text clears the dropdown without a request, which is what happens when resetForm
        // blanks the field.
        if (partialName.length() < 1) {
            packetModeInput.setAdapter(null);
            return;
        }

        String coCode = session.getSession("CoCode");

        // Without a company code, no request is sent, and the field keeps its current adapter and
        // error.
        if (coCode == null) {
            return;
        }

        ProductRequest request = new ProductRequest(coCode, partialName);

        apiService.getProducts(request).enqueue(new Callback<ProductResponse>() {
            @Override
            public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {
                if (!isAdded()) return;
                // Becomes true when the search returns any product at all, so a partial prefix
                // clears the error here. The exact-name check runs later, on focus loss.
                boolean foundMatch = false;

                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<ProductItem> products = response.body().getProducts();

                    if (products != null && getContext() != null) {
                        List<String> suggestionNames = new ArrayList<>();
                        for (ProductItem item : products) {
                            suggestionNames.add(item.getName());
                            foundMatch = true; // If any suggestion is returned, mark as valid for now
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                requireContext(),
                                android.R.layout.simple_dropdown_item_1line,
                                suggestionNames);

                        packetModeInput.setAdapter(adapter);
                        // Applies the adapter's own prefix filter to the typed text, so the
                        // dropdown lists only matching names.
                        adapter.getFilter().filter(partialName);
                    }
                } else {
                    Log.e(TAG, "Product API failed: " + response.code());
                    packetModeInput.setAdapter(null);
                }

                if (foundMatch) {
                    packetModeInput.setError(null);
                } else {
                    packetModeInput.setError("Product not available. Select a valid suggestion.");
                }
            }

            // A network failure only clears the dropdown and leaves the error state unchanged.
            @Override
            public void onFailure(Call<ProductResponse> call, Throwable t) {
                Log.e(TAG, "Network error fetching products: ", t);
                packetModeInput.setAdapter(null);
            }
        });
    }

    private void setupProductValidationOnFocusChange() {
        // Follows the destination validator: clear any error, then let the server decide once
        // focus leaves a non-empty field.
        View.OnFocusChangeListener productValidator = (v, hasFocus) -> {
            if (!hasFocus) {
                AutoCompleteTextView input = (AutoCompleteTextView) v;
                String typedText = input.getText().toString().trim();

                if (typedText.isEmpty()) {
                    input.setError(null);
                    return;
                }

                // Clear local error immediately before API call
                input.setError(null);

                // Perform the API validation check
                checkProductAvailability(input, typedText);
            }
        };

        packetModeInput.setOnFocusChangeListener(productValidator);
    }


    /**
     * Clears the error only when a returned product name equals the typed name, ignoring case. Any
     * other reply, including a failed one, sets the error.
     */
    private void checkProductAvailability(AutoCompleteTextView input, String productName) {
        if (productName.isEmpty()) return;

        String coCode = session.getSession("CoCode");

        // Products have no direction or opposite location, so the lookup depends only on the
        // company code and the name.
        ProductRequest request = new ProductRequest(coCode, productName);

        apiService.getProducts(request).enqueue(new Callback<ProductResponse>() {
            @Override
            public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {
                boolean foundExactMatch = false;

                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    List<ProductItem> items = response.body().getProducts();

                    if (items != null) {
                        // Check if the typed name matches any name returned by the search
                        for (ProductItem item : items) {
                            if (item.getName().equalsIgnoreCase(productName)) {
                                foundExactMatch = true;
                                break;
                            }
                        }
                    }
                }

                if (!foundExactMatch) {
                    input.setError("Product not available. Select a valid suggestion.");
                } else {
                    input.setError(null);
                }
            }

            @Override
            public void onFailure(Call<ProductResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Validation API check failed: ", t);
                Toast.makeText(requireContext(), "Network error during product check.", Toast.LENGTH_SHORT).show();
                // A network failure clears the error so that submit is not blocked.
                input.setError(null);
            }
        });
    }

    /**
     * Writes today's date in day-month-year form. For example, day 5 with MONTH 2 formats as 05-03
     * followed by the four-digit year.
     */
    private void setCurrentDate() {
        // 1. Get current date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-indexed (0=Jan, 11=Dec)
        int month = calendar.get(Calendar.MONTH);
        // The default locale also controls which digits %d produces, so a locale with its own
        // numerals may write those instead of ASCII digits.
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 2. Format as dd-MM-yyyy
        // Use month + 1 to get the correct 1-12 display format for the UI
        String formattedDate = String.format(Locale.getDefault(), "%02d-%02d-%d", day, month + 1, year);

        // 3. Set the text on the EditText
        if (cnDateInput != null) {
            cnDateInput.setText(formattedDate);
        }
    }

    /**
     * Checks run in a fixed order: printer, then any error already on a field, then required
     * fields. Each stage returns before the request is built.
     */
    private void onSubmitBooking() {
        // --- 1. PRINTER CHECK ---
        MainActivity activity = (MainActivity) getActivity();
        // This check runs before any validation, so with no printer connected nothing is sent,
        // even if the form is valid.
        if (!activity.isPrinterConnected()) {
            Toast.makeText(requireContext(), "Error: Printer must be connected to submit and print.", Toast.LENGTH_LONG).show();
            return;
        }

        // --- 2. VALIDATION CHECK ---
        if (branchInput.getError() != null ||
                fromLocationInput.getError() != null ||
                toLocationInput.getError() != null ||
                packetEditText.getError() != null ||
                packetModeInput.getError() != null) {

            // These errors come from earlier suggestion or focus checks and stay until a later
            // check clears them, so the user must correct those fields first.
            Toast.makeText(requireContext(), "Please fix existing errors before submitting.", Toast.LENGTH_LONG).show();
            return;
        }
        // Every required check below runs even after one fails, so all missing fields get an error
        // at once. Each failure also moves focus, so the last failing field in this order ends up
        // focused. Example: with From and Packet Mode both empty, both show errors and focus lands
        // on Packet Mode.
        boolean isValid = true;

        // --- REQUIRED FIELD CHECKS ---

        // Branch Check (Ensure a valid code is found)
        String selectedBranchCode = getSelectedBranchCode();
        // A null code covers both an empty field and a name not in branchList. Branch is the only
        // required field that does not take focus when it fails.
        if (selectedBranchCode == null || branchInput.getText().toString().trim().isEmpty()) {
            branchInput.setError("Branch is required.");
            isValid = false;
        } else {
            branchInput.setError(null);
        }

        // C/Note No. Check
        if (cnNoInput.getText().toString().trim().isEmpty()) {
            cnNoInput.setError("C/Note No is required.");
            cnNoInput.requestFocus();
            showKeyboard(cnNoInput);
            isValid = false;
        } else cnNoInput.setError(null);

        // From Check
        if (fromLocationInput.getText().toString().trim().isEmpty()) {
            fromLocationInput.setError("From is required.");
            fromLocationInput.requestFocus();
            showKeyboard(fromLocationInput);
            isValid = false;
        } else fromLocationInput.setError(null);

        // To Check
        if (toLocationInput.getText().toString().trim().isEmpty()) {
            toLocationInput.setError("To is required.");
            toLocationInput.requestFocus();
            showKeyboard(toLocationInput);
            isValid = false;
        } else toLocationInput.setError(null);

        // Packet Quantity Check
        String packetQtyStr = packetEditText.getText().toString().trim();
        if (packetQtyStr.isEmpty()) {
            packetEditText.setError("Packet quantity is required.");
            packetEditText.requestFocus();
            showKeyboard(packetEditText);
            isValid = false;
        } else {
            try {
                // Parsing also rejects values beyond the int range, such as ten nines, which fall
                // into the NumberFormatException branch.
                int count = Integer.parseInt(packetQtyStr);
                // Zero and negative counts fail; 1 and up pass.
                if (count <= 0) {
                    packetEditText.setError("Packet count must be greater than zero.");
                    packetEditText.requestFocus();
                    showKeyboard(packetEditText);
                    isValid = false;
                } else packetEditText.setError(null);
            } catch (NumberFormatException e) {
                packetEditText.setError("Invalid number format.");
                packetEditText.requestFocus();
                showKeyboard(packetEditText);
                isValid = false;
            }
        }

        // Packet Mode Check
        if (packetModeInput.getText().toString().trim().isEmpty()) {
            packetModeInput.setError("Packet Mode is required.");
            packetModeInput.requestFocus();
            showKeyboard(packetModeInput);
            isValid = false;
        } else packetModeInput.setError(null);


        // --- END REQUIRED FIELD CHECKS ---


        if (!isValid) {
            Toast.makeText(requireContext(), "Please fill in all required fields correctly.", Toast.LENGTH_LONG).show();
            return;
        }

        // --- Get Context Data ---
        String coCode = session.getSession("CoCode");
        // YearCode is sent together with TransactionDatabase. AcYear, used for the branch request,
        // is not part of the booking.
        String yearCode = session.getSession("YearCode");
        String transactionDatabase = session.getSession("TransactionDatabase");
        String userCode = session.getSession("UserCode");

        // Get Branch Code
        String branchCode = getSelectedBranchCode();

        // Create the request object
        QuickBookingRequest request = new QuickBookingRequest(
                coCode,
                yearCode,
                transactionDatabase,
                userCode,
                branchCode,
                cnNoInput.getText().toString().trim(),
                cnDateInput.getText().toString().trim(),
                fromLocationInput.getText().toString().trim(),
                toLocationInput.getText().toString().trim(),
                packetEditText.getText().toString().trim(),
                packetModeInput.getText().toString().trim(),
                privateMarkaInput.getText().toString().trim()
        );

// Submit the booking to the server
        apiService.submitBooking(request).enqueue(new Callback<SubmitResponse>() {
            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                // If the fragment was detached while the booking was in flight, the form is
                // neither printed nor reset.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    SubmitResponse resultResponse = response.body();

                    // A false success flag in a 2xx body is a business rejection: its message is
                    // shown, and the form keeps its values for correction.
                    if (resultResponse.isSuccess()) {
                        //  Success
                        Toast.makeText(requireContext(), resultResponse.getMessage(), Toast.LENGTH_LONG).show();

                        // Fields are read when the reply arrives, not at submit, so the labels
                        // show whatever the form holds at that moment.
                        String cnNo = cnNoInput.getText().toString();
                        String cnDate = cnDateInput.getText().toString();
                        // This count drives the label loop. For 3 packets, it prints labels
                        // numbered 1 of 3, 2 of 3 and 3 of 3.
                        int packetCount = Integer.parseInt(packetEditText.getText().toString());

                        // CoName from the session is printed as the company name on each label.
                        String receivedCompanyName = session.getSession("CoName");
                        String fromLocation = getFieldValue(fromLocationInput);
                        String toLocation = getFieldValue(toLocationInput);
                        String markNumber = getFieldValue(privateMarkaInput);


                        //  Print all packets (1 to N)
                        for (int pktNo = 1; pktNo <= packetCount; pktNo++) {

                            // Builds the bytes for one label; the trailing false is passed to
                            // PrintUtility unchanged.
                            byte[] printData = PrintUtility.preparePrintData(
                                    receivedCompanyName,
                                    cnNo,
                                    cnDate,
                                    fromLocation,
                                    toLocation,
                                    markNumber,
                                    pktNo,
                                    packetCount,
                                    false
                            );

                            // A null result skips that label, and the loop continues with the
                            // remaining packet numbers.
                            if (printData != null && getActivity() instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                mainActivity.sendPrintData(printData); // labels are paced on the print thread
                            }
                        }

                        // Runs once each label has been passed to sendPrintData.
                        resetForm();

                    } else {
                        // API returned a business error
                        Toast.makeText(requireContext(), resultResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Server returned an HTTP error
                    Log.e(TAG, "Booking API failed: " + response.code());
                    // Reached for non-2xx replies or an empty body. The HTTP code is shown to the
                    // user as well as logged.
                    Toast.makeText(requireContext(), "Submission Failed. Server error (" + response.code() + ").", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error submitting booking: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Helper method to manually request the keyboard to show on the specified view.
     */
    private void showKeyboard(View view) {
        // requestFocus returns false when the view cannot take focus, and then no keyboard is
        // requested.
        if (view.requestFocus()) { //  Ensure focus first
            // SHOW_IMPLICIT is a soft request, and the system may decline to show the keyboard.
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Request to show the keyboard (non-blocking)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Text is cleared first and errors after. The blanked autocomplete fields trigger their
     * watchers, which see empty text and drop their adapters without setting an error. The error
     * pass then removes anything left by earlier validation.
     */
    private void resetForm() {
        // Clear text fields
        branchInput.setText("", false);
        cnNoInput.setText("");
        cnDateInput.setText("");
        // Passing false to setText on the AutoCompleteTextViews skips filtering, so no dropdown
        // opens while clearing.
        fromLocationInput.setText("", false);
        toLocationInput.setText("", false);
        packetEditText.setText("");
        packetModeInput.setText("", false);
        privateMarkaInput.setText("");

        // Clear errors
        branchInput.setError(null);
        cnNoInput.setError(null);
        fromLocationInput.setError(null);
        toLocationInput.setError(null);
        packetEditText.setError(null);
        packetModeInput.setError(null);
        privateMarkaInput.setError(null);

        // Set focus and show keyboard again
        cnNoInput.requestFocus();
        // Moving focus back to the C/Note field makes the previously focused field lose focus. If
        // that field has a validator, it now sees empty text and only clears its error, so no
        // request is sent.
        showKeyboard(cnNoInput);

        // The date field was blanked above and is refilled with today's date for the next booking.
        setCurrentDate();
    }

    /**
     * Returns an empty string for a null field instead of throwing.
     */
    private String getFieldValue(EditText editText) {
        return editText != null ? editText.getText().toString() : "";
    }

    /**
     * AutoCompleteTextView is an EditText, so Java picks this more specific overload for those
     * fields; both overloads return the same text.
     */
    private String getFieldValue(AutoCompleteTextView autoCompleteTextView) {
        return autoCompleteTextView != null ? autoCompleteTextView.getText().toString() : "";
    }

    /**
     * Custom TextWatcher to prevent leading zeros in the EditText.
     * If a leading zero is detected, it automatically removes it.
     * It also prevents a zero value entirely.
     */
    private static class NoLeadingZeroTextWatcher implements TextWatcher {
        /**
         * The watched field. The watcher rewrites this view rather than the Editable it is given.
         */
        private final EditText editText;
        /**
         * True while afterTextChanged is rewriting the field. setText calls back into this
         * watcher, and the flag makes that nested call return at once.
         */
        private boolean mEditing;

        public NoLeadingZeroTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            if (mEditing) return; // Prevent recursive calls
            mEditing = true;

            // Examples: 0 becomes empty with an error, 05 becomes 5, and 10 and 5 stay as typed.
            // An empty field just clears the error.
            String s = editable.toString();

            if (s.equals("0")) {
                // A lone 0 is wiped and flagged. onSubmitBooking then sees the error and refuses
                // to submit until a positive count is typed.
                editText.setText("");
                editText.setError("Packet quantity must be positive.");
            } else if (s.length() > 1 && s.startsWith("0")) {
                // 1. Remove the leading '0'
                String correctedString = s.substring(1);

                // 2. Shift the cursor back by the removed character
                int cursorPosition = editText.getSelectionEnd() - 1;

                // 3. Update the EditText without triggering the watcher again
                editText.setText(correctedString);

                // Set position to maintain current editing flow
                if (cursorPosition >= 0 && cursorPosition <= correctedString.length()) {
                    // The cursor position was saved before setText moved the cursor. Example: for
                    // 05 with the cursor after the 5, the position is 2 minus 1, so the cursor
                    // lands after the 5 in the new text 5.
                    editText.setSelection(cursorPosition);
                } else {
                    // Fallback to end if position calculation is weird
                    editText.setSelection(correctedString.length());
                }

                editText.setError(null);
            } else {
                editText.setError(null);
            }

            // Cleared last so that the next user edit is processed again.
            mEditing = false;
        }
    }
}
