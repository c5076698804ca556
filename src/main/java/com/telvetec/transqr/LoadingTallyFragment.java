package com.telvetec.transqr;

import androidx.fragment.app.Fragment;

public class LoadingTallyFragment extends Fragment {

    public static LoadingTallyFragment newInstance() {
        return new LoadingTallyFragment();
    }
}
