package com.telvetec.transqr;

import androidx.fragment.app.Fragment;

public class TruckUnloadingFragment extends Fragment {

    public static TruckUnloadingFragment newInstance() {
        return new TruckUnloadingFragment();
    }
}
