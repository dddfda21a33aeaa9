/*
 * A dialog for requesting a password reset by mobile number. initForm binds the field and two
 * action texts, and a stored flag sets the starting layout: with the flag set, the confirm link is
 * visible and the send link reads as a repeat request. Clicking send validates the number, checks
 * connectivity and calls ForgetPasswordUser; on success the confirm link appears and
 * ResetPasswordDialogFragment opens. The confirm link opens that same reset dialog directly,
 * without a request. One non-cancelable progress dialog covers each request.
 */
package ir.velvotia.tv3.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;

public class ForgetPassword extends DialogFragment implements View.OnClickListener {


    /**
     * Taken in onCreateView and used by the click handler, the validation and the network
     * callbacks.
     */
    Context context;
    EditText etUserMailMobile;
    TextView tvSendForgetPass;
    TextView tvSendForgetPassConfirm;
    ProgressDialog prgDialog;

    public ForgetPassword() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        getDialog().getWindow().setTitle(getResources().getString(R.string.forgot_pass));
        View v = inflater.inflate(
                R.layout.fragment_dialog_forget_pass, null);
        initForm(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initForm(View v) {

        etUserMailMobile = (EditText) v.findViewById(R.id.etUserMailMobile);
        tvSendForgetPass = (TextView) v.findViewById(R.id.tvSendForgetPass);
        etUserMailMobile.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvSendForgetPass.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvSendForgetPass.setOnClickListener(this);

        tvSendForgetPassConfirm = (TextView) v.findViewById(R.id.tvSendForgetPassConfirm);
        tvSendForgetPassConfirm.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvSendForgetPassConfirm.setOnClickListener(this);

        // The stored flag is a nullable Boolean, so null is tested before unboxing; null and false
        // both give the first-time layout.
        if (AppValuesManager.getHasConfirmForgetPass(context)!=null&&
                AppValuesManager.getHasConfirmForgetPass(context)) {
            tvSendForgetPassConfirm.setVisibility(View.VISIBLE);
            tvSendForgetPass.setText(getString(R.string.send_forget_request_again));

        } else {
            tvSendForgetPassConfirm.setVisibility(View.GONE);
            tvSendForgetPass.setText(getString(R.string.send_forget_request));
            etUserMailMobile.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(null, 0);

        // Both action texts share this listener, so the view id picks the branch.
        switch (v.getId()) {
            case R.id.tvSendForgetPass:
                // sendForgetPassRequest validates again on its own, so it does not depend on this
                // check having run.
                if (checkFillData()) {
                    if (Utils.isConnected(context)) {

                        sendForgetPassRequest();
                    } else
                        Utils.showNoInternetConnectionDialogOfflineMsg(context, false, getString(R.string.cancel));
                }

                break;
            case R.id.tvSendForgetPassConfirm:

                ResetPasswordDialogFragment dPass = new ResetPasswordDialogFragment();
                dPass.show(getActivity().getSupportFragmentManager(), "reset_pass");

                break;
        }
    }

    private boolean checkFillData() {
        boolean isFill = true;

        etUserMailMobile.setError(null);

        // Returns early on an empty field, so the format error below cannot replace the fill-in
        // message.
        if ((etUserMailMobile.getText().toString().trim().equalsIgnoreCase(""))
                || (etUserMailMobile.getText().toString().trim().length() == 0)) {
            etUserMailMobile.setError(getResources().getString(R.string.error_fill_mobile));
            isFill = false;
            return isFill;
        }

        // Mobile numbers must have 11 digits and start with "09"
        if (etUserMailMobile.getText().toString().trim().length() != 11
                || !etUserMailMobile.getText().toString().trim().startsWith("09")) {

            // Example: "0912345678" has 10 characters and fails; "08123456789" has 11 but fails
            // the prefix; "09123456789" passes.
            etUserMailMobile.setError(getResources().getString(R.string.error_correct_email_mobile));
            etUserMailMobile.requestFocus();
            isFill = false;
        }



        return isFill;
    }

    private void initialProgressDialog() {

        // Created on first use and reused afterwards; setCancelable(false) keeps it up until a
        // callback dismisses it.
        if (prgDialog == null) {
            prgDialog = new ProgressDialog(context);
            prgDialog.setCustomTitle(null);
            prgDialog.setMessage(getString(R.string.connecting_server));
            prgDialog.setCancelable(false);

        }

        prgDialog.show();
    }

    private void sendForgetPassRequest() {

        if (checkFillData()) {
            initialProgressDialog();

            UserInfo userInfo = new UserInfo();

            // Sends the trimmed text, the same value that passed checkFillData.
            userInfo.ForgetPasswordUser(context, etUserMailMobile.getText().toString().trim(), new UserInfo.UserListener() {
                @Override
                public void onError(String message) {
                    prgDialog.dismiss();
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onDone() {

                    // Showing the confirm link lets the user reopen the reset dialog later without
                    // sending another request.
                    tvSendForgetPassConfirm.setVisibility(View.VISIBLE);
                    prgDialog.dismiss();

                    ResetPasswordDialogFragment dPass = new ResetPasswordDialogFragment();
                    // Shown through the activity's fragment manager under the tag "reset_pass",
                    // alongside this dialog, which stays open.
                    dPass.show(getActivity().getSupportFragmentManager(), "reset_pass");
                }
            });
        }
    }
}
