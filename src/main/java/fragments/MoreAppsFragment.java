/*
 * Shows one button that opens the store through AppUtils at the link held in the more_apps_link
 * string resource.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.store.AppUtils;
import ch.garmevio.battery.core.R;

/**
 * Points to the maker's other apps in the store.
 */
public class MoreAppsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_apps, container, false);
        // The link is read from resources when the button is tapped, not when the view is created.
        view.findViewById(R.id.button_more_apps).setOnClickListener(v -> AppUtils.openStore(getActivity(), getString(R.string.more_apps_link)));
        return view;
    }
}
