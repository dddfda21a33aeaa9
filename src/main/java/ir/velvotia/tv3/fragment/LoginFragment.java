/*
 * A login screen with two modes, held in the state of its views. In entry mode the username and
 * password fields show and tvLogin reads as the login string; clicking it validates the fields,
 * checks connectivity and calls UserInfo.LoginUser. If the login fails while the stored
 * confirm-login flag is set, the screen switches to verification mode: tvLogin reads as back, the
 * fields hide, and the links to enter a code or request a new one appear. Clicking back brings the
 * fields back. A successful login finishes the host activity and opens ProfileActivity, and the
 * forgot-password link opens the ForgetPassword dialog.
 */
package ir.velvotia.tv3.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.ProfileActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;

public class LoginFragment extends Fragment {

    EditText etUser;
    EditText etPass;
    TextView tvLogin;
    TextView tvForgotPass;
    TextView tvForgotPassQuestion;
    /**
     * tvVerifyCode and tvGetVerifyAgain show only in verification mode, or when the stored
     * confirm-login flag is set at creation.
     */
    TextView tvVerifyCode;
    TextView tvGetVerifyAgain;
    ProgressDialog prgDialog;
    Context context;
    View v;
    ActionBarActivity act;


    public LoginFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_login, null);
        context = getActivity();
        // The cast requires the host to be an ActionBarActivity; any other activity throws
        // ClassCastException here.
        act = (ActionBarActivity) getActivity();

        initForm(v);
        return v;
    }

    private void initForm(View v) {
        tvLogin = (TextView) v.findViewById(R.id.tvLogin);
        tvForgotPass = (TextView) v.findViewById(R.id.tvForgetPassAction);
        tvForgotPassQuestion = (TextView) v.findViewById(R.id.tvForgotPassQuestion);
        etUser = (EditText) v.findViewById(R.id.etUser);
        etPass = (EditText) v.findViewById(R.id.etPass);

        tvLogin.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvForgotPass.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvForgotPassQuestion.setTypeface(FontFace.getInstance(context).getYEKAN());
        etUser.setTypeface(FontFace.getInstance(context).getYEKAN());
        etPass.setTypeface(FontFace.getInstance(context).getYEKAN());


        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // tvLogin's text is the mode flag: the login string means submit, and anything
                // else (the back text set after a failed login) means return to entry mode.
                if (tvLogin.getText().equals(getString(R.string.login)))
                    login();
                else {
                    tvLogin.setText(getString(R.string.login));
                    etUser.setVisibility(View.VISIBLE);
                    etPass.setVisibility(View.VISIBLE);
                    tvVerifyCode.setVisibility(View.GONE);

                }
            }
        });

        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                forgetPass();
            }
        });

        // Bound after the login listener that uses it, which works because clicks only arrive once
        // initForm has returned.
        tvVerifyCode = (TextView) v.findViewById(R.id.tvVerifyCode);
        tvVerifyCode.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                showVerifyDialog();
            }
        });
        // The stored flag decides whether the verification links show on creation, so a screen
        // opened while confirmation is pending starts with them visible.
        if(AppValuesManager.getHasConfirmLogin(context))
        tvVerifyCode.setVisibility(View.VISIBLE);
        else
        tvVerifyCode.setVisibility(View.GONE);

        tvGetVerifyAgain = (TextView) v.findViewById(R.id.tvGetVerifyAgain);
        tvGetVerifyAgain.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvGetVerifyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                showVerifyAgainDialog();
            }
        });
        if(AppValuesManager.getHasConfirmLogin(context))
            tvGetVerifyAgain.setVisibility(View.VISIBLE);
        else
            tvGetVerifyAgain.setVisibility(View.GONE);
    }

    /**
     * Opens ForgetPassword through the activity's fragment manager under the tag "forget_pass".
     */
    protected void forgetPass() {

        ForgetPassword dPass = new ForgetPassword();
        dPass.show(getActivity().getSupportFragmentManager(), "forget_pass");
    }

    /**
     * Requests a new verification through NewVerifyRegisterUser and needs a non-empty username and
     * password.
     */
    private void showVerifyAgainDialog() {

        String username;
        String password;
        // Prefer the stored credentials, fall back to what the user typed
        if(AppValuesManager.getUsername(context)!=null
                && AppValuesManager.getUserPass(context)!=null
                &&!AppValuesManager.getUsername(context).equalsIgnoreCase("")
                &&!AppValuesManager.getUserPass(context).equalsIgnoreCase("")){
            username = AppValuesManager.getUsername(context);
            password = AppValuesManager.getUserPass(context);
        }else {
            username = etUser.getText().toString().trim();
            password = etPass.getText().toString().trim();
        }


        // The username is checked first, so with both empty only the username error shows. Both
        // fields are made visible because verification mode may have hidden them.
        if (username == null || username.equalsIgnoreCase("") || username.length() == 0) {
            etUser.setError(getResources().getString(R.string.error_fill_username));
            etUser.requestFocus();
            etUser.setVisibility(View.VISIBLE);
            etPass.setVisibility(View.VISIBLE);

        } else if (password == null || password.equalsIgnoreCase("") || password.length() == 0) {
            etPass.setError(getResources().getString(R.string.error_fill_password));
            etPass.requestFocus();
            etUser.setVisibility(View.VISIBLE);
            etPass.setVisibility(View.VISIBLE);

        } else {
            // Example: stored "ali" and "1234" are sent even if the fields are empty; with nothing
            // stored, the trimmed typed values are sent.
            initialProgressDialog();
            UserInfo userInfo = new UserInfo();
            userInfo.NewVerifyRegisterUser(context, username, password, new UserInfo.UserListener() {

                @Override
                public void onDone() {
                    Toast.makeText(context, getString(R.string.send_code_done), Toast.LENGTH_LONG).show();
                    prgDialog.dismiss();

                }

                @Override
                public void onError(String message) {
                    prgDialog.dismiss();
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    // On a wrong-credentials reply the stored credentials are gone and the typed
                    // password is cleared, so this method runs again and asks for the password.
                    if (message.equalsIgnoreCase(getString(R.string.error_wrong_user_password))) {
                        etPass.setText("");
                        showVerifyAgainDialog();
                    }
                }
            });

        }
    }

    private void showVerifyDialog() {

        // Opens RegisterConfirmDialogFragment under the tag "verify".
        RegisterConfirmDialogFragment regVerify = new RegisterConfirmDialogFragment();
        regVerify.show(getActivity().getSupportFragmentManager(), "verify");
    }

    /**
     * Called first by every click listener in initForm.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(null, 0);
    }

    private void login() {

        // Fields are validated first, then connectivity, and only then is the progress dialog
        // shown and the request sent.
        if (isFillData()) {
            if (Utils.isConnected(context)) {

                initialProgressDialog();
                UserInfo userInfo = new UserInfo();

                // The fields are sent as typed, untrimmed, while isFillData checks trimmed values.
                userInfo.LoginUser(context, etUser.getText().toString(), etPass.getText().toString(), new UserInfo.UserListener() {
                    @Override
                    public void onError(String message) {

                        // The flag is read when the error arrives, so its value after this request
                        // decides whether verification mode is entered; the toast shows either
                        // way.
                        if(AppValuesManager.getHasConfirmLogin(context)) {
                            tvLogin.setText(getString(R.string.back));
                            tvVerifyCode.setVisibility(View.VISIBLE);
                            tvGetVerifyAgain.setVisibility(View.VISIBLE);
                            etPass.setVisibility(View.GONE);
                            etUser.setVisibility(View.GONE);
                        }

                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                        prgDialog.dismiss();
                    }

                    @Override
                    public void onDone() {
                        prgDialog.dismiss();
                        // The host activity is finished first so that back from the profile does
                        // not return here; the extra marks the launch as coming from login.
                        getActivity().finish();
                        Intent i = new Intent(context, ProfileActivity.class);
                        i.putExtra("from_login", true);
                        startActivity(i);

                    }
                });

            } else
                Utils.showNoInternetConnectionDialogOfflineMsg(context, false, getString(R.string.cancel));

        }


    }


    /**
     * Created on first use and reused; it cannot be cancelled, and each callback dismisses it,
     * including the retry path in showVerifyAgainDialog that shows it again.
     */
    private void initialProgressDialog() {

        if (prgDialog == null) {
            prgDialog = new ProgressDialog(context);
            prgDialog.setCustomTitle(null);
            prgDialog.setMessage(getString(R.string.connecting_server));
            prgDialog.setCancelable(false);

        }

        prgDialog.show();
    }

    /**
     * Both fields are checked so both errors can show together; when both are blank, focus ends on
     * the password field because its requestFocus runs last.
     */
    private boolean isFillData() {
        boolean isFill = true;
        etUser.setError(null);
        etPass.setError(null);
        String user, pass;
        user = etUser.getText().toString().trim();
        pass = etPass.getText().toString().trim();
        if (user.equalsIgnoreCase("") || user.length() == 0) {
            etUser.setError(getResources().getString(R.string.error_fill_username));
            etUser.requestFocus();
            isFill = false;
        }
        if (pass.equalsIgnoreCase("") || pass.length() == 0) {
            etPass.setError(getResources().getString(R.string.error_fill_password));
            etPass.requestFocus();
            isFill = false;
        }
        return isFill;
    }
}
