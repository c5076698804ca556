/*
 * Shows the dashboard screen with a centre image whose URL is read from the session store under
 * DashboardImageUrl and loaded through Glide.
 */
package com.telvetec.transqr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public class DashboardFragment extends Fragment {

    private ImageView centerLogo;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        centerLogo = view.findViewById(R.id.dashboard_center_logo);
        loadDashboardImage();
    }

    // Loads the dashboard image URL that MainActivity stored from the footer info
    public void loadDashboardImage() {
        // The method is public and may run before the view exists or after the fragment detaches;
        // in both cases it returns without loading.
        if (centerLogo == null || getContext() == null) {
            return;
        }
        String imageUrl = new SessionManager(requireContext()).getSession("DashboardImageUrl");
        // With no stored URL the image view keeps whatever the layout gives it.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(centerLogo);
        }
    }
}
