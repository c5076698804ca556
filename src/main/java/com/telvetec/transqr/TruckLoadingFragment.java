package com.telvetec.transqr;

import androidx.fragment.app.Fragment;

import com.telvetec.transqr.models.response.TruckLoadingCheckResponse;

public class TruckLoadingFragment extends Fragment {

    public static TruckLoadingFragment newInstance() {
        return new TruckLoadingFragment();
    }

    public static TruckLoadingFragment newInstance(TruckLoadingCheckResponse checkResponse) {
        return new TruckLoadingFragment();
    }
}
