/*
 * Shows the privacy consent screen: one button opens the policy through the main activity, and the
 * other records consent, removes this fragment and only then asks the activity to fetch remote
 * config.
 */
package privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseFragment;
import common.AdUtils;
import free.xnxx.hot.video.downloader.R;

/** Asks for consent to the privacy policy; accepting stores it and goes on with start-up. */
public class PrivacyFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy, container, false);
        view.findViewById(R.id.privacyPolicy).setOnClickListener(v -> getMainActivity().openPrivacyPolicy());
        view.findViewById(R.id.privacyAccept).setOnClickListener(this::onAccept);
        return view;
    }

    private void onAccept(View v) {
        AdUtils.setPrivacyConsent(getMainActivity());
        // State loss is allowed so that accepting still closes the screen when the activity has
        // already saved its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        getMainActivity().fetchRemoteConfig();
    }
}
