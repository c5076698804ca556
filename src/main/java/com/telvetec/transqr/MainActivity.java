/*
 * Hosts the main screen after login. A navigation drawer swaps fragments into one content frame, a
 * header shows the session's company, year and branch, and a footer is filled from the server.
 * Session values written by onContextSelected (company, year, branch and a derived transaction
 * database name) feed the headers, the titles and every request built here. One Bluetooth printer
 * socket is held in a single field: the selection dialog hands it in through onSocketConnected,
 * the QR generation and quick booking entries are refused without it, and fragments write to it
 * through sendPrintData or writeToPrinter. A text-to-speech engine is started in onCreate for
 * speak, and onDestroy releases it along with the print thread and the socket.
 */
package com.telvetec.transqr;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telvetec.transqr.models.request.ScanMissingStatementRequest;
import com.telvetec.transqr.models.request.TruckLoadingCheckRequest;
import com.telvetec.transqr.models.response.Company;
import com.telvetec.transqr.models.response.FooterResponse;
import com.telvetec.transqr.models.response.TruckLoadingCheckResponse;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the callback target for three collaborators: the company dialog reports a chosen
 * context, the navigation view reports menu taps, and the Bluetooth dialog reports a connected
 * socket or a failure. The printer socket field is volatile because it is read on the UI thread
 * but cleared from the disconnect thread and from the print executor.
 */
