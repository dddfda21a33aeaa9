/*
 * Dialog that asks for a confirmation code and sends it with the user's credentials through
 * UserInfo.VerifyLoginUser. Credentials stored in AppValuesManager are used when both username and
 * password exist; otherwise the typed fields are used. A click hides the keyboard, validates the
 * form and checks connectivity before sending. While the request runs a non-cancelable progress
 * dialog is shown. On success the host activity is finished and ProfileActivity opens with
 * "from_login" set to true; on error the server response is shown as a toast.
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
import ir.velvotia.tv3.util.AppValuesManager;

public class RegisterConfirmDialogFragment extends DialogFragment implements
		View.OnClickListener {

	EditText etUser, etPass, etCodeConfirm;
	TextView tvSendConfirmRegister;
	Context context;
	ProgressDialog prgDialog;

	/**
	 * Creates the progress dialog once and reuses it on later requests; it cannot be cancelled, so
	 * only the listener callbacks dismiss it.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		context = getActivity();

		getDialog().getWindow().setTitle(
				getResources().getString(R.string.register_confirm));
		View v = inflater.inflate(R.layout.fragment_dialog_register_confirm,
				null);
		initForm(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the dialog resumes, its window is set to full width and content height.
		Window window = getDialog().getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initForm(View v) {
		etUser = (EditText) v.findViewById(R.id.etUser);
		etPass = (EditText) v.findViewById(R.id.etPass);
		etCodeConfirm = (EditText) v.findViewById(R.id.etConfirmCode);
		tvSendConfirmRegister = (TextView) v
				.findViewById(R.id.tvSendConfirmRegister);
		etUser.setTypeface(FontFace.getInstance(context).getYEKAN());
		etPass.setTypeface(FontFace.getInstance(context).getYEKAN());
		etCodeConfirm.setTypeface(FontFace.getInstance(context).getYEKAN());
		// Both stored values must be non-null to prefill the fields; if either is missing the
		// fields are made visible for typing.
		if (AppValuesManager.getUsername(context) != null
				&& AppValuesManager.getUserPass(context) != null) {
			etUser.setText(AppValuesManager.getUsername(context));
			etPass.setText(AppValuesManager.getUserPass(context));
		} else {
			etUser.setVisibility(View.VISIBLE);
			etPass.setVisibility(View.VISIBLE);
		}
		tvSendConfirmRegister.setTypeface(FontFace.getInstance(context)
				.getYEKAN());
		tvSendConfirmRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the clicked view's window token before validating.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (checkFillData()) {
			if (Utils.isConnected(context)) {
				sendResetRequest();
			} else {
				Utils.showNoInternetConnectionDialogOfflineMsg(context, false,
						getString(R.string.cancel));
			}

		}
	}

	/**
	 * Shows the progress dialog first, then picks credentials: stored values win over typed text,
	 * and typed values and the code are trimmed.
	 */
	private void sendResetRequest() {
		initialProgressDialog();
		String username;
		String password;
		if (AppValuesManager.getUsername(context) != null
				&& AppValuesManager.getUserPass(context) != null) {
			username = AppValuesManager.getUsername(context);
			password = AppValuesManager.getUserPass(context);
		} else {
			username = etUser.getText().toString().trim();
			password = etPass.getText().toString().trim();
		}
		new UserInfo().VerifyLoginUser(context, username, password,
				etCodeConfirm.getText().toString().trim(), new UserInfo.UserListener() {

					@Override
					public void onError(String response) {
						prgDialog.dismiss();
						Toast.makeText(context, response, Toast.LENGTH_LONG)
								.show();

					}

					@Override
					public void onDone() {
						// The progress dialog is closed first, then the host activity is finished,
						// ProfileActivity is started and this dialog is dismissed.
						prgDialog.dismiss();
						getActivity().finish();
						Intent i = new Intent(context, ProfileActivity.class);
						i.putExtra("from_login", true);
						startActivity(i);
						dismiss();

					}
				});

	}

	/**
	 * The code is always required. The username is required only when stored credentials are
	 * incomplete, and the password is never checked. For example, a stored username with no stored
	 * password plus an empty username field sets an error on etUser. It returns false if any check
	 * fails.
	 */
	private boolean checkFillData() {
		boolean isFill = true;
		etCodeConfirm.setError(null);
		if (etCodeConfirm.getText().toString().trim() == ""
				|| etCodeConfirm.getText().toString().trim().length() == 0) {
			etCodeConfirm.setError(getResources().getString(
					R.string.error_fill_confirm_register));
			isFill = false;
		}
		if ((AppValuesManager.getUsername(context) == null || AppValuesManager
				.getUserPass(context) == null)
				&& (etUser.getText().toString().trim() == ""
						|| etUser.getText().toString().trim().length() == 0)) {
			etUser.setError(getResources()
					.getString(R.string.error_fill_username));
			isFill = false;
		}
		return isFill;
	}

}
