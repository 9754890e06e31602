/*
 * Builds the about page from its layout and fills three text views: the app name and the team list
 * come from the AppContext singleton, and the version line comes from Tools formatted into a
 * string resource.
 */
package fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.AppContext;
import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

/**
 * The about page: app name, version and the team.
 */
public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Team entries are joined one per line, so two members give "A\nB" and an empty team
        // leaves the field blank.
        AppContext app = AppContext.getInstance();
        ((TextView) view.findViewById(R.id.about_app_name)).setText(app.getAppName());
        ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, Tools.getVersionName()));
        ((TextView) view.findViewById(R.id.about_team)).setText(TextUtils.join("\n", app.getTeam()));
        return view;
    }
}
