package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import base.AppContext;
import ch.garmevio.battery.core.R;
import ch.garmevio.common.feedback.ShareActivity;

/**
 * Asks whether the user likes the app: yes leads to rating and sharing, no to the problem flow.
 */
public class DoYouLikeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_do_you_like, container, false);
        view.findViewById(R.id.button_like_yes).setOnClickListener(v -> startActivity(new Intent(getActivity(), ShareActivity.class)));
        view.findViewById(R.id.button_like_no).setOnClickListener(v -> AppContext.getInstance().problemStandard(getActivity()));
        return view;
    }
}
