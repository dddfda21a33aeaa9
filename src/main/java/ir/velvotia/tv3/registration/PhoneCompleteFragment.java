/*
 * Offers three exits after a new user's first session: sign-in moves to SignInFragment inside
 * RegistrationActivity, entry-info opens ProfileDetailActivity, and back finishes the host
 * activity.
 */
package ir.velvotia.tv3.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.velvotia.tv3.R;

public class PhoneCompleteFragment extends Fragment {
    private View masterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        masterView = inflater.inflate(R.layout.fragment_phone_complete, container, false);
        masterView.findViewById(R.id.sign_in)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RegistrationActivity) PhoneCompleteFragment.this.getActivity()).changePage(new SignInFragment());
                    }
                });
        masterView.findViewById(R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes RegistrationActivity instead of changing page, so back does not
                        // return to the activation step.
                        getActivity().finish();
                    }
                });
        masterView.findViewById(R.id.entry_info)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts ProfileDetailActivity on top without finishing this activity, so
                        // leaving it lands on this screen again.
                        getActivity().startActivity(new Intent(getActivity(), ProfileDetailActivity.class));
                    }
                });
        return masterView;
    }
}