public class MainActivity extends BaseActivity implements
        CompanySelectionDialogFragment.SelectionListener,
        NavigationView.OnNavigationItemSelectedListener,
        BluetoothDeviceSelectionDialog.ConnectionListener {

    private static final String TAG = "MainActivity";
    /**
     * username and contextinfo live in the drawer's header view, not the main layout, so onCreate
     * looks them up through getHeaderView.
     */
    private TextView username;
    private TextView contextinfo;

    // ✅ Printer State Management
    private volatile BluetoothSocket activePrinterSocket = null;
    /**
     * Its one worker thread also carries the 500 ms pause after each job, so back-to-back labels
     * are spaced apart; onDestroy shuts it down.
     */
    private final ExecutorService printExecutor = Executors.newSingleThreadExecutor(); // labels go out in order
    private Button btnPrinterConnectHeader;

    // TTS Members
    private TextToSpeech tts;
    private DrawerLayout drawer;
    /**
     * Key-value store read throughout by string keys such as CoCode, YearCode and
     * TransactionDatabase; onContextSelected writes most of them and logout destroys them.
     */
    private SessionManager session;
    /**
     * Built once in onCreate; every request here goes through enqueue, so Retrofit delivers the
     * callbacks on the main thread.
     */
    private ApiService apiService;

    private TextView tvCompanyNameHeader;

    private TextView tvContactInfo;

    private TextView tvCopyrightInfo;
    private ImageView ivBnbLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        session = new SessionManager(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // 🎨 UI FETCHING
        tvCompanyNameHeader = findViewById(R.id.tv_company_name_header);
        ivBnbLogo = findViewById(R.id.iv_bnb_logo);
        tvContactInfo = findViewById(R.id.tv_contact_info);
        tvCopyrightInfo = findViewById(R.id.tv_copyright_info);

        // View lookup and field assignment
        View headerView = navigationView.getHeaderView(0);
        username = headerView.findViewById(R.id.nav_user_name);
        contextinfo = headerView.findViewById(R.id.nav_context_info);
        btnPrinterConnectHeader = headerView.findViewById(R.id.btn_printer_connect_header); // ✅ Button Link

        updateHeaderContext(); // Sets the user name in the header

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Retrofit Setup
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // apiService has to be set before fetchFooterInfo below, which enqueues its request
        // straight away.
        apiService = retrofit.create(ApiService.class);

        // Adds the dashboard only when the frame is empty, so a fragment restored after a
        // configuration change is kept. Passing true below lets a stored CoCode be reused instead
        // of asking for a company again.
        loadInitialFragment();
        checkSessionAndLoadData(true);
        fetchFooterInfo();
        initTextToSpeech();
        // No socket exists yet at this point, so the button starts as CONNECT PRINTER on the
        // print_green tint.
        updatePrinterConnectionUI();

        // The header button either disconnects the current socket or opens the device dialog, and
        // then closes the drawer.
        btnPrinterConnectHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePrinterConnection();
                drawer.closeDrawer(GravityCompat.START); // Close drawer after click
            }
        });
    }

    /**
     * Writes a greeting and a company | year | branch line into the drawer header from the
     * session. It returns quietly if the header views are not bound yet. onContextSelected calls
     * it again after a new context is stored.
     */
    public void updateHeaderContext() {
        // Check if the required views are initialized to prevent crash
        if (username == null || contextinfo == null) {
            return;
        }

        String userName = session.getSession("UserName");
        String coName = session.getSession("CoName");
        String acYear = session.getSession("AcYear");
        String branchName = session.getSession("BranchName");

        // A stored non-empty UserName selects the welcome text; otherwise the header falls back to
        // Guest User and an empty context line.
        if (username != null && !session.getSession("UserName").isEmpty()) {
            username.setText("Welcome, " + userName);
            contextinfo.setText(coName + " | " + acYear + " | " + branchName);
        } else {
            username.setText("Guest User");
            contextinfo.setText("");
        }
        Log.d(TAG, "Header context updated to: " + coName + " | " + branchName);
    }

    /**
     * The engine object is assigned at once but is usable only after this listener sees SUCCESS. A
     * language error is only logged; the engine stays in place, so speak still calls it.
     */
    private void initTextToSpeech() {
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.US); // Default language set cheyyavum
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e(TAG, "TTS Language is not supported or missing data.");
                }
            } else {
                Log.e(TAG, "TTS Initialization Failed!");
            }
        });
    }

    // --- SPEAK HELPER METHOD ---
    public void speak(String text) {
        // Null or empty text is ignored. QUEUE_FLUSH drops whatever is still being spoken, and the
        // text itself doubles as the utterance id.
        if (tts != null && !TextUtils.isEmpty(text)) {
            // QUEUE_FLUSH: Puduusa message varumbodhu pazhaya message-ai niruthum
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    // TTS Resources Free panna
    @Override
    public void onDestroy() {
        // Release order is the speech engine first, then the print executor, whose shutdown lets
        // already queued jobs run but accepts no new ones, then the printer socket;
        // super.onDestroy runs last.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        printExecutor.shutdown();
        if (activePrinterSocket != null) {
            try {
                activePrinterSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing socket: " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    /**
     * Repaints the header button from the socket field alone. A non-null socket shows DISCONNECT
     * with the device name on red; null shows CONNECT PRINTER on print_green.
     */
    private void updatePrinterConnectionUI() {
        if (btnPrinterConnectHeader == null) {
            return;
        }

        if (activePrinterSocket != null) {
            // Connection Active - Disconnect Button
            String deviceName = "Printer";
            // If reading the remote device name throws, the button keeps the generic label
            // Printer.
            try {
                // Get device name for the button text
                deviceName = activePrinterSocket.getRemoteDevice().getName();
            } catch (Exception e) {
                Log.e(TAG, "Could not get remote device name for UI update.", e);
            }
            btnPrinterConnectHeader.setText("DISCONNECT: " + deviceName);
            btnPrinterConnectHeader.setBackgroundTintList(ContextCompat.getColorStateList(this, android.R.color.holo_red_dark));
        } else {
            // Connection Inactive - Connect Button
            btnPrinterConnectHeader.setText("CONNECT PRINTER");
            btnPrinterConnectHeader.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.print_green));
        }
    }

    // Toggles connection state
    private void togglePrinterConnection() {
        // Only nullness decides here. The dialog reports back through onSocketConnected or
        // onConnectionFailed.
        if (activePrinterSocket != null) {
            // Printer connected, now we clear the socket and disconnect
            disconnectPrinter();
        } else {
            // Printer not connected, open selection dialog
            BluetoothDeviceSelectionDialog dialog = new BluetoothDeviceSelectionDialog();
            dialog.show(getSupportFragmentManager(), "PrinterSelectionDialog");
        }
    }

    /**
     * Does nothing when the frame already holds a fragment, so calling it after a context change
     * shows the dashboard only if nothing is on screen yet.
     */
    private void loadInitialFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            replaceFragment(DashboardFragment.newInstance());
        }
    }

    /**
     * Uses the fragment's simple class name as both its tag and its back-stack name, so a lookup
     * by tag finds one fragment per class. The action bar title is set from the fragment type
     * right after the commit.
     */
    private void replaceFragment(Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        FragmentManager fm = getSupportFragmentManager();

        Fragment existingFragment = fm.findFragmentByTag(tag);
        // Example: choosing Dashboard while DashboardFragment is showing returns here, so the
        // screen and its state are left untouched and the new instance passed in is discarded.
        if (existingFragment != null && existingFragment.isVisible()) {
            Log.d(TAG, "Fragment " + tag + " is already visible/active.");
            return;
        }

        // Popping with null and INCLUSIVE removes every entry, so after the commit below the stack
        // holds only this fragment. onBackPressed relies on that count.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fm.beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();

        if (getSupportActionBar() != null) {
            if (fragment instanceof QuickBookingFragment) {
                getSupportActionBar().setTitle("QUICK BOOKING");
            } else if (fragment instanceof DashboardFragment) {
                String coName = session.getSession("CoName");
                // Falls back to DASHBOARD when no company name has been stored yet.
                getSupportActionBar().setTitle(coName != null ? coName : "DASHBOARD");
            } else {
                // Example: TruckUnloadingFragment gives the title TruckUnloading, and
                // LoadingTallyFragment gives LoadingTally.
                getSupportActionBar().setTitle(tag.replace("Fragment", ""));
            }
        }
    }

    /**
     * Asks the server whether this user has pending truck loading for the current company, year
     * and database before showing initialFragment. A true success flag in the body opens a
     * TruckLoadingFragment built from that response, announced by toast and speech. A false flag,
     * an HTTP error or a network failure all fall back to initialFragment. So picking Loading
     * Tally can still land on Truck Loading when work is pending.
     */
    private void checkAndLoadLoadingTallyOrTruckLoading(final Fragment initialFragment) {
        // Request object creation
        TruckLoadingCheckRequest request = new TruckLoadingCheckRequest(
                session.getSession("CoCode"),
                session.getSession("YearCode"),
                session.getSession("UserCode"),
                session.getSession("TransactionDatabase")
        );

        apiService.getPendingTruckLoading(request).enqueue(new Callback<TruckLoadingCheckResponse>() {
            @Override
            public void onResponse(Call<TruckLoadingCheckResponse> call, Response<TruckLoadingCheckResponse> response) {
                // Committing a fragment transaction after state is saved would throw, so the
                // result is dropped instead of navigating.
                if (getSupportFragmentManager().isStateSaved()) return; // the app has left the screen
                if (response.isSuccessful() && response.body() != null) {
                    TruckLoadingCheckResponse checkResponse = response.body();

                    if (checkResponse.isSuccess()) {
                        // Case 1: Data found! Pass data to Truck Loading Fragment and navigate
                        Toast.makeText(MainActivity.this, checkResponse.getMessage(), Toast.LENGTH_LONG).show();
                        speak(checkResponse.getMessage());
                        TruckLoadingFragment truckLoadingFragment = TruckLoadingFragment.newInstance(checkResponse);
                        replaceFragment(truckLoadingFragment);
                    } else {
                        // Case 2: API success but no data. Load the selected fragment (Loading Tally or Truck Loading)
                        replaceFragment(initialFragment);
                    }
                } else {
                    // Case 3: API failure/server error. Load the selected fragment as fallback.
                    Toast.makeText(MainActivity.this, "Server error during check. Loading default fragment.", Toast.LENGTH_SHORT).show();
                    replaceFragment(initialFragment);
                }
            }

            @Override
            public void onFailure(Call<TruckLoadingCheckResponse> call, Throwable t) {
                // Same guard as in onResponse: no fragment change once state is saved.
                if (getSupportFragmentManager().isStateSaved()) return;
                // Case 4: Network failure. Load the selected fragment as fallback.
                Toast.makeText(MainActivity.this, "Network error during initial check.", Toast.LENGTH_SHORT).show();
                replaceFragment(initialFragment);
            }
        });
    }

    /**
     * Sets the main-layout company header only when a name is stored; otherwise the earlier text
     * stays.
     */
    private void updateUIFromSession() {
        String coName = session.getSession("CoName");

        if (coName != null) {
            tvCompanyNameHeader.setText(coName);
        }
    }

    /**
     * With require true and a stored CoCode, the existing context is reused and only the header is
     * refreshed. Otherwise, including every call with false from Change Context, the company list
     * passed in the launching intent under COMPANY_LIST_DATA is offered again, and the choice
     * comes back through onContextSelected. With no list in the intent, the user is sent to
     * LoginActivity and this activity finishes.
     */
    private void checkSessionAndLoadData(Boolean require) {
        if (session.getSession("CoCode") != null && require) {
            updateUIFromSession();
        } else {
            List<Company> companies = (List<Company>) getIntent().getSerializableExtra("COMPANY_LIST_DATA");

            if (companies != null && !companies.isEmpty()) {
                CompanySelectionDialogFragment dialog = CompanySelectionDialogFragment.newInstance(companies);
                dialog.show(getSupportFragmentManager(), "CompanySelectionModal");
            } else {
                Toast.makeText(this, "Login session expired or no companies found.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Stores the chosen context under fixed session keys, derives the transaction database name,
     * then refreshes both headers and shows the dashboard if the frame is empty. StartDate and
     * EndDate must be non-null, because their toString values are stored directly.
     */
    @Override
    public void onContextSelected(String coCode, String coName, String yearCode, String acYear, String branchCode, String branchName, Date StartDate, Date EndDate) {

        // 1. Save Company & Year & Branch Context
        session.createSession("CoCode", coCode);
        session.createSession("CoName", coName);
        session.createSession("AcYear", acYear);
        session.createSession("YearCode", yearCode);
        session.createSession("BranchCode", branchCode);
        session.createSession("BranchName", branchName);
        session.createSession("StartDate", StartDate.toString());
        session.createSession("EndDate", EndDate.toString());

        // 2. Construct Dynamic Database Name
        String co1 = coCode.substring(1, 3);
        String ac1 = acYear.substring(2, 4);
        String ac2 = acYear.substring(7, 9);
        String dbName = "TransMtc" + co1 + ac1 + ac2; // Derived from CoCode & AcYear
        session.createSession("TransactionDatabase", dbName);

        Toast.makeText(this, "Context set for: " + coName + " (" + acYear + ") - " + branchName, Toast.LENGTH_LONG).show();
        updateUIFromSession();
        updateHeaderContext();

        // Fills the frame only if it is still empty, as on the first selection after login; a
        // fragment already on screen stays as it is.
        loadInitialFragment();
    }

    /**
     * Closes the drawer, then routes by menu id. Every branch returns true, so the tapped item is
     * treated as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        drawer.closeDrawer(GravityCompat.START);

        if (id == R.id.nav_dashboard) {
            replaceFragment(DashboardFragment.newInstance());
        } else if (id == R.id.nav_qr_generation) {
            // QR generation and quick booking both need a live socket. A null socket, or one that
            // is no longer connected, refuses the navigation with a toast, and the current
            // fragment stays.
            if (activePrinterSocket == null || !activePrinterSocket.isConnected()) {
                // ✅ BLOCK if Printer is not connected
                Toast.makeText(this, "Please connect a printer first.", Toast.LENGTH_LONG).show();

                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            replaceFragment(QrGenerationFragment.newInstance());
        } else if (id == R.id.nav_quick_booking) {
            if (activePrinterSocket == null || !activePrinterSocket.isConnected()) {
                // ✅ BLOCK if Printer is not connected
                Toast.makeText(this, "Please connect a printer first.", Toast.LENGTH_LONG).show();

                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            // Quick Booking does not have the "No Data" flow required for Loading Tally/Truck Loading
            replaceFragment(QuickBookingFragment.newInstance());
        } else if (id == R.id.nav_loading_tally) {
            // Check and load Loading Tally or Truck Loading based on server response
             checkAndLoadLoadingTallyOrTruckLoading(LoadingTallyFragment.newInstance());
        } else if (id == R.id.nav_truck_loading) {
            // Check and load Truck Loading based on server response
            checkAndLoadLoadingTallyOrTruckLoading(TruckLoadingFragment.newInstance());

        } else if (id == R.id.nav_truck_unloading) {
            replaceFragment(TruckUnloadingFragment.newInstance());
            return true;
        } else if (id == R.id.nav_scan_missing) {
            // Downloads and opens the report without changing the current fragment.
            downloadScanMissingStatementFile();
            return true;
        } else if (id == R.id.nav_logout) {
            // The session is destroyed before LoginActivity starts, and finish removes this
            // activity so Back cannot return to it.
            session.destroySession();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else if (id == R.id.nav_change_context) {
            // Passing false forces the company dialog even though a context is already stored.
            checkSessionAndLoadData(false);
        } else {
            Toast.makeText(this, item.getTitle() + " functionality not yet implemented.", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A first Back only closes an open drawer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // Because replaceFragment leaves a single back-stack entry, the count is normally 1, so
        // Back finishes the activity instead of popping to an empty frame.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    private void fetchFooterInfo() {
        apiService.getFooterInfo().enqueue(new Callback<FooterResponse>() {
            @Override
            public void onResponse(Call<FooterResponse> call, Response<FooterResponse> response) {
                // A result that arrives after the activity is destroyed is dropped, which keeps
                // Glide from being started on a destroyed activity.
                if (isDestroyed()) return;
                if (response.isSuccessful() && response.body() != null) {
                    FooterResponse footerResponse = response.body();

                    if (footerResponse.isSuccess()) {
                        tvContactInfo.setText(footerResponse.getContactInfo());
                        tvCopyrightInfo.setText(footerResponse.getCopyrightText());

                        // 1. HEADER LOGO URL (imageUrl)
                        String imageUrl = footerResponse.getImageUrl();
                        // A null or empty logo URL leaves the logo view as it was.
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            Glide.with(MainActivity.this)
                                    .load(imageUrl)
                                    .into(ivBnbLogo);
                        }

                        // 2. DASHBOARD CENTER IMAGE URL (centerImageUrl)
                        String centerImageUrl = footerResponse.getCenterImageUrl();

                        // a) Store URL in SessionManager for persistent storage
                        // This ensures the image loads when DashboardFragment is navigated to fresh.
                        session.createSession("DashboardImageUrl", centerImageUrl);

                        // b) Instant Load on Current Dashboard (if it's visible)
                        // If the user is already on the Dashboard when the new URL arrives,
                        // we directly instruct the Fragment to load the new image.

                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                        // Only a DashboardFragment currently in the frame is told to reload; any
                        // other screen leaves the URL stored in the session.
                        if (currentFragment instanceof DashboardFragment) {
                            ((DashboardFragment) currentFragment).loadDashboardImage();
                        }

                    } else {
                        tvContactInfo.setText("Error loading contact info: " + footerResponse.getMessage());
                        tvCopyrightInfo.setText("Error loading copyright.");
                    }
                } else {
                    tvContactInfo.setText("Error loading contact info.");
                    tvCopyrightInfo.setText("Server Error (Footer).");
                    Log.e(TAG, "API Call failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<FooterResponse> call, Throwable t) {
                Log.e(TAG, "API Call failed: " + t.getMessage());
                tvContactInfo.setText("Network error loading info.");
                tvCopyrightInfo.setText("Network error loading copyright.");
            }
        });
    }

    @Override
    public void onSocketConnected(BluetoothSocket socket) {
        // The field is set before the UI refresh, so the button switches to DISCONNECT.
        this.activePrinterSocket = socket;
        Toast.makeText(this, "Printer Ready!", Toast.LENGTH_SHORT).show();
        updatePrinterConnectionUI(); // Update button text/state
    }

    @Override
    public void onConnectionFailed(String message) {
        // Clears any earlier socket reference, so the printer checks and the button treat the
        // printer as absent.
        this.activePrinterSocket = null;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show(); // Error message reason sollum
        updatePrinterConnectionUI();
    }

    /**
     * Copies the field into a local first, so the background thread closes that exact socket even
     * if the field changes meanwhile. Closing runs off the UI thread. The field is cleared only
     * after close succeeds; if close throws, the old reference stays and only a toast is shown.
     */
    public void disconnectPrinter() {
        BluetoothSocket socket = activePrinterSocket;
        if (socket != null) {
            // Use a new thread for socket operations to avoid blocking the UI thread
            new Thread(() -> {
                try {
                    socket.close();
                    Log.d(TAG, "Printer socket closed.");
                    activePrinterSocket = null; // Set to null after successful close

                    runOnUiThread(() -> {
                        Toast.makeText(this, "Printer disconnected.", Toast.LENGTH_SHORT).show();
                        updatePrinterConnectionUI(); // Update button text/state
                    });

                } catch (IOException e) {
                    Log.e(TAG, "Error closing socket: " + e.getMessage());
                    runOnUiThread(() -> Toast.makeText(this, "Error closing connection.", Toast.LENGTH_SHORT).show());
                }
            }).start();
        } else {
            Toast.makeText(this, "No active printer connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only for a non-null socket whose isConnected reports true; the same test gates QR
     * generation and quick booking.
     */
    public boolean isPrinterConnected() {
        return activePrinterSocket != null && activePrinterSocket.isConnected();
    }

    /**
     * Blocks the calling thread until write and flush return. Unlike sendPrintData it does not go
     * through printExecutor, so no pause is added, and errors reach the caller as IOException
     * instead of clearing the socket.
     */
    public void writeToPrinter(byte[] dataToWrite) throws IOException {
        if (activePrinterSocket == null) {
            throw new IOException("Printer is not connected (activePrinterSocket is null).");
        }

        OutputStream outputStream = activePrinterSocket.getOutputStream();
        outputStream.write(dataToWrite);
        outputStream.flush(); // Ensure data is written
    }

    /**
     * May return null when no printer is connected.
     */
    public BluetoothSocket getActivePrinterSocket() {
        return activePrinterSocket;
    }

    /**
     * Queues one print job. The socket is captured now, so data already queued still goes to that
     * socket even after a later reconnect. With no socket, a toast is shown and nothing is queued.
     * runOnUiThread lets callers use this from any thread.
     */
    public void sendPrintData(byte[] data) {
        BluetoothSocket socket = activePrinterSocket;
        if (socket == null) {
            runOnUiThread(() -> Toast.makeText(this, "Printer not connected. Please connect first.", Toast.LENGTH_LONG).show());
            return;
        }

        // Run print operation on the print thread, a short pause after each label
        printExecutor.execute(() -> {
            try {
                socket.getOutputStream().write(data);
                socket.getOutputStream().flush();
                Log.d(TAG, "Print data sent successfully.");

                runOnUiThread(() -> Toast.makeText(this, "Print command sent successfully.", Toast.LENGTH_SHORT).show());

            } catch (IOException e) {
                // A failed write closes the captured socket and clears the field, so
                // isPrinterConnected turns false and the button reverts to CONNECT PRINTER.
                Log.e(TAG, "Error sending print data: " + e.getMessage(), e);

                // If an error occurs during send (e.g., connection broken), clean up the socket
                try {
                    socket.close();
                    activePrinterSocket = null;
                    runOnUiThread(() -> {
                        Toast.makeText(this, "Connection lost during print. Try reconnecting.", Toast.LENGTH_LONG).show();
                        updatePrinterConnectionUI();
                    });
                } catch (IOException closeEx) {
                    Log.e(TAG, "Error closing broken socket: " + closeEx.getMessage());
                }
            }
            try {
                // Runs after success and failure alike and keeps the single worker busy for 500
                // ms. For example, three labels queued together start at least 500 ms apart.
                Thread.sleep(500); // Small delay between labels
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than losing it.
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * Sends the current context to the server, receives the report as a raw body, saves it on a
     * background task and offers to open it. CoCode and TransactionDatabase are required;
     * yearCode, userCode and coName are sent as stored.
     */
    private void downloadScanMissingStatementFile() {
        if (apiService == null || session == null) {
            // This should ideally not happen if onCreate() worked
            Toast.makeText(this, "Application context error. Cannot connect to API.", Toast.LENGTH_SHORT).show();
            return;
        }

        // 1. Get Session Data
        String coCode = session.getSession("CoCode");
        String coName = session.getSession("CoName");
        String yearCode = session.getSession("YearCode");
        String userCode = session.getSession("UserCode");
        String transDb = session.getSession("TransactionDatabase");

        // Both keys are written by onContextSelected, so their absence means no context has been
        // chosen.
        if (coCode == null || transDb == null) {
            Toast.makeText(this, "Session context missing. Please re-login.", Toast.LENGTH_LONG).show();
            return;
        }

        // 2. Create Request Object
        ScanMissingStatementRequest request = new ScanMissingStatementRequest(
                coCode,
                yearCode,
                userCode,
                transDb,
                coName
        );

        // 3. Show Loading State
        Toast.makeText(this, "Generating and downloading Excel report...", Toast.LENGTH_LONG).show();

        // 4. Make the API Call for file download
        apiService.getScanMissingStatement(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body stream is read in doInBackground, which keeps the network read and the
                // disk write off the main thread where this callback runs.
                if (response.isSuccessful() && response.body() != null) {
                    // File save logic runs in an AsyncTask
                    new AsyncTask<Void, Void, File>() {
                        @Override
                        protected File doInBackground(Void... voids) {
                            return saveFileFromResponseBody(response.body());
                        }

                        @Override
                        protected void onPostExecute(File file) {
                            // A null file stands for any failure inside saveFileFromResponseBody.
                            if (file != null) {
                                Toast.makeText(MainActivity.this, "Download complete: " + file.getName(), Toast.LENGTH_LONG).show();
                                openFile(file); // Open the file immediately
                            } else {
                                Toast.makeText(MainActivity.this, "Download failed: File could not be saved.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();

                } else {
                    // Handle API errors (e.g., 404 or 500 from server)
                    Toast.makeText(MainActivity.this, "Failed to download report. Response Code: " + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handle network errors
                Toast.makeText(MainActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Streams the body in 4096-byte chunks into app-specific external storage under
     * Downloads/Reports and returns the file, or null after logging any failure. The name uses the
     * pattern yyyyMMdd_HHmmss in the default locale, giving ScanMissingStatement_ followed by
     * date, underscore, time and .xlsx.
     */
    private File saveFileFromResponseBody(ResponseBody body) {
        try {
            // Generate a unique filename with a timestamp
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = "ScanMissingStatement_" + timeStamp + ".xlsx";

            // Get the app-specific downloads directory
            File downloadsDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Reports");

            if (!downloadsDir.exists()) {
                // If mkdirs returns false, the directory could not be made and the save ends with
                // null.
                if (!downloadsDir.mkdirs()) {
                    Log.e(TAG, "Failed to create download directory.");
                    return null;
                }
            }

            File excelFile = new File(downloadsDir, fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Returns the file only after the whole stream is copied and flushed. The finally
            // block closes both streams; an IOException thrown while closing is caught by the
            // outer handler, which also returns null.
            try {
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(excelFile);

                int read;
                // read returns -1 at end of stream. Only the bytes actually read are written,
                // since the last chunk is usually shorter than 4096.
                while ((read = inputStream.read(fileReader)) != -1) {
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return excelFile;

            } catch (IOException e) {
                Log.e(TAG, "Error streaming or saving file: " + e.getMessage());
                return null;
            } finally {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "IO Error during file operations: " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens the saved workbook through a content URI from FileProvider, with the xlsx MIME type
     * and read permission granted to the chosen app. The authority is the package name plus
     * .fileprovider, which must match a provider declared for the app. Any exception ends in a
     * toast and a log entry.
     */
    private void openFile(File file) {
        try {
            // Use FileProvider to get a URI that is safe to use across apps
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            // Intent to view the file (Excel app will be detected)
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Open Scan Missing Statement Report"));

        } catch (Exception e) {
            Toast.makeText(this, "No app found to open the Excel file.", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error opening file", e);
        }
    }
}
