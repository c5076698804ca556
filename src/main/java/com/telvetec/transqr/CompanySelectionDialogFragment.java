/*
 * Shows a dialog that cannot be cancelled, where the user picks a company, then an accounting
 * year, then a branch, and hands the result to the host activity. The companies come in through
 * the fragment arguments. Years are fetched from the server for the chosen company, and branches
 * for the chosen company, year and session user code. Each of the three spinners keeps a
 * placeholder at index 0, so a spinner position p maps to list index p - 1 and position 0 means
 * nothing is chosen. The select button is enabled only once a real branch is picked. On click it
 * checks every selection again, passes eight values to the host's SelectionListener, then
 * dismisses. Each network callback ignores its answer if the fragment has been detached or a newer
 * request of the same kind has replaced it.
 */
package com.telvetec.transqr;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.telvetec.transqr.models.request.BranchRequest;
import com.telvetec.transqr.models.request.CompanyRequest;
import com.telvetec.transqr.models.response.Branch;
import com.telvetec.transqr.models.response.BranchResponse;
import com.telvetec.transqr.models.response.Company;
import com.telvetec.transqr.models.response.YearContext;
import com.telvetec.transqr.models.response.YearResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CompanySelectionDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the company list and onCreate reads it back.
     */
    private static final String ARG_COMPANIES = "company_list_data";

    /**
     * Callback the host activity must implement; onAttach rejects any other host. It is called at
     * most once per dialog, just before dismiss().
     */
    public interface SelectionListener {
        void onContextSelected(
                String coCode, String companyName,
                String yearCode, String acYear,
                String branchCode, String branchName,
                Date startDate, Date endDate
        );
    }

    /**
     * Kept in the same order as the company spinner entries after its placeholder, so spinner
     * position p is companyList.get(p - 1).
     */
    private List<Company> companyList;
    /**
     * Placeholder-first list last put on the year spinner; index 0 is the "--- Select Year ---"
     * item.
     */
    private List<YearContext> yearList;
    private List<Branch> branchList;

    private Spinner yearSpinner;
    private Spinner companySpinner;
    private Spinner branchSpinner;

    private Button selectButton;
    private ApiService apiService;
    /**
     * Holds the most recent year request. Callbacks compare themselves against it, so an answer
     * for an earlier company is dropped once a newer request replaces it.
     */
    private Call<YearResponse> yearCall;
    private Call<BranchResponse> branchCall;

    private SelectionListener listener;

    // Factory method to pass the list of companies
    public static CompanySelectionDialogFragment newInstance(List<Company> companies) {
        // The cast to Serializable throws ClassCastException if the given list's class does not
        // implement Serializable (ArrayList does).
        CompanySelectionDialogFragment fragment = new CompanySelectionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMPANIES, (Serializable) companies);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here means listener is never null once the dialog's views exist.
        if (context instanceof SelectionListener) {
            listener = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside do not close the dialog, so the dismiss() in the select
        // handler is the only way it closes here.
        setCancelable(false);
        if (getArguments() != null) {
            // Left null if no arguments were set. onCreateView then shows the "log in again" toast
            // instead of filling the company spinner.
            companyList = (List<Company>) getArguments().getSerializable(ARG_COMPANIES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_company_selection, container, false);

        // A new Retrofit client is built every time the view is created; apiService is replaced
        // with it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);

        yearSpinner = view.findViewById(R.id.year_spinner);
        companySpinner = view.findViewById(R.id.company_spinner);
        branchSpinner = view.findViewById(R.id.branch_spinner);
        selectButton = view.findViewById(R.id.select_button);

        // 1. Set up initial Spinners
        yearSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(List.of("--- Select Year ---"))));
        branchSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(List.of("--- Select Branch ---"))));
        // Starts disabled. Only the branch listener turns it on, when a position above 0 is
        // chosen.
        selectButton.setEnabled(false);

        // With no companies, the company spinner gets no adapter at all, so no company can be
        // chosen and no later step can start.
        if (companyList == null || companyList.isEmpty()) {
            Toast.makeText(requireContext(), "No company data available. Please log in again.", Toast.LENGTH_LONG).show();
        } else {
            List<String> companyNames = new ArrayList<>();
            // This placeholder shifts every company name by one, which is why every lookup below
            // subtracts 1 from the position.
            companyNames.add("--- Select Company ---");
            for (Company company : companyList) {
                companyNames.add(company.getCoName());
            }
            ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, companyNames);
            companySpinner.setAdapter(companyAdapter);
        }

        // 2. Company Selection Listener
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Example: position 2 is the second company, companyList.get(1), and its code
                    // drives the year request.
                    String selectedCompanyCode = companyList.get(position - 1).getCoCode();
                    fetchAccountingYears(selectedCompanyCode);
                } else {
                    // Choosing the placeholder again clears both later steps, so a stale year or
                    // branch cannot be submitted.
                    yearSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(List.of("--- Select Year ---"))));
                    branchSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(List.of("--- Select Branch ---"))));
                    selectButton.setEnabled(false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // 3. Year Selection Listener (This triggers branch fetching)
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // The loading, "No Years Found" and error adapters each hold a single string,
                    // so a position above 0 occurs only with the YearContext adapter, and this
                    // cast holds.
                    YearContext selectedYear = (YearContext) parent.getSelectedItem();
                    // Get the currently selected company code
                    String selectedCoCode = null;
                    // The company code is read again from the company spinner, not stored, so it
                    // always matches what the spinner shows now.
                    int companyPosition = companySpinner.getSelectedItemPosition();
                    if (companyPosition > 0) {
                        selectedCoCode = companyList.get(companyPosition - 1).getCoCode();
                    }

                    if (selectedCoCode != null) {
                        fetchBranches(selectedCoCode, selectedYear.getYearCode(), selectedYear.getAcYear());
                    }
                } else {
                    branchSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(List.of("--- Select Branch ---"))));
                    selectButton.setEnabled(false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // 4. Branch Selection Listener (Enables the final button)
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // String adapters hold one item, so only the Branch adapter can reach a position
                // above 0 and enable the button.
                if (position > 0) {
                    selectButton.setEnabled(true);
                } else {
                    selectButton.setEnabled(false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // 5. Final Button Click Listener
        selectButton.setOnClickListener(v -> {
            // The spinners may be showing string lists (loading, error, placeholder), so each
            // item's type is checked before it is cast.
            Object selectedYearItem = yearSpinner.getSelectedItem();
            if (!(selectedYearItem instanceof YearContext)) {
                Toast.makeText(requireContext(), "Please select a valid Accounting Year.", Toast.LENGTH_SHORT).show();
                return;
            }
            YearContext selectedYearContext = (YearContext) selectedYearItem;

            Object selectedBranchItem = branchSpinner.getSelectedItem();
            if (!(selectedBranchItem instanceof Branch)) {
                Toast.makeText(requireContext(), "Please select a valid Branch.", Toast.LENGTH_SHORT).show();
                return;
            }
            Branch selectedBranch = (Branch) selectedBranchItem;

            // Get selected company details
            String selectedCompanyName = companySpinner.getSelectedItem().toString();
            String selectedCoCode = null;
            int companyPosition = companySpinner.getSelectedItemPosition();
            if (companyPosition > 0) {
                selectedCoCode = companyList.get(companyPosition - 1).getCoCode();
            }

            // Extract all fields from the selected objects
            String selectedYearCode = selectedYearContext.getYearCode();
            String selectedAcYear = selectedYearContext.getAcYear();
            Date startDate = selectedYearContext.getStartDate();
            Date endDate = selectedYearContext.getEndDate();

            String selectedBranchCode = selectedBranch.getBranchCode();
            String selectedBranchName = selectedBranch.getBranchName();

            // Final validation using positions and required objects
            if (selectedCoCode == null || companyPosition <= 0
                    || yearSpinner.getSelectedItemPosition() <= 0
                    || branchSpinner.getSelectedItemPosition() <= 0) {
                Toast.makeText(requireContext(), "Please complete all selections.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Pass 8 data elements to the activity listener
            listener.onContextSelected(
                    selectedCoCode,
                    selectedCompanyName,
                    selectedYearCode,
                    selectedAcYear,
                    selectedBranchCode,
                    selectedBranchName,
                    startDate,
                    endDate
            );
            dismiss();
        });

        return view;
    }

    /**
     * Swaps in a fresh string adapter; used for the loading, empty, error and placeholder states.
     */
    private void setSpinnerStringAdapter(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, items);
        spinner.setAdapter(adapter);
    }

    /**
     * Shows a loading entry and disables the button, then sends the request without blocking. On
     * Android, Retrofit delivers the callbacks on the main thread, so they may touch the spinners
     * directly.
     */
    private void fetchAccountingYears(String coCode) {
        CompanyRequest request = new CompanyRequest(coCode);
        setSpinnerStringAdapter(yearSpinner, new ArrayList<>(List.of("... Loading Years ...")));
        selectButton.setEnabled(false);

        // The call is stored before enqueue so its own callback sees call == yearCall. A later
        // fetch overwrites the field, and this callback then returns early.
        yearCall = apiService.getYearData(request);
        yearCall.enqueue(new Callback<YearResponse>() {
            @Override
            public void onResponse(Call<YearResponse> call, Response<YearResponse> response) {
                // isAdded() must be checked first, because requireContext() below throws once the
                // fragment is detached.
                if (!isAdded() || call != yearCall) return; // left, or answered for an earlier company
                // Requires all three: an HTTP 2xx status, a parsed body, and the server's own
                // success flag in that body.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    YearResponse contextData = response.body();
                    List<YearContext> fetchedYears = contextData.getAccountingYears();

                    if (fetchedYears != null && !fetchedYears.isEmpty()) {
                        List<YearContext> spinnerYearList = new ArrayList<>();
                        // ArrayAdapter shows each item's toString(), so this YearContext appears
                        // as the placeholder row at index 0.
                        spinnerYearList.add(new YearContext("--- Select Year ---")); // Placeholder
                        spinnerYearList.addAll(fetchedYears);
                        yearList = spinnerYearList;
                        ArrayAdapter<YearContext> yearAdapter = new ArrayAdapter<>(requireContext(),
                                android.R.layout.simple_spinner_dropdown_item, spinnerYearList);
                        yearSpinner.setAdapter(yearAdapter);
                        // Starts on the placeholder, so the user must actively pick a year before
                        // any branch request is made.
                        yearSpinner.setSelection(0);
                    } else {
                        setSpinnerStringAdapter(yearSpinner, new ArrayList<>(List.of("No Years Found")));
                        selectButton.setEnabled(false);
                    }
                    // Runs for both a filled and an empty year list, because branches from a
                    // previously chosen company are no longer valid.
                    setSpinnerStringAdapter(branchSpinner, new ArrayList<>(List.of("--- Select Branch ---")));

                } else {
                    Toast.makeText(requireContext(), "Failed to load years. Check server response.", Toast.LENGTH_SHORT).show();
                    setSpinnerStringAdapter(yearSpinner, new ArrayList<>(List.of("Error")));
                    selectButton.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Call<YearResponse> call, Throwable t) {
                if (!isAdded() || call != yearCall) return;
                Log.e("ContextFetch", "Error fetching years: " + t.getMessage());
                Toast.makeText(requireContext(), "Network error fetching years.", Toast.LENGTH_SHORT).show();
                setSpinnerStringAdapter(yearSpinner, new ArrayList<>(List.of("Network Error")));
                selectButton.setEnabled(false);
            }
        });
    }

    private void fetchBranches(String coCode, String YearCode, String acYear) {
        // The user code is read from the session under the key "UserCode" and sent with the branch
        // request.
        String UserCode = new SessionManager(requireContext()).getSession("UserCode");
        BranchRequest request = new BranchRequest(coCode, YearCode, acYear, UserCode);

        Log.d("BranchFetch", "Request: "+ coCode +"=="+ YearCode + "=="+ acYear + "==" + UserCode);

        setSpinnerStringAdapter(branchSpinner, new ArrayList<>(List.of("... Loading Branches ...")));
        selectButton.setEnabled(false);

        // Same ordering as the year request: storing the call first lets a newer branch request
        // make an earlier answer return early.
        branchCall = apiService.getBranches(request);
        branchCall.enqueue(new Callback<BranchResponse>() {
            @Override
            public void onResponse(Call<BranchResponse> call, Response<BranchResponse> response) {
                // The early return skips requireContext() after detach and drops an answer for a
                // year that has since been replaced.
                if (!isAdded() || call != branchCall) return; // left, or answered for an earlier year
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    BranchResponse branchResponse = response.body();
                    List<Branch> fetchedBranches = branchResponse.getBranches();

                    if (fetchedBranches != null && !fetchedBranches.isEmpty()) {
                        List<Branch> spinnerBranchList = new ArrayList<>();
                        // Placeholder Branch at index 0; its toString() is the text shown in the
                        // spinner.
                        spinnerBranchList.add(new Branch("--- Select Branch ---")); // Placeholder
                        spinnerBranchList.addAll(fetchedBranches);

                        branchList = spinnerBranchList;

                        ArrayAdapter<Branch> branchAdapter = new ArrayAdapter<>(requireContext(),
                                android.R.layout.simple_spinner_dropdown_item, spinnerBranchList);

                        branchSpinner.setAdapter(branchAdapter);
                        // Starts on the placeholder, which keeps the select button disabled until
                        // a real branch is chosen.
                        branchSpinner.setSelection(0);

                    } else {
                        // An empty or missing branch list leaves a single-item string adapter, so
                        // the button cannot be enabled.
                        setSpinnerStringAdapter(branchSpinner, new ArrayList<>(List.of("No Branches Found")));
                        selectButton.setEnabled(false);
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to load branches.", Toast.LENGTH_SHORT).show();
                    setSpinnerStringAdapter(branchSpinner, new ArrayList<>(List.of("Error")));
                    selectButton.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Call<BranchResponse> call, Throwable t) {
                // Same guard as onResponse; a network failure for a replaced request is ignored,
                // not shown.
                if (!isAdded() || call != branchCall) return;
                Log.e("BranchFetch", "Error fetching branches: " + t.getMessage());
                Toast.makeText(requireContext(), "Network error fetching branches.", Toast.LENGTH_SHORT).show();
                setSpinnerStringAdapter(branchSpinner, new ArrayList<>(List.of("Network Error")));
                selectButton.setEnabled(false);
            }
        });
    }
}
