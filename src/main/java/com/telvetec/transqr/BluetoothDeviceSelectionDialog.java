/*
 * Lets the user pick a Bluetooth device already paired with the phone and opens an RFCOMM socket
 * to it, handing the result to the hosting activity. The host must implement ConnectionListener,
 * and onAttach enforces this before any view exists. onCreateView fills the list from the bonded
 * devices and wires the rescan button. A tap on a row looks up the device at the same position in
 * the devices list. connect runs the blocking socket connect on a new thread and posts either
 * outcome back to the main thread, where the listener is called and the dialog closes.
 */
package com.telvetec.transqr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothDeviceSelectionDialog extends DialogFragment {

    private static final String TAG = "BluetoothDeviceDialog";
    // Serial Port Profile, spoken by the label printer
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Both callbacks run on the main thread, posted by connect. onSocketConnected passes an open
     * socket that this dialog never closes, so using and closing it is left to the receiver.
     */
    public interface ConnectionListener {
        void onSocketConnected(BluetoothSocket socket);

        void onConnectionFailed(String message);
    }

    private ConnectionListener listener;
    private BluetoothAdapter bluetoothAdapter;
    private ListView deviceListView;
    /**
     * Kept in the same order as the adapter's names, so a tapped position indexes the matching
     * device; loadBondedDevices clears and refills both together.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ConnectionListener) {
            listener = (ConnectionListener) context;
        } else {
            // Failing at attach time means listener is set whenever connect posts back.
            throw new RuntimeException(context.toString() + " must implement ConnectionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bluetooth_device_selection, container, false);

        // Null on hardware without Bluetooth; loadBondedDevices checks for this, and rows (and so
        // connect) exist only when the adapter was usable.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceListView = view.findViewById(R.id.bluetooth_device_list);
        view.findViewById(R.id.btn_scan_bluetooth).setOnClickListener(v -> loadBondedDevices());
        deviceListView.setOnItemClickListener((parent, itemView, position, id) -> connect(devices.get(position)));

        loadBondedDevices();
        return view;
    }

    // Lists the printers already paired with this phone
    private void loadBondedDevices() {
        devices.clear();
        List<String> names = new ArrayList<>();

        if (bluetoothAdapter == null) {
            Toast.makeText(requireContext(), "Bluetooth is not available on this device.", Toast.LENGTH_LONG).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(requireContext(), "Please turn on Bluetooth.", Toast.LENGTH_LONG).show();
        } else {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
            if (devices.isEmpty()) {
                Toast.makeText(requireContext(), "No paired printers found.", Toast.LENGTH_SHORT).show();
            }
        }
        // The adapter is set on every path, so an unavailable or disabled adapter leaves an empty
        // list rather than rows from an earlier scan.
        deviceListView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
    }

    // Connects off the main thread and answers the listener on the main thread
    private void connect(BluetoothDevice device) {
        Toast.makeText(requireContext(), "Connecting to " + device.getName() + "...", Toast.LENGTH_SHORT).show();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery is cancelled before connecting because an ongoing scan slows down
                // connection attempts.
                bluetoothAdapter.cancelDiscovery();
                // Blocks until connected or until an IOException is thrown, which is why this runs
                // on its own thread.
                socket.connect();
                mainHandler.post(() -> {
                    listener.onSocketConnected(socket);
                    // dismissAllowingStateLoss is used because this post may run after the host
                    // has saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                });
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Connection failed: " + e.getMessage(), e);
                mainHandler.post(() -> {
                    listener.onConnectionFailed("Could not connect to " + device.getName() + ": " + e.getMessage());
                    dismissAllowingStateLoss();
                });
            }
        }).start();
    }
}
