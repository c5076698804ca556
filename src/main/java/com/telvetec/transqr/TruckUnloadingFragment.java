/*
 * Runs the truck-unloading screen. The user picks a manifest branch, a manifest number, a godown
 * and an unloading person. Proceed looks up the manifest, asks the server to generate arrival
 * consignments, and then fetches them into a table. Each scanned packet is posted and the list
 * fetched again, and Submit sends the header fields and labour charges. arrivalRequest is saved
 * once the manifest lookup succeeds and keys the generate and fetch calls; while it is null,
 * scanning and submitting are refused. Manifest branches are fetched once for all branches, while
 * godown and unloading-person suggestions come from the session branch.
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

import com.telvetec.transqr.models.request.ArrivalManifestRequest;
import com.telvetec.transqr.models.request.BranchRequest;
import com.telvetec.transqr.models.request.GodownRequest;
import com.telvetec.transqr.models.request.TruckLoadingPacketPlusRequest;
import com.telvetec.transqr.models.request.TruckUnLoadingSubmitRequest;
import com.telvetec.transqr.models.request.UsingCompanyBranchRequest;
import com.telvetec.transqr.models.response.ArrivalCnItem;
import com.telvetec.transqr.models.response.ArrivalCnListResponse;
import com.telvetec.transqr.models.response.ArrivalManifestDetailsResponse;
import com.telvetec.transqr.models.response.Branch;
import com.telvetec.transqr.models.response.GodownItem;
import com.telvetec.transqr.models.response.SubmitResponse;
import com.telvetec.transqr.models.response.TruckLoadingPacketPlusResponse;
import com.telvetec.transqr.models.response.UsingCompanyBranchItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TruckUnloadingFragment extends Fragment {

    private static final String TAG = "TruckUnloadingFragment";
    /**
     * Column titles for showCnTable; their order must match the eight values in each row array.
     */
    private static final String[] CN_HEADERS = {"CN No", "Branch", "Date", "Consignee", "To", "PM", "Desp Qty", "Arrived Qty"};

    /**
     * Set in onAttach and used to speak scan and submit messages aloud.
     */
    private MainActivity mainActivity;
    private SessionManager session;
    private ApiService apiService;

    private EditText branchInput, dateInput, mfNoInput, truckNoInput, loadDateInput, arrivalPointInput;
    private EditText scanInput, labourRateInput, labourAmountInput, remarkInput;
    private AutoCompleteTextView mfBranchInput, godownInput, luPersonInput;
    private TableLayout cnTable;

    /**
     * The most recent suggestion lists, kept so that codeOf can turn a typed name into its code.
     */
    private List<Branch> mfBranches = new ArrayList<>();
    private List<GodownItem> godowns = new ArrayList<>();
    private List<UsingCompanyBranchItem> luPersons = new ArrayList<>();
    /**
     * The request that last found a manifest. It is set before arrival generation runs, reused by
     * the generate and fetch calls, and null after reset.
     */
    private ArrivalManifestRequest arrivalRequest;
    private List<ArrivalCnItem> cnList = new ArrayList<>();

    public static TruckUnloadingFragment newInstance() {
        return new TruckUnloadingFragment();
    }

    /**
     * Only MainActivity can host this fragment; any other host throws, because scan and submit
     * results call mainActivity.speak.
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
        return inflater.inflate(R.layout.fragment_truck_unloading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // A new Retrofit client is built each time the view is created, using the shared base URL
        // and Gson conversion.
        apiService = retrofit.create(ApiService.class);

        branchInput = view.findViewById(R.id.truck_unloading_branch_name);
        dateInput = view.findViewById(R.id.truck_unloading_date);
        mfBranchInput = view.findViewById(R.id.truck_unloading_mf_branch);
        mfNoInput = view.findViewById(R.id.truck_unloading_mf_no);
        godownInput = view.findViewById(R.id.truck_unloading_godown);
        luPersonInput = view.findViewById(R.id.truck_unloading_lupersion);
        truckNoInput = view.findViewById(R.id.truck_unloading_truck_no);
        loadDateInput = view.findViewById(R.id.truck_unloading_load_date);
        arrivalPointInput = view.findViewById(R.id.truck_unloading_arrival_point);
        scanInput = view.findViewById(R.id.truck_unloading_scan_qr);
        cnTable = view.findViewById(R.id.truck_unloading_cn_tbody);
        labourRateInput = view.findViewById(R.id.truck_unloading_labourchargerate);
        labourAmountInput = view.findViewById(R.id.truck_unloading_labourchargeamount);
        remarkInput = view.findViewById(R.id.truck_unloading_remark);

        // A threshold of 1 lets suggestions appear after one typed character.
        mfBranchInput.setThreshold(1);
        godownInput.setThreshold(1);
        luPersonInput.setThreshold(1);

        // The branch list is fetched only once, here, and the branch field has no text watcher, so
        // typing filters that list instead of sending new requests.
        fetchMfBranches();
        FormUtility.onTextChanged(godownInput, typed -> fetchGodowns(typed, false));
        FormUtility.onTextChanged(luPersonInput, typed -> fetchLuPersons(typed, false));
        FormUtility.onTextChanged(labourRateInput, typed -> updateTotals());
        // Focus loss checks only against the list already fetched: empty text clears the error,
        // and non-empty text that resolves to no code gets one.
        FormUtility.onFocusLost(mfBranchInput, () -> mfBranchInput.setError(
                text(mfBranchInput).isEmpty() || mfBranchCode() != null ? null : "Invalid branch. Please select one from the list."));
        FormUtility.onFocusLost(godownInput, () -> fetchGodowns(text(godownInput), true));
        FormUtility.onFocusLost(luPersonInput, () -> fetchLuPersons(text(luPersonInput), true));
        // A scan hands a CN number and a serial to arrivePacket.
        FormUtility.onScan(scanInput, this::arrivePacket);

        view.findViewById(R.id.truck_unloading_proceed).setOnClickListener(v -> onProceed());
        view.findViewById(R.id.truck_unloading_submit).setOnClickListener(v -> onSubmit());
        view.findViewById(R.id.truck_unloading_cancel).setOnClickListener(v -> resetForm());
        resetForm();
    }

    // The manifest may come from any branch of the company
    private void fetchMfBranches() {
        // The branch request carries no typed text, so the whole list comes back in one call.
        BranchRequest request = new BranchRequest(session.getSession("CoCode"), session.getSession("YearCode"),
                session.getSession("AcYear"), session.getSession("UserCode"));
        // A null message means this call never reports a name as unavailable.
        apiService.getAllBranches(request).enqueue(FormUtility.suggestions(mfBranchInput,
                response -> response.isSuccess() ? response.getBranches() : null, Branch::getBranchName,
                items -> mfBranches = items, null));
    }

    private String mfBranchCode() {
        return FormUtility.codeOf(mfBranchInput, mfBranches, Branch::getBranchName, Branch::getBranchCode);
    }

    // Godowns of the arrival branch
    private void fetchGodowns(String typed, boolean check) {
        // Empty text sends no request; the session branch is used rather than the manifest branch.
        if (typed.isEmpty()) {
            return;
        }
        GodownRequest request = new GodownRequest(session.getSession("CoCode"), typed, session.getSession("BranchCode"));
        apiService.getGodowns(request).enqueue(FormUtility.suggestions(godownInput,
                response -> response.isSuccess() ? response.getGodowns() : null, GodownItem::getGodownName,
                items -> godowns = items, check ? "Godown not available. Select a valid suggestion." : null));
    }

    /**
     * Resolves the typed godown against the fetched list only, with no fallback; null means no
     * valid godown.
     */
    private String godownCode() {
        return FormUtility.codeOf(godownInput, godowns, GodownItem::getGodownName, GodownItem::getGodownCode);
    }

    // Unloading persons of the arrival branch
    private void fetchLuPersons(String typed, boolean check) {
        if (typed.isEmpty()) {
            return;
        }
        // Scoped to the session branch, like the godown lookup.
        UsingCompanyBranchRequest request = new UsingCompanyBranchRequest(session.getSession("CoCode"), typed,
                session.getSession("BranchCode"));
        apiService.getLUPersons(request).enqueue(FormUtility.suggestions(luPersonInput,
                response -> response.isSuccess() ? response.getNames() : null, UsingCompanyBranchItem::getName,
                items -> luPersons = items, check ? "Name not available. Select a valid suggestion." : null));
    }

    private String luPersonCode() {
        return FormUtility.codeOf(luPersonInput, luPersons, UsingCompanyBranchItem::getName, UsingCompanyBranchItem::getCode);
    }

    /**
     * All four checks run before returning, so every missing field is marked under one toast. The
     * MF number only has to be non-empty, while the other three must resolve to codes.
     */
    private void onProceed() {
        boolean isValid = true;
        if (mfBranchCode() == null) {
            mfBranchInput.setError("MF branch is required.");
            isValid = false;
        }
        if (text(mfNoInput).isEmpty()) {
            mfNoInput.setError("MF No is required.");
            isValid = false;
        }
        if (godownCode() == null) {
            godownInput.setError("Godown is required.");
            isValid = false;
        }
        if (luPersonCode() == null) {
            luPersonInput.setError("Unloading person is required.");
            isValid = false;
        }
        if (!isValid) {
            Toast.makeText(requireContext(), "Please fill in all required fields correctly.", Toast.LENGTH_LONG).show();
            return;
        }

        // Codes are resolved once here; if the lookup succeeds, this same object becomes
        // arrivalRequest, so later field edits do not change the generate and fetch calls.
        ArrivalManifestRequest request = new ArrivalManifestRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase"),
                text(mfNoInput),
                mfBranchCode(),
                text(dateInput),
                godownCode(),
                luPersonCode()
        );

        apiService.arrivalManifestDetails(request).enqueue(new Callback<ArrivalManifestDetailsResponse>() {
            @Override
            public void onResponse(Call<ArrivalManifestDetailsResponse> call, Response<ArrivalManifestDetailsResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    ArrivalManifestDetailsResponse manifest = response.body();
                    // The truck number, load date and arrival point come from the manifest, and
                    // submit later reads them back from these fields.
                    truckNoInput.setText(manifest.getTruckNo());
                    loadDateInput.setText(manifest.getMfDate());
                    arrivalPointInput.setText(manifest.getDestiTo());
                    // Saved before generateArrival, which reads the field instead of taking a
                    // parameter.
                    arrivalRequest = request;
                    generateArrival();
                } else {
                    String msg = response.body() != null ? response.body().getMessage() : "Manifest not found.";
                    // Failure marks the MF number field and also shows a toast; Retrofit gives a
                    // null body for non-2xx responses, so the fixed text is used there.
                    mfNoInput.setError(msg);
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ArrivalManifestDetailsResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error fetching manifest: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server to create the arrival consignments for the saved manifest and fetches them
     * only on success. On failure arrivalRequest stays set and the table is left as it was.
     */
    private void generateArrival() {
        apiService.generateArrivalConsignments(arrivalRequest).enqueue(new Callback<SubmitResponse>() {
            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    fetchArrivalCns();
                } else {
                    String msg = response.body() != null ? response.body().getMessage() : "Failed to open the arrival.";
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error opening arrival: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called after generation and after every scan, always with the saved request.
     */
    private void fetchArrivalCns() {
        apiService.fetchArrivalConsignments(arrivalRequest).enqueue(new Callback<ArrivalCnListResponse>() {
            @Override
            public void onResponse(Call<ArrivalCnListResponse> call, Response<ArrivalCnListResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // A missing list becomes an empty one, so the loops over cnList never meet
                    // null.
                    cnList = response.body().getCnList() != null ? response.body().getCnList() : new ArrayList<>();
                    scanInput.requestFocus();
                } else {
                    String msg = response.body() != null ? response.body().getMessage() : "Failed to load CN details.";
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                }
                // Runs on failure too, redrawing the table from the previous cnList. A network
                // failure skips it.
                showCnTable();
            }

            @Override
            public void onFailure(Call<ArrivalCnListResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error fetching arrival CNs: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds one row per consignment in CN_HEADERS order, with despatched and arrived quantities
     * turned into text, plus a matching color list at the same index. Then it refreshes the labour
     * amount.
     */
    private void showCnTable() {
        List<String[]> rows = new ArrayList<>();
        List<String> colors = new ArrayList<>();
        for (ArrivalCnItem cn : cnList) {
            rows.add(new String[] {cn.getCnNo(), cn.getCnBrnNm(), cn.getCnDate(), cn.getConsignee(), cn.getDestiTo(),
                    cn.getPrivateMarka(), String.valueOf(cn.getChalDespQty()), String.valueOf(cn.getArrvQty())});
            colors.add(cn.getColor());
        }
        FormUtility.fillTable(cnTable, CN_HEADERS, rows, colors);
        updateTotals();
    }

    /**
     * The labour amount depends on arrived quantity, not despatched quantity: arrived counts of 4
     * and 6 give 10, and an empty list gives 0.
     */
    private void updateTotals() {
        int arrived = 0;
        for (ArrivalCnItem cn : cnList) {
            arrived += cn.getArrvQty();
        }
        FormUtility.setLabourAmount(labourRateInput, labourAmountInput, arrived);
    }

    private void arrivePacket(String cnNo, String serial) {
        // arrivalRequest is null until a manifest lookup succeeds, so scans before that are
        // refused with an error on the scan field.
        if (arrivalRequest == null) {
            scanInput.setError("Proceed before scanning.");
            return;
        }
        // Reuses the loading request type with the session branch, and puts the MF number where
        // loading puts the tally number. The godown and MF number are read from the fields now,
        // not from arrivalRequest.
        TruckLoadingPacketPlusRequest request = new TruckLoadingPacketPlusRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase"),
                text(truckNoInput),
                session.getSession("BranchCode"),
                text(dateInput),
                godownCode(),
                text(mfNoInput),
                cnNo,
                serial
        );

        apiService.truckUnLoadingPacketPlus(request).enqueue(new Callback<TruckLoadingPacketPlusResponse>() {
            @Override
            public void onResponse(Call<TruckLoadingPacketPlusResponse> call, Response<TruckLoadingPacketPlusResponse> response) {
                // The server message is spoken whether or not the scan was accepted, but it
                // appears as a field error only when the success flag is false.
                if (response.isSuccessful() && response.body() != null) {
                    String msg = response.body().getMessage();
                    mainActivity.speak(msg);
                    scanInput.setError(response.body().isSuccess() ? null : msg);
                } else {
                    Log.e(TAG, "Packet scan API failed: " + response.code());
                    scanInput.setError("Scan failed. Server error (" + response.code() + ").");
                }
                // Refetches even after an HTTP error so the table shows the server's counts; a
                // network failure does not refetch.
                fetchArrivalCns();
            }

            @Override
            public void onFailure(Call<TruckLoadingPacketPlusResponse> call, Throwable t) {
                Log.e(TAG, "Network error scanning packet: ", t);
                scanInput.setError("Network error. Scan again.");
            }
        });
    }

    private void onSubmit() {
        // The only requirement is a found manifest; there is no check on arrived quantity.
        if (arrivalRequest == null) {
            Toast.makeText(requireContext(), "Proceed with a manifest before submitting.", Toast.LENGTH_LONG).show();
            return;
        }

        // Unlike the scan and fetch calls, these values are read from the fields again at submit
        // time, so edits made after Proceed are what gets sent; labour rate and amount are parsed
        // from text.
        TruckUnLoadingSubmitRequest request = new TruckUnLoadingSubmitRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("AcYear"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase"),
                session.getSession("BranchCode"),
                text(dateInput),
                mfBranchCode(),
                text(mfNoInput),
                text(loadDateInput),
                text(arrivalPointInput),
                text(truckNoInput),
                godownCode(),
                luPersonCode(),
                text(remarkInput),
                FormUtility.parseFloat(labourRateInput),
                FormUtility.parseFloat(labourAmountInput)
        );

        apiService.submitTruckUnLoading(request).enqueue(new Callback<SubmitResponse>() {
            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    String msg = response.body().getMessage();
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                    // Only a success speaks the message and resets the form; otherwise the entered
                    // data stays for another try.
                    if (response.body().isSuccess()) {
                        mainActivity.speak(msg);
                        resetForm();
                    }
                } else {
                    Log.e(TAG, "Truck unloading API failed: " + response.code());
                    Toast.makeText(requireContext(), "Submission Failed. Server error (" + response.code() + ").", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error submitting truck unloading: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the session branch and today's date, clears every field and its error, drops the
     * manifest state, and empties the table. The fetched suggestion lists are kept, so branch
     * lookups still work after Cancel.
     */
    private void resetForm() {
        branchInput.setText(session.getSession("BranchName"));
        dateInput.setText(FormUtility.today());
        for (EditText input : new EditText[] {mfBranchInput, mfNoInput, godownInput, luPersonInput, truckNoInput,
                loadDateInput, arrivalPointInput, scanInput, labourRateInput, labourAmountInput, remarkInput}) {
            input.setText("");
            input.setError(null);
        }
        arrivalRequest = null;
        cnList = new ArrayList<>();
        cnTable.removeAllViews();
        mfBranchInput.requestFocus();
    }
}
