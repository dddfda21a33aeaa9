/*
 * Shows a dialog for resetting a password from a username, mail or mobile, a confirmation code and
 * a new password. A click on the send button hides the keyboard, checks that all three fields are
 * filled, checks connectivity and then sends the request through UserInfo.VerifyPasswordUser. On
 * success the dialog dismisses itself, finishes the host activity and starts ProfileActivity with
 * from_login set to true. On error it shows the message as a toast and stays open so the user can
 * try again. The progress dialog is created lazily and reused across attempts.
 */
package ir.velvotia.tv3.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import ir.velvotia.tv3.ProfileActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.network.UserInfo;

public class ResetPasswordDialogFragment extends DialogFragment implements View.OnClickListener {
	Context context;
	EditText etUserMailMobile, etNewPassword, etCodeConfirm;
	TextView tvSendResetPass, tvExplain;
	ProgressDialog prgDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		context = getActivity();
		getDialog().getWindow().setTitle(getResources().getString(R.string.forgot_pass));
		View v = inflater.inflate(R.layout.dialog_send_forget_pass_confirm, null);
		initForm(v);
		return v;
	}
	
	// init progress dialog
	private void initialProgressDialog() {
		if (prgDialog == null) {
			prgDialog = new ProgressDialog(context);
			prgDialog.setCustomTitle(null);
			prgDialog.setMessage(getString(R.string.connecting_server));
			prgDialog.setCancelable(false);
		}
		prgDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		// This runs on every resume, when the dialog window already exists, so the dialog spans
		// the full width and its height follows the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// init form
	private void initForm(View rootView) {
		etUserMailMobile = (EditText) rootView.findViewById(R.id.etUserMailMobile);
		etNewPassword = (EditText) rootView.findViewById(R.id.etNewPassword);
		etCodeConfirm = (EditText) rootView.findViewById(R.id.etCodeConfirm);
		tvSendResetPass = (TextView) rootView.findViewById(R.id.tvSendResetPass);
		tvExplain = (TextView) rootView.findViewById(R.id.tvExplain);
		etUserMailMobile.setTypeface(FontFace.getInstance(context).getYEKAN());
		etNewPassword.setTypeface(FontFace.getInstance(context).getYEKAN());
		etCodeConfirm.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvSendResetPass.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvExplain.setTypeface(FontFace.getInstance(context).getYEKAN());
		etUserMailMobile.setVisibility(View.VISIBLE);
		tvSendResetPass.setOnClickListener(this);
	}

	
	// send reset password
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(null, 0);
		if(checkFillData()){
			if(Utils.isConnected(context))
				sendResetRequest();
			else
				Utils.showNoInternetConnectionDialogOfflineMsg(context,false,getString(R.string.cancel));
		}
	}
	
	// send reset request
	private void sendResetRequest() {
		// All three values are trimmed before sending, which matches the trimmed checks in
		// checkFillData.
		String username = etUserMailMobile.getText().toString().trim();
		String pass = etNewPassword.getText().toString().trim();
		// The progress dialog cannot be cancelled, so it blocks input until one of the callbacks
		// dismisses it.
		initialProgressDialog();
		UserInfo user = new UserInfo();
		user.VerifyPasswordUser(context, username, etCodeConfirm.getText()
				.toString().trim(), pass, new UserInfo.UserListener() {
			@Override
			public void onError(String error) {
				prgDialog.dismiss();
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onDone() {
				prgDialog.dismiss();
				Toast.makeText(context, R.string.recovery_pass_done, Toast.LENGTH_LONG).show();
				// The order is: close this dialog, finish the host activity, then open
				// ProfileActivity, so going back from the profile does not return to this screen.
				ResetPasswordDialogFragment.this.dismiss();
				getActivity().finish();
				Intent i=new Intent(context, ProfileActivity.class);
				i.putExtra("from_login", true);
				startActivity(i);
			}
		});
	}
	
	// check fills
	private boolean checkFillData() {
		// All three checks run, so each empty field gets its own error and no field takes focus.
		// For example, if only the code is filled, the new-password and user fields are both
		// flagged.
		boolean isFill = true;
		etCodeConfirm.setError(null);
		etNewPassword.setError(null);
		etUserMailMobile.setError(null);
		// A field holding only spaces trims to length zero and counts as empty here.
		if (etCodeConfirm.getText().toString().trim()== ""
				|| etCodeConfirm.getText().toString().trim().length() == 0) {
			etCodeConfirm
					.setError(getResources().getString(R.string.error_fill_confirm_new_pass));
			isFill = false;
		}
		if (etNewPassword.getText().toString().trim() == ""
				|| etNewPassword.getText().toString().trim().length() == 0) {
			etNewPassword
					.setError(getResources().getString(R.string.error_fill_new_pass));
			isFill = false;
		}
		if (etUserMailMobile.getText().toString().trim()== ""
				|| etUserMailMobile.getText().toString().trim().length() == 0) {
			etUserMailMobile
					.setError(getResources().getString(R.string.error_fill_user_email_mobile));
			isFill = false;
		} 
		return isFill;
	}
}
