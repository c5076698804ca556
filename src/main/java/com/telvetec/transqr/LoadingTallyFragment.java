/*
 * Drives the loading tally form. The user picks a loading branch, transit branch, truck, date and
 * godown, proceeds to list the pending CNs for that route, and submits them as one memo. Branch
 * lists are fetched once when the view is created, while truck and godown suggestions are fetched
 * on each keystroke and checked again when the field loses focus. Typed names become codes by
 * matching against the lists last kept from the server. Proceed runs a route check, then loads the
 * memo number and CNs into memoNo and cnList, which submit needs and resetForm clears.
 */
package com.telvetec.transqr;

import static com.telvetec.transqr.FormUtility.text;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvetec.transqr.models.request.BranchRequest;
import com.telvetec.transqr.models.request.GodownRequest;
import com.telvetec.transqr.models.request.LoadingTallyCnInfoRequest;
import com.telvetec.transqr.models.request.LoadingTallySubmitRequest;
import com.telvetec.transqr.models.request.RootChecking;
import com.telvetec.transqr.models.request.TruckNoRequest;
import com.telvetec.transqr.models.response.Branch;
import com.telvetec.transqr.models.response.GodownItem;
import com.telvetec.transqr.models.response.LoadingTallyCnInfoResponse;
import com.telvetec.transqr.models.response.LtCnDetail;
import com.telvetec.transqr.models.response.RootCheckingResponse;
import com.telvetec.transqr.models.response.SubmitResponse;
import com.telvetec.transqr.models.response.TruckNoItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoadingTallyFragment extends Fragment {

    private static final String TAG = "LoadingTallyFragment";
    private static final String[] CN_HEADERS = {"Branch", "CN No", "Date", "To", "PM", "Pkgs", "Weight", "Freight"};

    /**
     * Set in onAttach; used to speak the server's message after a successful submit.
     */
    private MainActivity mainActivity;
    private SessionManager session;
    private ApiService apiService;

    private AutoCompleteTextView loadingBranchInput, transitBranchInput, truckNoInput, godownInput;
    private EditText dateInput;
    private TableLayout cnTable;

    /**
     * The last lists received from the server, each replaced whole by its suggestion callback and
     * matched by name to find codes. They start empty, so lookups return null before any response
     * arrives.
     */
    private List<Branch> loadingBranches = new ArrayList<>();
    private List<Branch> transitBranches = new ArrayList<>();
    private List<GodownItem> godowns = new ArrayList<>();
    /**
     * memoNo and cnList come from the last CN-info reply; submit refuses to run while either is
     * missing, and resetForm clears both.
     */
    private List<LtCnDetail> cnList = new ArrayList<>();
    private String memoNo;

    public static LoadingTallyFragment newInstance() {
        return new LoadingTallyFragment();
    }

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
        return inflater.inflate(R.layout.fragment_loading_tally, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());

        // Builds this view's own Retrofit client against the shared base URL, with Gson converting
        // the JSON bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);

        loadingBranchInput = view.findViewById(R.id.lt_loading_branch);
        transitBranchInput = view.findViewById(R.id.lt_transit_branch);
        truckNoInput = view.findViewById(R.id.lt_truck_no);
        dateInput = view.findViewById(R.id.lt_date);
        godownInput = view.findViewById(R.id.lt_godown);
        cnTable = view.findViewById(R.id.lt_cn_tbody);

        // A threshold of one opens the suggestion dropdown after the first typed character.
        loadingBranchInput.setThreshold(1);
        transitBranchInput.setThreshold(1);
        truckNoInput.setThreshold(1);
        godownInput.setThreshold(1);

        fetchBranches();
        // Each keystroke starts a lookup with check off. The focus-lost handlers repeat it with
        // check on, so an error only appears once the user leaves the field.
        FormUtility.onTextChanged(truckNoInput, typed -> fetchTrucks(typed, false));
        FormUtility.onTextChanged(godownInput, typed -> fetchGodowns(typed, false));
        // Branch checks use the lists already held, since branches are not fetched again per
        // keystroke.
        FormUtility.onFocusLost(loadingBranchInput, () -> checkBranch(loadingBranchInput, loadingBranches));
        FormUtility.onFocusLost(transitBranchInput, () -> checkBranch(transitBranchInput, transitBranches));
        FormUtility.onFocusLost(truckNoInput, () -> fetchTrucks(text(truckNoInput), true));
        FormUtility.onFocusLost(godownInput, () -> fetchGodowns(text(godownInput), true));

        view.findViewById(R.id.lt_proceed).setOnClickListener(v -> onProceed());
        view.findViewById(R.id.loading_tally_submit).setOnClickListener(v -> onSubmit());
        view.findViewById(R.id.loading_tally_cancel).setOnClickListener(v -> resetForm());
        // Starts in the same state as after cancel or a successful submit: loading branch
        // prefilled from the session, today's date, and focus on the transit branch.
        resetForm();
    }

    // Loading branches are the user's own (GetBranch); transit branches are all the company's
    private void fetchBranches() {
        // The same request serves both calls; only the endpoint differs.
        BranchRequest request = new BranchRequest(session.getSession("CoCode"), session.getSession("YearCode"),
                session.getSession("AcYear"), session.getSession("UserCode"));

        // A reply with isSuccess false maps to null, which the shared callback turns into an empty
        // list, so the kept branches are cleared.
        apiService.getBranches(request).enqueue(FormUtility.suggestions(loadingBranchInput,
                response -> response.isSuccess() ? response.getBranches() : null, Branch::getBranchName,
                items -> loadingBranches = items, null));
        apiService.getAllBranches(request).enqueue(FormUtility.suggestions(transitBranchInput,
                response -> response.isSuccess() ? response.getBranches() : null, Branch::getBranchName,
                items -> transitBranches = items, null));
    }

    /**
     * Matches the trimmed typed name without regard to case and needs the whole name; a partial or
     * misspelt name gives null.
     */
    private String branchCode(AutoCompleteTextView input, List<Branch> branches) {
        return FormUtility.codeOf(input, branches, Branch::getBranchName, Branch::getBranchCode);
    }

    private void checkBranch(AutoCompleteTextView input, List<Branch> branches) {
        // An empty field is not flagged here; onProceed reports it as required instead.
        if (!text(input).isEmpty() && branchCode(input, branches) == null) {
            input.setError("Invalid branch. Please select one from the list.");
        } else {
            input.setError(null);
        }
    }

    private void fetchTrucks(String typed, boolean check) {
        // Empty text sends no request, so clearing the field leaves the previous suggestions in
        // place.
        if (typed.isEmpty()) {
            return;
        }
        // The returned items are dropped, because submit sends the truck field's text and not a
        // code; the list only feeds the suggestions and the check.
        apiService.getTruckNo(new TruckNoRequest(session.getSession("CoCode"), typed)).enqueue(FormUtility.suggestions(truckNoInput,
                response -> response.isSuccess() ? response.getTruckNoItems() : null, TruckNoItem::getTruckNo,
                items -> { }, check ? "Truck not available. Select a valid suggestion." : null));
    }

    private void fetchGodowns(String typed, boolean check) {
        // Godowns are looked up within the loading branch, so nothing is fetched until that branch
        // resolves to a code. With an unmatched branch, typing here shows no suggestions.
        String branchCode = branchCode(loadingBranchInput, loadingBranches);
        if (typed.isEmpty() || branchCode == null) {
            return;
        }
        apiService.getGodowns(new GodownRequest(session.getSession("CoCode"), typed, branchCode)).enqueue(FormUtility.suggestions(godownInput,
                response -> response.isSuccess() ? response.getGodowns() : null, GodownItem::getGodownName,
                items -> godowns = items, check ? "Godown not available. Select a valid suggestion." : null));
    }

    private String godownCode() {
        return FormUtility.codeOf(godownInput, godowns, GodownItem::getGodownName, GodownItem::getGodownCode);
    }

    private void onProceed() {
        String loadCode = branchCode(loadingBranchInput, loadingBranches);
        String transitCode = branchCode(transitBranchInput, transitBranches);
        String godownCode = godownCode();
        // Every field is checked before returning, so all errors show at once rather than only the
        // first.
        boolean isValid = true;

        // Null covers both an empty field and a name not in the list, so both are reported as
        // required.
        if (loadCode == null) {
            loadingBranchInput.setError("Loading branch is required.");
            isValid = false;
        }
        if (transitCode == null) {
            transitBranchInput.setError("Transit branch is required.");
            isValid = false;
        }
        if (text(truckNoInput).isEmpty()) {
            truckNoInput.setError("Truck No is required.");
            isValid = false;
        }
        if (text(dateInput).isEmpty()) {
            dateInput.setError("Date is required.");
            isValid = false;
        }
        if (godownCode == null) {
            godownInput.setError("Godown is required.");
            isValid = false;
        }
        if (!isValid) {
            Toast.makeText(requireContext(), "Please fill in all required fields correctly.", Toast.LENGTH_LONG).show();
            return;
        }

        // The server must accept the route from the loading to the transit branch before CNs are
        // requested. A refusal is shown on the transit field.
        apiService.rootChecking(new RootChecking(session.getSession("CoCode"), loadCode, transitCode)).enqueue(new Callback<RootCheckingResponse>() {
            @Override
            public void onResponse(Call<RootCheckingResponse> call, Response<RootCheckingResponse> response) {
                // The reply may arrive after the fragment has left its activity, where
                // requireContext would throw, so the callback stops here.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    transitBranchInput.setError(null);
                    fetchCnInfo(loadCode, transitCode, godownCode);
                } else {
                    // For a non-2xx reply Retrofit gives no body, so a fixed message is shown
                    // instead of the server's.
                    String msg = response.body() != null ? response.body().getMessage() : "Route check failed.";
                    transitBranchInput.setError(msg);
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RootCheckingResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error during route check: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void fetchCnInfo(String loadCode, String transitCode, String godownCode) {
        // Arguments are positional and must follow the request constructor's order. The loading
        // branch is sent both as a code and as the typed name.
        LoadingTallyCnInfoRequest request = new LoadingTallyCnInfoRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("UserCode"),
                session.getSession("AcYear"),
                session.getSession("TransactionDatabase"),
                session.getSession("StartDate"),
                text(truckNoInput),
                loadCode,
                transitCode,
                text(dateInput),
                godownCode,
                text(loadingBranchInput)
        );

        apiService.getLoadingTallyCnInfo(request).enqueue(new Callback<LoadingTallyCnInfoResponse>() {
            @Override
            public void onResponse(Call<LoadingTallyCnInfoResponse> call, Response<LoadingTallyCnInfoResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The reply's code is kept as the memo number that submit sends back with the
                    // CNs.
                    memoNo = response.body().getCode();
                    // A null list is stored as empty, so showCnTable and onSubmit can iterate
                    // without a check.
                    cnList = response.body().getCnList() != null ? response.body().getCnList() : new ArrayList<>();
                    if (cnList.isEmpty()) {
                        Toast.makeText(requireContext(), "No pending CNs for this route.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A rejected reply clears any earlier memo and CNs, so the previous route's
                    // list cannot be submitted.
                    memoNo = null;
                    cnList = new ArrayList<>();
                    String msg = response.body() != null ? response.body().getMessage() : "Failed to load CN details.";
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                }
                // Runs on both branches, so the table always mirrors cnList and still shows its
                // header row when the list is empty.
                showCnTable();
            }

            @Override
            public void onFailure(Call<LoadingTallyCnInfoResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error fetching CN details: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showCnTable() {
        List<String[]> rows = new ArrayList<>();
        for (LtCnDetail cn : cnList) {
            // Cell order must follow CN_HEADERS column by column; the package count is turned into
            // text for its cell.
            rows.add(new String[] {cn.getBranchName(), cn.getCnNo(), cn.getPrevDate(), cn.getDestiTo(),
                    cn.getPrivateMarka(), String.valueOf(cn.getTotalPackages()), cn.getGrossWeight(), cn.getFreightAmount()});
        }
        // No row colours are passed, so every CN row keeps the default background.
        FormUtility.fillTable(cnTable, CN_HEADERS, rows, null);
    }

    private void onSubmit() {
        // Both values come only from a successful Proceed, so this blocks a submit before it or
        // when there are no CNs.
        if (memoNo == null || cnList.isEmpty()) {
            Toast.makeText(requireContext(), "Proceed to list the CNs before submitting.", Toast.LENGTH_LONG).show();
            return;
        }

        // Three parallel lists where the i-th entry of each belongs to the i-th CN, filled in one
        // pass so they stay aligned. For two CNs with 5 and 3 packages, packages becomes ["5",
        // "3"].
        List<String> cnNos = new ArrayList<>();
        List<String> cnBranches = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (LtCnDetail cn : cnList) {
            cnNos.add(cn.getCnNo());
            cnBranches.add(cn.getCnBranchCode());
            packages.add(String.valueOf(cn.getTotalPackages()));
        }

        // Branch and godown codes are resolved again from the fields' current text, so edits made
        // after Proceed change what is sent.
        LoadingTallySubmitRequest request = new LoadingTallySubmitRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase"),
                branchCode(loadingBranchInput, loadingBranches),
                text(loadingBranchInput),
                branchCode(transitBranchInput, transitBranches),
                memoNo,
                text(dateInput),
                text(truckNoInput),
                godownCode(),
                cnNos,
                cnBranches,
                packages
        );

        apiService.submitLoadingTally(request).enqueue(new Callback<SubmitResponse>() {
            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    String msg = response.body().getMessage();
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                    // The server's message is shown for both outcomes, but it is only spoken and
                    // the form only cleared on success. A rejected submit keeps the entered data
                    // for another try.
                    if (response.body().isSuccess()) {
                        mainActivity.speak(msg);
                        resetForm();
                    }
                } else {
                    // A non-2xx reply carries no body here, so only the status code is reported.
                    Log.e(TAG, "Loading tally API failed: " + response.code());
                    Toast.makeText(requireContext(), "Submission Failed. Server error (" + response.code() + ").", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error submitting loading tally: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void resetForm() {
        // Passing false stops the suggestion dropdown from opening on the restored text. Clearing
        // the truck and godown fields fires their text watchers, which return at once on empty
        // text.
        loadingBranchInput.setText(session.getSession("BranchName"), false);
        transitBranchInput.setText("", false);
        truckNoInput.setText("", false);
        godownInput.setText("", false);
        dateInput.setText(FormUtility.today());

        loadingBranchInput.setError(null);
        transitBranchInput.setError(null);
        truckNoInput.setError(null);
        dateInput.setError(null);
        godownInput.setError(null);

        memoNo = null;
        cnList = new ArrayList<>();
        // Removes every row, header included; the next fill rebuilds the header.
        cnTable.removeAllViews();
        // Focus goes to the transit branch because the loading branch is already prefilled.
        transitBranchInput.requestFocus();
    }
}
