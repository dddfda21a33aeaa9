/*
 * A dialog that lets the signed-in user change their password. onCreateView takes the activity as
 * context, sets the dialog title and binds the form. The button's click runs its checks in order:
 * the new passwords match, the fields are filled, the device is connected. Only when all pass does
 * sendChangePassRequest send the stored username and the trimmed current and new passwords through
 * UserInfo. The shared progress dialog is shown before the request and dismissed in both
 * callbacks; success also closes this dialog, while an error leaves it open for another try.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;

public class ChangePassword extends DialogFragment implements View.OnClickListener {


    /**
     * Set in onCreateView and used by the click handler and the server callbacks, so those depend
     * on the view having been created first.
     */
    Context context;
    EditText etUser;
    EditText etCurrentPass;
    EditText etNewPass;
    EditText etConfirmNewPass;
    Button btChange;
    ProgressDialog prgDialog;

    public ChangePassword() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        getDialog().getWindow().setTitle(getResources().getString(R.string.change_password));
        View v = inflater.inflate(
                R.layout.fragment_change_password, null);
        initForm(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The dialog window exists by onResume, so its size is set here: full width, with the
        // height wrapping the form.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private void initForm(View v) {

        etCurrentPass = (EditText) v.findViewById(R.id.etCurrentPass);
        etNewPass = (EditText) v.findViewById(R.id.etNewPassword);
        etConfirmNewPass = (EditText) v.findViewById(R.id.etConfirmNewPassword);
        btChange = (Button) v.findViewById(R.id.btChange);
        btChange.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(null, 0);

        // The two new passwords are compared trimmed. This check runs before the empty-field check.
        if (etNewPass.getText().toString().trim().equals(etConfirmNewPass.getText().toString().trim())) {
            // Example: new "abc " and confirm "abc" match after trimming. Two blank fields also
            // match here and are then rejected by checkFillData.
            if (checkFillData()) {
                if (Utils.isConnected(context)) {
                    sendChangePassRequest();
                } else
                    Utils.showNoInternetConnectionDialogOfflineMsg(context, false, getString(R.string.cancel));
            }
        } else
            Toast.makeText(context, getResources().getString(R.string.error_confirm_pass), Toast.LENGTH_LONG).show();
    }

    private boolean checkFillData() {
        // Every field is checked without stopping early, so all blank fields show their error at
        // once. A field holding only spaces trims to length 0 and is flagged.
        boolean isFill = true;

        etConfirmNewPass.setError(null);
        etCurrentPass.setError(null);
        etNewPass.setError(null);
        etConfirmNewPass.setError(null);


        if (etCurrentPass.getText().toString().trim() == ""
                || etCurrentPass.getText().toString().trim().length() == 0) {
            etCurrentPass.setError(getResources().getString(R.string.error_fill_password));
            etCurrentPass.setFocusable(true);
            isFill = false;

        }

        if (etNewPass.getText().toString().trim() == ""
                || etNewPass.getText().toString().trim().length() == 0) {
            etNewPass.setError(getResources().getString(R.string.error_fill_new_pass));
            etNewPass.setFocusable(true);
            isFill = false;

        }

        if (etConfirmNewPass.getText().toString().trim() == ""
                || etConfirmNewPass.getText().toString().trim().length() == 0) {
            etConfirmNewPass.setError(getResources().getString(R.string.error_fill_confirm_new_pass));
            etConfirmNewPass.setFocusable(true);
            isFill = false;
        }

        return isFill;
    }

    /**
     * The progress dialog is created once and reused by later requests; it cannot be cancelled, so
     * it stays up until a callback dismisses it.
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

    private void sendChangePassRequest() {

        initialProgressDialog();
        // Sent trimmed, the same form that the comparison in onClick used.
        String currentPass = etCurrentPass.getText().toString().trim();
        String newPass = etNewPass.getText().toString().trim();
        UserInfo userInfo = new UserInfo();

        // The username comes from stored app values, not from this form.
        userInfo.ChangePasswordUser(context, AppValuesManager.getUsername(context), currentPass, newPass, new UserInfo.UserListener() {
            @Override
            public void onError(String message) {
                prgDialog.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onDone() {
                prgDialog.dismiss();
                Toast.makeText(context, R.string.chenage_pass_done, Toast.LENGTH_LONG).show();
                // Closes this dialog only after a successful change.
                dismiss();
            }
        });
    }

}
