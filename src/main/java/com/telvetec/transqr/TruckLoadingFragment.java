/*
 * Runs the truck-loading screen. The user picks a truck and a godown, Proceed fetches the tally
 * number, route and consignment list from the server, each scanned packet is posted and the list
 * fetched again, and Submit sends totals plus one detail entry for every consignment with a loaded
 * quantity. Autocomplete fields fetch suggestions while the user types and check the text again on
 * focus loss, keeping the returned items so that codes can be looked up from the chosen names.
 * Fields hold the shared state (branchCode, truck type and owner, ltNo, route ends, cnList), and
 * resetForm clears all of it. ltNo stays null until a CN info response succeeds, and scanning and
 * submitting both refuse to run without it.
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

import com.telvetec.transqr.models.request.GodownRequest;
import com.telvetec.transqr.models.request.TruckLoadingCnInfoRequest;
import com.telvetec.transqr.models.request.TruckLoadingPacketPlusRequest;
import com.telvetec.transqr.models.request.TruckLoadingSubmitRequest;
import com.telvetec.transqr.models.request.TruckNoRequest;
import com.telvetec.transqr.models.request.UsingCompanyBranchRequest;
import com.telvetec.transqr.models.response.GodownItem;
import com.telvetec.transqr.models.response.SubmitResponse;
import com.telvetec.transqr.models.response.TruckLoadingCheckResponse;
import com.telvetec.transqr.models.response.TruckLoadingCnDetails;
import com.telvetec.transqr.models.response.TruckLoadingCnInfoResponse;
import com.telvetec.transqr.models.response.TruckLoadingPacketPlusResponse;
import com.telvetec.transqr.models.response.TruckNoItem;
import com.telvetec.transqr.models.response.UsingCompanyBranchItem;
import com.telvetec.transqr.models.response.UsingCompanyBranchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TruckLoadingFragment extends Fragment {

    private static final String TAG = "TruckLoadingFragment";
    /**
     * Bundle key under which newInstance(checkResponse) stores the pending response; onViewCreated
     * reads it back under the same key.
     */
    private static final String ARG_PENDING = "pending_truck_loading";
    /**
     * Column titles for showCnTable; their order must match the six values that each row array is
     * built with.
     */
    private static final String[] CN_HEADERS = {"CN No", "Date", "To", "PM", "Pkgs", "Loaded"};

    /**
     * Set in onAttach and used to speak scan and submit messages aloud.
     */
    private MainActivity mainActivity;
    private SessionManager session;
    private ApiService apiService;

    private EditText branchInput, dateInput, driverInput, licenceInput, ltNoInput, scanInput;
    private EditText labourRateInput, labourAmountInput;
    private EditText[] remarkInputs;
    private AutoCompleteTextView truckNoInput, godownInput, brokerInput, luPersonInput;
    private TableLayout cnTable;

    /**
     * Pending tally from the arguments, null for a fresh form; godownCode falls back to its godown
     * code, and only a successful submit sets it back to null.
     */
    private TruckLoadingCheckResponse pending;
    /**
     * Comes from the session in resetForm, or from the pending tally; fetchGodowns and fetchNames
     * send no request while it is null.
     */
    private String branchCode;
    /**
     * Filled only by takeTruckDetails when a suggestion matches the typed truck number, and sent
     * on submit; null if no match was ever seen.
     */
    private String truckType, ownerCode;
    /**
     * The most recent suggestion lists, kept so that codeOf can turn a typed name into its code.
     */
    private List<GodownItem> godowns = new ArrayList<>();
    private List<UsingCompanyBranchItem> brokers = new ArrayList<>();
    private List<UsingCompanyBranchItem> luPersons = new ArrayList<>();
    /**
     * Taken from the last successful CN info response; a non-null ltNo is what marks the form as
     * proceeded.
     */
    private String ltNo, destiFrom, destiTo;
    /**
     * The current tally's consignments, replaced by each successful CN info response; it drives
     * the table, the loaded total and the submit payload.
     */
    private List<TruckLoadingCnDetails> cnList = new ArrayList<>();

    public static TruckLoadingFragment newInstance() {
        return new TruckLoadingFragment();
    }

    // Opens the truck loading of a tally that is still pending
    public static TruckLoadingFragment newInstance(TruckLoadingCheckResponse checkResponse) {
        // Storing the response in the arguments lets a recreated fragment read the same pending
        // tally again.
        TruckLoadingFragment fragment = new TruckLoadingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PENDING, checkResponse);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only MainActivity can host this fragment; any other host throws here, because scan and
     * submit results call mainActivity.speak.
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
        return inflater.inflate(R.layout.fragment_truck_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new session helper and Retrofit client are built each time the view is created, using
        // the shared base URL and Gson conversion.
        session = new SessionManager(requireContext());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);

        branchInput = view.findViewById(R.id.truck_loading_branch_name);
        dateInput = view.findViewById(R.id.truck_loading_date);
        truckNoInput = view.findViewById(R.id.truck_loading_truck_no);
        // The driver and licence fields sit inside the included driver-details layout, so they are
        // looked up from that view rather than from the root.
        View driverDetails = view.findViewById(R.id.layout_driver_details);
        driverInput = driverDetails.findViewById(R.id.truck_loading_drivername);
        licenceInput = driverDetails.findViewById(R.id.truck_loading_lisence);
        godownInput = view.findViewById(R.id.truck_loading_godown);
        ltNoInput = view.findViewById(R.id.truck_loading_ltno);
        scanInput = view.findViewById(R.id.truck_loading_scan_qr);
        cnTable = view.findViewById(R.id.truck_loading_cn_tbody);
        brokerInput = view.findViewById(R.id.truck_loading_broker);
        luPersonInput = view.findViewById(R.id.truck_loading_lupersion);
        labourRateInput = view.findViewById(R.id.truck_loading_labourchargerate);
        labourAmountInput = view.findViewById(R.id.truck_loading_labourchargeamount);
        // Five remark fields in a fixed order; onSubmit reads them by index 0 to 4.
        remarkInputs = new EditText[] {view.findViewById(R.id.truck_loading_remark1), view.findViewById(R.id.truck_loading_remark2),
                view.findViewById(R.id.truck_loading_remark3), view.findViewById(R.id.truck_loading_remark4),
                view.findViewById(R.id.truck_loading_remark5)};

        // A threshold of 1 lets suggestions appear after one typed character.
        truckNoInput.setThreshold(1);
        godownInput.setThreshold(1);
        brokerInput.setThreshold(1);
        luPersonInput.setThreshold(1);

        // Typing fetches suggestions with check false, so no message is passed; losing focus
        // fetches again with check true and passes a "not available" message for use when the text
        // does not match a suggestion.
        FormUtility.onTextChanged(truckNoInput, typed -> fetchTrucks(typed, false));
        FormUtility.onTextChanged(godownInput, typed -> fetchGodowns(typed, false));
        FormUtility.onTextChanged(brokerInput, typed -> fetchNames(brokerInput, typed, false));
        FormUtility.onTextChanged(luPersonInput, typed -> fetchNames(luPersonInput, typed, false));
        // Changing the rate recomputes the labour amount from the current loaded total.
        FormUtility.onTextChanged(labourRateInput, typed -> updateTotals());
        FormUtility.onFocusLost(truckNoInput, () -> fetchTrucks(text(truckNoInput), true));
        FormUtility.onFocusLost(godownInput, () -> fetchGodowns(text(godownInput), true));
        FormUtility.onFocusLost(brokerInput, () -> fetchNames(brokerInput, text(brokerInput), true));
        FormUtility.onFocusLost(luPersonInput, () -> fetchNames(luPersonInput, text(luPersonInput), true));
        // A scan hands a CN number and a serial to loadPacket.
        FormUtility.onScan(scanInput, this::loadPacket);

        view.findViewById(R.id.truck_loading_proceed).setOnClickListener(v -> onProceed());
        view.findViewById(R.id.truck_loading_submit).setOnClickListener(v -> onSubmit());
        view.findViewById(R.id.truck_loading_cancel).setOnClickListener(v -> resetForm());

        if (getArguments() != null) {
            pending = (TruckLoadingCheckResponse) getArguments().getSerializable(ARG_PENDING);
        }
        // resetForm runs first, so the pending values set below replace the session branch and
        // today's date instead of being wiped out afterwards.
        resetForm();
        if (pending != null) {
            // Prefill from the pending tally and list its CNs straight away
            branchCode = pending.getBranchCode();
            branchInput.setText(pending.getBranchName());
            dateInput.setText(pending.getPrevDate());
            // Passing false sets the text without running the adapter's filter, so the prefill
            // itself does not open a dropdown.
            truckNoInput.setText(pending.getTruckNo(), false);
            godownInput.setText(pending.getGodownName(), false);
            ltNoInput.setText(pending.getLtNo());
            // No godown suggestions have arrived yet, so godownCode resolves through its fallback
            // to the pending tally's code, which works because the godown field was just set to
            // the pending name.
            onProceed();
        }
    }

    // Suggests trucks; the typed truck's driver, licence, type and owner come with it
    private void fetchTrucks(String typed, boolean check) {
        // Empty text sends no request.
        if (typed.isEmpty()) {
            return;
        }
        // A response with a false success flag yields null instead of a list; truck numbers are
        // the labels, and the list is handed to takeTruckDetails.
        apiService.getTruckNo(new TruckNoRequest(session.getSession("CoCode"), typed)).enqueue(FormUtility.suggestions(truckNoInput,
                response -> response.isSuccess() ? response.getTruckNoItems() : null, TruckNoItem::getTruckNo,
                this::takeTruckDetails, check ? "Truck not available. Select a valid suggestion." : null));
    }

    /**
     * Finds the returned truck whose number equals the field text, ignoring case, and copies its
     * type, owner, driver and licence. If none matches, the earlier values stay; if several match,
     * the last one wins.
     */
    private void takeTruckDetails(List<TruckNoItem> trucks) {
        for (TruckNoItem truck : trucks) {
            if (truck.getTruckNo().equalsIgnoreCase(text(truckNoInput))) {
                truckType = truck.getTruckType();
                ownerCode = truck.getOwnerCode();
                driverInput.setText(truck.getDriverName());
                licenceInput.setText(truck.getLicenceNo());
            }
        }
    }

    private void fetchGodowns(String typed, boolean check) {
        // Godowns are looked up per branch, so nothing is sent before branchCode is known.
        if (typed.isEmpty() || branchCode == null) {
            return;
        }
        apiService.getGodowns(new GodownRequest(session.getSession("CoCode"), typed, branchCode)).enqueue(FormUtility.suggestions(godownInput,
                response -> response.isSuccess() ? response.getGodowns() : null, GodownItem::getGodownName,
                items -> godowns = items, check ? "Godown not available. Select a valid suggestion." : null));
    }

    /**
     * Resolves the typed godown name to a code from the fetched list. If that gives null but a
     * pending tally exists and the text equals its godown name (ignoring case), the pending code
     * is used. Null means no valid godown, which onProceed reports as missing.
     */
    private String godownCode() {
        String code = FormUtility.codeOf(godownInput, godowns, GodownItem::getGodownName, GodownItem::getGodownCode);
        if (code == null && pending != null && text(godownInput).equalsIgnoreCase(pending.getGodownName())) {
            return pending.getGodownCode();
        }
        return code;
    }

    // Brokers and loading persons of this branch
    private void fetchNames(AutoCompleteTextView input, String typed, boolean check) {
        if (typed.isEmpty() || branchCode == null) {
            return;
        }
        UsingCompanyBranchRequest request = new UsingCompanyBranchRequest(session.getSession("CoCode"), typed, branchCode);
        // Both lists use the same request type, and the field's identity picks the endpoint:
        // broker or loading person.
        Call<UsingCompanyBranchResponse> call = input == brokerInput ? apiService.getBrokers(request) : apiService.getLUPersons(request);
        call.enqueue(FormUtility.suggestions(input, response -> response.isSuccess() ? response.getNames() : null,
                UsingCompanyBranchItem::getName, items -> {
                    // Results go into the list that belongs to the field, so nameCode later
                    // searches the right one.
                    if (input == brokerInput) {
                        brokers = items;
                    } else {
                        luPersons = items;
                    }
                }, check ? "Name not available. Select a valid suggestion." : null));
    }

    /**
     * Used only at submit; a name that is not among the suggestions gives whatever codeOf returns
     * for no match, and that value is sent unchanged.
     */
    private String nameCode(AutoCompleteTextView input, List<UsingCompanyBranchItem> items) {
        return FormUtility.codeOf(input, items, UsingCompanyBranchItem::getName, UsingCompanyBranchItem::getCode);
    }

    /**
     * The truck number only has to be non-empty, while the godown must resolve to a code. Both
     * checks run before returning, so both errors can show under one toast.
     */
    private void onProceed() {
        boolean isValid = true;
        if (text(truckNoInput).isEmpty()) {
            truckNoInput.setError("Truck No is required.");
            isValid = false;
        }
        if (godownCode() == null) {
            godownInput.setError("Godown is required.");
            isValid = false;
        }
        if (!isValid) {
            Toast.makeText(requireContext(), "Please fill in all required fields correctly.", Toast.LENGTH_LONG).show();
            return;
        }
        fetchCnInfo();
    }

    /**
     * Called from onProceed and after every scan; it reads the fields each time, so later edits to
     * truck, date or godown change what the refresh asks for.
     */
    private void fetchCnInfo() {
        TruckLoadingCnInfoRequest request = new TruckLoadingCnInfoRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase"),
                text(truckNoInput),
                branchCode,
                text(dateInput),
                godownCode()
        );

        apiService.getTruckLoadingCnInfo(request).enqueue(new Callback<TruckLoadingCnInfoResponse>() {
            @Override
            public void onResponse(Call<TruckLoadingCnInfoResponse> call, Response<TruckLoadingCnInfoResponse> response) {
                // The response can arrive after the fragment is detached, and requireContext would
                // throw then.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    TruckLoadingCnInfoResponse info = response.body();
                    ltNo = info.getLtNo();
                    destiFrom = info.getDestiFrom();
                    destiTo = info.getDestiTo();
                    // A missing list becomes an empty one, so the loops over cnList never meet
                    // null.
                    cnList = info.getCnList() != null ? info.getCnList() : new ArrayList<>();
                    ltNoInput.setText(ltNo);
                    scanInput.requestFocus();
                } else {
                    // Retrofit gives a null body for non-2xx responses, so the fixed text is used
                    // there; a 2xx body with a false flag shows the server's message.
                    String msg = response.body() != null ? response.body().getMessage() : "Failed to load CN details.";
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                }
                // Runs on failure too, redrawing the table from the previous cnList. A network
                // failure skips it.
                showCnTable();
            }

            @Override
            public void onFailure(Call<TruckLoadingCnInfoResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error fetching CN details: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds one row per consignment in CN_HEADERS order, with packets and loaded quantity turned
     * into text, plus a matching color list at the same index. Then it refreshes the labour
     * amount.
     */
    private void showCnTable() {
        List<String[]> rows = new ArrayList<>();
        List<String> colors = new ArrayList<>();
        for (TruckLoadingCnDetails cn : cnList) {
            rows.add(new String[] {cn.getCnNo(), cn.getPrevDate(), cn.getDestiTo(), cn.getPrivateMarka(),
                    String.valueOf(cn.getPacket()), String.valueOf(cn.getDespQty())});
            colors.add(cn.getColor());
        }
        FormUtility.fillTable(cnTable, CN_HEADERS, rows, colors);
        updateTotals();
    }

    /**
     * Sums the loaded (despatched) quantity over all consignments, for example 2 + 0 + 5 = 7. An
     * empty list gives 0, which blocks submit.
     */
    private int totalLoaded() {
        int total = 0;
        for (TruckLoadingCnDetails cn : cnList) {
            total += cn.getDespQty();
        }
        return total;
    }

    private void updateTotals() {
        // The labour amount is derived from the rate field and the loaded packet count.
        FormUtility.setLabourAmount(labourRateInput, labourAmountInput, totalLoaded());
    }

    private void loadPacket(String cnNo, String serial) {
        // ltNo is null until a CN info response succeeds, so scans before that are refused with an
        // error on the scan field.
        if (ltNo == null) {
            scanInput.setError("Proceed before scanning.");
            return;
        }
        // The request carries the same keys as the CN info call, plus the tally number, the
        // scanned CN and its serial.
        TruckLoadingPacketPlusRequest request = new TruckLoadingPacketPlusRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase"),
                text(truckNoInput),
                branchCode,
                text(dateInput),
                godownCode(),
                ltNo,
                cnNo,
                serial
        );

        apiService.truckLoadingPacketPlus(request).enqueue(new Callback<TruckLoadingPacketPlusResponse>() {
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
                fetchCnInfo();
            }

            @Override
            public void onFailure(Call<TruckLoadingPacketPlusResponse> call, Throwable t) {
                Log.e(TAG, "Network error scanning packet: ", t);
                scanInput.setError("Network error. Scan again.");
            }
        });
    }

    private void onSubmit() {
        // Submitting needs a tally number and at least one loaded packet.
        if (ltNo == null || totalLoaded() == 0) {
            Toast.makeText(requireContext(), "Scan at least one packet before submitting.", Toast.LENGTH_LONG).show();
            return;
        }

        // The totals add up every consignment in cnList, but freight counts toward to-pay only
        // when the CN type equals "TO PAY" ignoring case. Example: A with freight 100 as TO PAY
        // and B with freight 40 as another type give totFreight 140 and totToPay 100.
        float totAcWeight = 0, totChgWeight = 0, totFreight = 0, totToPay = 0;
        List<Map<String, String>> cnDetails = new ArrayList<>();
        for (TruckLoadingCnDetails cn : cnList) {
            totAcWeight += cn.getDespWeight();
            totChgWeight += cn.getDespChgWeight();
            totFreight += cn.getDespFreight();
            if ("TO PAY".equalsIgnoreCase(cn.getCnType())) {
                totToPay += cn.getDespFreight();
            }
            // Only consignments with a loaded quantity above zero get a detail entry, and every
            // value is sent as a string.
            if (cn.getDespQty() > 0) {
                Map<String, String> detail = new HashMap<>();
                detail.put("CnNo", cn.getCnNo());
                detail.put("CnBrnCd", cn.getCnBrnCd());
                detail.put("DespQty", String.valueOf(cn.getDespQty()));
                detail.put("DespWeight", String.valueOf(cn.getDespWeight()));
                detail.put("DespChgWeight", String.valueOf(cn.getDespChgWeight()));
                detail.put("DespFreight", String.valueOf(cn.getDespFreight()));
                cnDetails.add(detail);
            }
        }

        // The broker and loading person codes are resolved here and are not required, so either
        // may be null; the labour rate and amount are parsed from their fields.
        TruckLoadingSubmitRequest request = new TruckLoadingSubmitRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("AcYear"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase"),
                branchCode,
                ltNo,
                text(dateInput),
                destiFrom,
                destiTo,
                text(truckNoInput),
                truckType,
                ownerCode,
                godownCode(),
                text(driverInput),
                text(licenceInput),
                nameCode(brokerInput, brokers),
                nameCode(luPersonInput, luPersons),
                text(remarkInputs[0]),
                text(remarkInputs[1]),
                text(remarkInputs[2]),
                text(remarkInputs[3]),
                text(remarkInputs[4]),
                totalLoaded(),
                totAcWeight,
                totChgWeight,
                totFreight,
                totToPay,
                FormUtility.parseFloat(labourRateInput),
                FormUtility.parseFloat(labourAmountInput),
                cnDetails
        );

        apiService.submitTruckLoading(request).enqueue(new Callback<SubmitResponse>() {
            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    String msg = response.body().getMessage();
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                    // Only a success speaks the message, drops the pending tally so godownCode
                    // stops falling back to it, and resets the form; otherwise the entered data
                    // stays for another try.
                    if (response.body().isSuccess()) {
                        mainActivity.speak(msg);
                        pending = null;
                        resetForm();
                    }
                } else {
                    Log.e(TAG, "Truck loading API failed: " + response.code());
                    Toast.makeText(requireContext(), "Submission Failed. Server error (" + response.code() + ").", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable t) {
                if (!isAdded()) return;
                Log.e(TAG, "Network error submitting truck loading: ", t);
                Toast.makeText(requireContext(), "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns to the session branch and today's date, clears every field and its error, and drops
     * truck and tally state, so scan and submit refuse until the next successful proceed. The
     * pending tally is kept, so Cancel does not remove the godown fallback.
     */
    private void resetForm() {
        branchCode = session.getSession("BranchCode");
        branchInput.setText(session.getSession("BranchName"));
        dateInput.setText(FormUtility.today());
        for (EditText input : new EditText[] {truckNoInput, godownInput, brokerInput, luPersonInput, driverInput,
                licenceInput, ltNoInput, scanInput, labourRateInput, labourAmountInput}) {
            input.setText("");
            input.setError(null);
        }
        for (EditText remark : remarkInputs) {
            remark.setText("");
        }
        truckType = null;
        ownerCode = null;
        ltNo = null;
        destiFrom = null;
        destiTo = null;
        cnList = new ArrayList<>();
        // Removes every row of the table, header included; showCnTable draws it again.
        cnTable.removeAllViews();
        truckNoInput.requestFocus();
    }
}
