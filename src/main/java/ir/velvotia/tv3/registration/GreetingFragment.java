/*
 * Shows the first registration page and, when its submit button is pressed, asks the hosting
 * RegistrationActivity to swap in a PhoneFragment.
 */
package ir.velvotia.tv3.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.velvotia.tv3.R;

/**
 * First registration page: a greeting whose button leads to PhoneFragment.
 */
public class GreetingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View masterView = inflater.inflate(R.layout.fragment_greeting, container, false);
        // The click handler casts getActivity() to RegistrationActivity, so hosting this fragment
        // in another activity throws ClassCastException on click.
        masterView.findViewById(R.id.submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RegistrationActivity) getActivity()).changePage(new PhoneFragment());
                    }
                });
        return masterView;
    }
}
