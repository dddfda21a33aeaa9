/*
 * Shows and edits the signed-in user's profile. initForm binds the views, applies the YEKAN
 * typeface, fills the gender spinner and then calls loadData. When the launching intent has
 * from_login set, the profile is fetched through UserInfo and the fields are filled once it
 * arrives, followed by a separate avatar request; otherwise the fields are filled straight from
 * the values held by AppValuesManager. Save checks the email and sends the edited fields through
 * UpdateProfileUser, and logout goes through LogOutUser to LoginRegisterActivity. One prgDialog is
 * built lazily and reused by both the fetch and the save paths.
 */
package ir.velvotia.tv3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.karinautils.app.ParentActionBarActivity;
import ir.velvotia.karinautils.font.FontCorrector;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.font.FontNames;
import ir.velvotia.karinautils.image.ImageDownloader;
import ir.velvotia.karinautils.image.TransformationType;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.fragment.ChangePassword;
import ir.velvotia.tv3.network.UserInfo;
import ir.velvotia.tv3.util.AppValuesManager;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends ParentActionBarActivity implements View.OnClickListener {

    /**
     * Holds this activity; some calls use ctx and others the inherited context.
     */
    Context ctx = this;
    TextView btChangePass;
    TextView tvSave, tvLogout;
    Spinner spGender;
    EditText etFname, etLname, etBio, etAge, etEmail, etMobile;

    ImageView imgAvatar;

    /**
     * Created only by initialProgressDialog, which runs before every request whose callbacks
     * dismiss it, so those dismiss calls find it set.
     */
    ProgressDialog prgDialog;
    ProgressBar prg;

    @Override
    protected void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(R.drawable.home);
        // The title is the fifth entry (index 4) of drawerItems, passed through FontCorrector for
        // the YEKAN font.
        actionBar.setTitle(FontCorrector.corrector(context, getResources().getStringArray(R.array.drawerItems)[4], FontNames.YEKAN));

        etFname = (EditText) findViewById(R.id.etFname);
        etLname = (EditText) findViewById(R.id.etLname);
        etBio = (EditText) findViewById(R.id.etBio);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMobile = (EditText) findViewById(R.id.etMobile);
        // Mobile is shown but cannot take focus for editing, and savingData never sends it.
        etMobile.setFocusable(false);
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvLogout = (TextView) findViewById(R.id.tvLogout);
        tvSave.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(this);

        prg = (ProgressBar) findViewById(R.id.prg);

        btChangePass = (TextView) findViewById(R.id.btChangePass);
        btChangePass.setTypeface(FontFace.getInstance(ctx).getYEKAN());
        btChangePass.setOnClickListener(this);

        etFname.setTypeface(FontFace.getInstance(context).getYEKAN());
        etLname.setTypeface(FontFace.getInstance(context).getYEKAN());
        etBio.setTypeface(FontFace.getInstance(context).getYEKAN());
        etEmail.setTypeface(FontFace.getInstance(context).getYEKAN());
        etMobile.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvSave.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvLogout.setTypeface(FontFace.getInstance(context).getYEKAN());

        etAge = (EditText) findViewById(R.id.etAge);
        // fillSex must run before loadData because fillData calls spGender.setSelection, and
        // spGender is assigned only inside fillSex.
        fillSex();
        loadData();
    }

    private void fillSex() {
        spGender = (Spinner) findViewById(R.id.spGender);
        // Item order matters: index 0 is male and index 1 is female, the same mapping fillData and
        // savingData rely on.
        List<String> sex = new ArrayList<>();
        sex.add(getResources().getString(R.string.sex_male));
        sex.add(getResources().getString(R.string.sex_female));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sex) {
            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setPrompt(getResources().getString(R.string.spinner_title));
        spGender.setAdapter(dataAdapter);
    }

    private void loadData() {
        // A missing extra, or any exception while reading it, leaves false, so the locally stored
        // profile is shown.
        boolean from_login = false;
        try {
            from_login = getIntent().getBooleanExtra("from_login", false);
        } catch (Exception e) {
        }
        // coming from login, the profile is fetched from the server first
        if (from_login) {
            // If from_login is set but there is no connection, only a toast appears and the fields
            // stay empty.
            if (Utils.isConnected(context)) {
                initialProgressDialog();
                new UserInfo().GetProfileUser(context, AppValuesManager.getUsername(context), AppValuesManager.getUserPass(context), new UserInfo.UserListener() {
                    @Override
                    public void onDone() {
                        // The fields are filled first, then the avatar request starts; the dialog
                        // is dismissed without waiting for the avatar.
                        fillData();
                        getAvatar();
                        prgDialog.dismiss();

                    }

                    @Override
                    public void onError(String code) {
                        // On failure the error code is shown and the fields are left unfilled.
                        Toast.makeText(context, code, Toast.LENGTH_LONG).show();
                        prgDialog.dismiss();
                    }
                });
            } else {
                Toast.makeText(context, R.string.no_connection, Toast.LENGTH_LONG).show();
            }
        } else {
            fillData();
        }
    }

    private void getAvatar() {
        new UserInfo().getAvatar(context, AppValuesManager.getUsername(context), new UserInfo.UserListener() {
            @Override
            public void onDone() {
                // The avatar is loaded only when the stored value is neither null nor an empty
                // string.
                if(AppValuesManager.getUserAvatar(context)!=null && !AppValuesManager.getUserAvatar(context).equalsIgnoreCase(""))
                ImageDownloader.loadWithTransformation(context, AppValuesManager.getUserAvatar(context), imgAvatar, prg, TransformationType.FULLY_CIRCLED_IMAGE);
            }

            @Override
            public void onError(String code) {
                Toast.makeText(context, code, Toast.LENGTH_LONG).show();
                prg.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes back to the front, for example after AvatarChanger
        // started by setAvatar, so a newly chosen avatar appears without a reload.
        showNewAvatar();
    }

    private void showNewAvatar() {
        // Unlike getAvatar, this checks only for null before loading.
        if (AppValuesManager.getUserAvatar(context) != null)
            ImageDownloader.loadWithTransformation(context, AppValuesManager.getUserAvatar(context), imgAvatar, prg, TransformationType.FULLY_CIRCLED_IMAGE);
    }

    private boolean isFillData() {
        boolean isFill = true;
        // Clears any earlier error so that a corrected value no longer shows the old message.
        etEmail.setError(null);
        String user = etEmail.getText().toString().trim();
        // An empty or all-whitespace entry becomes "" after trim, gets the fill-email error and
        // takes focus.
        if (user.equalsIgnoreCase("") || user.length() == 0) {
            etEmail.setError(getResources().getString(R.string.error_fill_email));
            etEmail.requestFocus();
            isFill = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(user).matches()) {
            etEmail.requestFocus();
            isFill = false;
        }
        return isFill;
    }

    private void initialProgressDialog() {
        // The dialog is built once and made non-cancelable so it cannot be dismissed while a
        // request runs; show is called on every use.
        if (prgDialog == null) {
            prgDialog = new ProgressDialog(context);
            prgDialog.setCustomTitle(null);
            prgDialog.setMessage(getString(R.string.connecting_server));
            prgDialog.setCancelable(false);
        }
        prgDialog.show();
    }

    private void fillData() {
        etFname.setText(AppValuesManager.getUserFname(ctx));
        etLname.setText(AppValuesManager.getUserLname(ctx));
        etBio.setText(AppValuesManager.getUserBio(ctx));
        etEmail.setText(AppValuesManager.getUserEmail(ctx));
        etMobile.setText(AppValuesManager.getUserMobile(ctx));
        etAge.setText(AppValuesManager.getUserAge(ctx));
        String gndr = AppValuesManager.getUserGender(ctx);
        // The comparison ignores case. Any other value, such as "male", keeps the spinner at its
        // default index 0.
        if (gndr.equalsIgnoreCase("female"))
            spGender.setSelection(1);
        // The stored avatar is shown each time the fields are filled.
        if (AppValuesManager.getUserAvatar(context) != null)
            ImageDownloader.loadWithTransformation(context, AppValuesManager.getUserAvatar(context), imgAvatar, prg, TransformationType.FULLY_CIRCLED_IMAGE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAvatar:
                setAvatar();
                break;
            case R.id.tvSave:
                // Hides the soft keyboard before the connection check and validation.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Connectivity is checked first, so when offline the no-connection dialog appears
                // and the email is not validated.
                if (Utils.isConnected(ctx)) {
                    if (isFillData())
                        savingData();
                } else {
                    Utils.showNoInternetConnectionDialogOfflineMsg(ctx, false, getString(R.string.cancel));
                }
                break;
            case R.id.btChangePass:
                ChangePassword dPass = new ChangePassword();
                // Shows the password dialog as a fragment under the tag "change_password".
                dPass.show(getSupportFragmentManager(), "change_password");
                break;
            case R.id.tvLogout:
                // Disabled so that repeated taps do not send more logout requests while one is
                // pending; it is enabled again on error or after the switch.
                tvLogout.setEnabled(false);
                new UserInfo().LogOutUser(context, new UserInfo.UserListener() {
                    @Override
                    public void onError(String ermsg) {
                        Toast.makeText(context, ermsg, Toast.LENGTH_LONG).show();
                        tvLogout.setEnabled(true);
                    }

                    @Override
                    public void onDone() {
                        // Closes this screen and opens the login/register screen in its place.
                        finish();
                        Intent i = new Intent(ctx, LoginRegisterActivity.class);
                        ctx.startActivity(i);
                        tvLogout.setEnabled(true);
                    }
                });
                break;
        }
    }


    private void setAvatar() {
        Intent i = new Intent(context, AvatarChanger.class);
        startActivity(i);
    }


    private void savingData() {
        initialProgressDialog();
        String fname = etFname.getText().toString().trim();
        String lname = etLname.getText().toString().trim();
        String bio = etBio.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String age = etAge.getText().toString().trim();
        String gender = "male";
        // Position 0 maps to male and 1 to female; any other position, such as -1 when nothing is
        // selected, keeps the default "male".
        switch (spGender.getSelectedItemPosition()) {
            case 0:
                gender = "male";
                break;
            case 1:
                gender = "female";
                break;
        }
        // Sends the stored username and password along with the edited fields; the mobile number
        // is not part of the update.
        new UserInfo().UpdateProfileUser(ctx, AppValuesManager.getUsername(ctx), AppValuesManager.getUserPass(ctx), fname, lname, bio, email, gender, age, new UserInfo.UserListener() {
            @Override
            public void onError(String ermsg) {
                prgDialog.dismiss();
                Toast.makeText(context, ermsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDone() {
                prgDialog.dismiss();
                Toast.makeText(context, R.string.updating_done, Toast.LENGTH_LONG).show();
                // The screen closes only on success; on error it stays open with the entered
                // values so the user can retry.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
