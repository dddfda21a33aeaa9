/*
 * Builds a sign-up screen with two modes picked from the stored confirm-login flag. Entry mode
 * shows the username, mobile and password fields. Confirm mode hides them and offers code
 * confirmation and a resend of the verification code. The tvRegister label doubles as the mode
 * switch: while it reads the register string a click validates and submits, otherwise it returns
 * to entry mode. Registration and resend go through UserInfo with listeners whose callbacks
 * dismiss the shared progress dialog and show a toast, and a successful registration opens
 * RegisterConfirmDialogFragment.
 */
package ir.velvotia.tv3.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends Fragment {

	/**
	 * These fields are assigned in onCreateView and initFrom, and every listener and helper below
	 * reads them, so none of them may run before the view is created.
	 */
	Context context;
	TextView tvRegister, tvInfo, tvRegisterConfirm;
	View v;
	ActionBarActivity act;
	EditText etMailMobile, etUser, etPass;
	TextView  tvRules, tvGetVerifyAgain;
	ProgressDialog prgDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		context = getActivity();
		act = (ActionBarActivity) getActivity();
		v = inflater.inflate(R.layout.fragment_register, null);
		initFrom(v);
		return v;
	}

	// init views, fonts and click listeners
	private void initFrom(View v) {
		tvRegister = (TextView) v.findViewById(R.id.tvRegister);
		tvInfo = (TextView) v.findViewById(R.id.tvInfo);
		tvRegisterConfirm = (TextView) v.findViewById(R.id.tvRegisterConfirm);
		etMailMobile = (EditText) v.findViewById(R.id.etMailMobile);
		etUser = (EditText) v.findViewById(R.id.etUser);
		etPass = (EditText) v.findViewById(R.id.etPass);
		// Each text view and field gets the same typeface from the FontFace instance for this
		// context.
		tvRegister.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvRegisterConfirm.setTypeface(FontFace.getInstance(context).getYEKAN());
		etMailMobile.setTypeface(FontFace.getInstance(context).getYEKAN());
		etUser.setTypeface(FontFace.getInstance(context).getYEKAN());
		etPass.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvRules = (TextView) v.findViewById(R.id.tvRules);
		tvGetVerifyAgain = (TextView) v.findViewById(R.id.tvGetVerifyAgain);
		tvGetVerifyAgain.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvGetVerifyAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				getVerifyAgain();
			}
		});
		tvRules.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvRules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog d = new Dialog(context);
				d.setTitle(R.string.license_title);
				d.setContentView(R.layout.dialog_license);
				TextView tvText = (TextView) d.findViewById(R.id.tvText);
				tvText.setTypeface(FontFace.getInstance(context).getYEKAN());
				d.show();
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// The label text is the mode marker: in confirm mode it reads the back string, so
				// a click restores entry mode instead of registering.
				if (tvRegister
						.getText()
						.toString()
						.equalsIgnoreCase(getString(R.string.register))) {
					if (Utils.isConnected(context))
						register();
					else
						Utils.showNoInternetConnectionDialogOfflineMsg(context,false,getString(R.string.cancel));
				} else {
					tvRegister.setText(R.string.register);
					etMailMobile.setVisibility(View.VISIBLE);
					etPass.setVisibility(View.VISIBLE);
					etUser.setVisibility(View.VISIBLE);
					tvGetVerifyAgain.setVisibility(View.GONE);
					tvRegisterConfirm.setVisibility(View.GONE);
				}
			}
		});
		tvRegisterConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				registerConfirm();
			}
		});
		// The stored flag is checked for null before it is unboxed, so an unset flag falls through
		// to entry mode.
		if (AppValuesManager.getHasConfirmLogin(context) != null && AppValuesManager.getHasConfirmLogin(context)) {
			tvRegisterConfirm.setVisibility(View.VISIBLE);
			tvGetVerifyAgain.setVisibility(View.VISIBLE);
			tvRegister.setText(R.string.back);
			etMailMobile.setVisibility(View.GONE);
			etPass.setVisibility(View.GONE);
			etUser.setVisibility(View.GONE);
		}else{
			tvRegisterConfirm.setVisibility(View.GONE);
			tvGetVerifyAgain.setVisibility(View.GONE);
			tvRegister.setText(R.string.register);
			etMailMobile.setVisibility(View.VISIBLE);
			etPass.setVisibility(View.VISIBLE);
			etUser.setVisibility(View.VISIBLE);
		}
	}
	
	
	// hide keyboard
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(null, 0);
	}
	
	// get verify
		private void getVerifyAgain() {
			String username, password;
			// Stored credentials win only when both are non-null and non-empty. For example, a
			// stored username with an empty stored password makes both values come from the typed
			// fields.
			if (AppValuesManager.getUsername(context) != null
					&& AppValuesManager.getUserPass(context) != null
					&& !AppValuesManager.getUsername(context).equals("")
					&& !AppValuesManager.getUserPass(context).equals("")) {
				username = AppValuesManager.getUsername(context);
				password = AppValuesManager.getUserPass(context);
			} else {
				username = etUser.getText().toString().trim();
				password = etPass.getText().toString().trim();
			}
			// Username is tested first, so when both are empty only the username field gets an
			// error.
			if (username != null && !username.equalsIgnoreCase("") && username.length() != 0) {
				if (password != null && !password.equalsIgnoreCase("") && password.length() != 0) {
					// The progress dialog is shown before the request, and both listener callbacks
					// dismiss it.
					initialProgressDialog();
					UserInfo user = new UserInfo();
					user.NewVerifyRegisterUser(context, username, password,
							new UserInfo.UserListener() {
								@Override
								public void onError(String error) {
									prgDialog.dismiss();
									Toast.makeText(context, error,
											Toast.LENGTH_LONG).show();
									// Only this exact error message reveals the fields and retries
									// at once. The stored credentials are gone then and the typed
									// password is cleared, so the retry asks for the password.
									if (error
											.equalsIgnoreCase(getString(R.string.error_wrong_user_password))) {
										etUser.setVisibility(View.VISIBLE);
										etPass.setVisibility(View.VISIBLE);
										etPass.setText("");
										getVerifyAgain();
									}
								}
								@Override
								public void onDone() {
									Toast.makeText(context,
											getString(R.string.send_code_done),
											Toast.LENGTH_LONG).show();
									prgDialog.dismiss();
								}
							});
				} else {
					etPass.setError(getResources().getString(
							R.string.error_fill_password));
					etPass.requestFocus();
					// The fields are hidden in confirm mode, so they are shown again for the error
					// to be visible.
					etUser.setVisibility(View.VISIBLE);
					etPass.setVisibility(View.VISIBLE);
				}
			} else {
				etUser.setError(getResources().getString(
						R.string.error_fill_username));
				etUser.requestFocus();
				etUser.setVisibility(View.VISIBLE);
				etPass.setVisibility(View.VISIBLE);
			}
		}
	
	// show register confirm dialog
		protected void registerConfirm() {
			RegisterConfirmDialogFragment regVerify = new RegisterConfirmDialogFragment();
			regVerify.show(act.getSupportFragmentManager(), "verify");
		}
		
	// init progress
		private void initialProgressDialog() {
			// The dialog is built once and later calls only show it again. Since it cannot be
			// cancelled, it stays up until a listener callback dismisses it.
			if (prgDialog == null) {
				prgDialog = new ProgressDialog(context);
				prgDialog.setCustomTitle(null);
				prgDialog.setMessage(getString(R.string.connecting_server));
				prgDialog.setCancelable(false);
			}
			prgDialog.show();
		}
		
	// do registeration
		private void register() {
			// The request is sent only when isFillData passes, and that check has already marked
			// every bad field.
			if (isFillData()) {
				initialProgressDialog();
				UserInfo user = new UserInfo();
				// The raw field text is sent here, while isFillData validated trimmed copies.
				user.RegisterUser(context, etUser.getText().toString(), etMailMobile
						.getText().toString(), etPass.getText().toString(),
						new UserInfo.UserListener() {

							@Override
							public void onError(String error) {
								// After a failed registration the screen switches to confirm mode
								// when the stored flag is set.
								if(AppValuesManager.getHasConfirmLogin(context)){
									tvRegisterConfirm.setVisibility(View.VISIBLE);
									tvGetVerifyAgain.setVisibility(View.VISIBLE);
									tvRegister.setText(R.string.back);
									etMailMobile.setVisibility(View.GONE);
									etPass.setVisibility(View.GONE);
									etUser.setVisibility(View.GONE);
								}
								prgDialog.dismiss();
								Toast.makeText(context, error, Toast.LENGTH_LONG)
										.show();
							}

							@Override
							public void onDone() {
								Toast.makeText(context, R.string.registeration_done,
										Toast.LENGTH_LONG).show();
								prgDialog.dismiss();
								// The confirm controls are revealed but the entry fields stay
								// visible and the label is unchanged, so the screen is left in a
								// mixed state.
								tvRegisterConfirm.setVisibility(View.VISIBLE);
								tvGetVerifyAgain.setVisibility(View.VISIBLE);
								RegisterConfirmDialogFragment dPass = new RegisterConfirmDialogFragment();
								dPass.show(act.getSupportFragmentManager(),
										"confirm_register");
							}
						});
			}
		}
		
	// check entered data
		private boolean isFillData() {
			// isFill starts true and each failed check clears it. Every check runs, so each bad
			// field gets its own error, and focus ends on the last failing field checked (mobile,
			// then password, then username).
			boolean isFill = true;
			// The username needs 2 to 25 characters from lowercase letters, digits, dot,
			// underscore and hyphen. For example, "ali.r" passes, "Ali" fails on the capital
			// letter and "a" fails on length.
			String USERNAME_PATTERN = "^[a-z0-9._-]{2,25}$";
			Pattern pattern;
			Matcher matcher;
			etUser.setError(null);
			etPass.setError(null);
			etMailMobile.setError(null);
			String user = etUser.getText().toString().trim();
			String pass = etPass.getText().toString().trim();
			String mobile = etMailMobile.getText().toString().trim();
			if (user.equalsIgnoreCase("") || user.length() == 0) {
				etUser.setError(getResources().getString(
						R.string.error_fill_username));
				etUser.requestFocus();
				isFill = false;
			} else {
				pattern = Pattern.compile(USERNAME_PATTERN);
				matcher = pattern.matcher(user);
				if (!matcher.matches()) {
					etUser.setError(getResources().getString(
							R.string.error_correct_username));
					etUser.requestFocus();
					isFill = false;
				}
			}
			if (pass.equalsIgnoreCase("") || pass.length() == 0) {
				etPass.setError(getResources().getString(
						R.string.error_fill_password));
				etPass.requestFocus();
				isFill = false;
			}
			if (mobile.equalsIgnoreCase("") || mobile.length() == 0) {
				etMailMobile.setError(getResources().getString(
						R.string.error_fill_mobile));
				etMailMobile.requestFocus();
				isFill = false;
			} else if (!(mobile.length() == 11 && mobile.startsWith("09"))) {
				etMailMobile.setError(getResources().getString(
						R.string.error_correct_email_mobile));
				etMailMobile.requestFocus();
				isFill = false;
			}
			return isFill;
		}
}
