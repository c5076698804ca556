package com.telvetec.transqr;

import android.bluetooth.BluetoothSocket;

import androidx.fragment.app.DialogFragment;

public class BluetoothDeviceSelectionDialog extends DialogFragment {

    public interface ConnectionListener {
        void onSocketConnected(BluetoothSocket socket);

        void onConnectionFailed(String message);
    }
}
