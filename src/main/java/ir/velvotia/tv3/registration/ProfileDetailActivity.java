/*
 * Android screen that collects a user's profile details, either to complete a new account or, when
 * the launching intent's isEdit extra is true, to edit an existing one. On creation it chains
 * background tasks: provinces are fetched first, then the current user's details, which prefill
 * the form and, if a province is set, start a fetch of that province's cities. The province, city,
 * gender and birth-year pickers are dialogs that put the chosen display text on a view and the
 * chosen ID or code in that view's tag, and the submit handler reads those tags back. Submitting
 * validates the form and sends it with PUT or PATCH, while choosing a photo runs capture or
 * gallery pick, then cropping, then a separate multipart upload. A failed request shows an
 * indefinite snackbar whose retry starts a fresh task of the same kind.
 */
package ir.velvotia.tv3.registration;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ir.velvotia.tv3.Config;
import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.CityProvinceEntity;
import ir.velvotia.tv3.util.AndroidMultiPartEntity;
import ir.velvotia.tv3.util.CircleTransformation;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.TextUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the form state shared by the click handlers and the inner AsyncTask classes, which all run
 * their callbacks on the main thread and read or write the same lists, adapters and view tags.
 */
public class ProfileDetailActivity extends AppCompatActivity
{

    /**
     * Anchor view for every retry snackbar shown by the background tasks.
     */
    private CoordinatorLayout coordinator;
    /**
     * The province and city adapters start empty and are filled in the same order as the matching
     * entity lists, so a dialog position selects both the shown name and the entity whose ID goes
     * into the view's tag.
     */
    private ArrayAdapter<String> province_adapter, city_adapter, birth_day_adapter;
    private ArrayList<CityProvinceEntity> province_entities, city_entities;
    /**
     * Backing list for birth_day_adapter, built once in onCreate and not changed afterwards.
     */
    private ArrayList<String> birth_day_entities;
    private ImageView avatar;
    /**
     * Decides which fields are shown, whether the password checks run, whether email and password
     * go into the body, and whether saving uses PATCH (true) or PUT (false).
     */
    private boolean isEdit = false;
    /**
     * Absolute path of the last compressed avatar in the cache directory; set by setAvatarPhoto
     * just before EditUserImageTask starts, and read by that task to build the upload.
     */
    private String avatarFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        Global.setupActionBar(this, R.layout.actionbar_profile_detail);

        // Defaults to false, so an intent without the extra opens the create-profile layout.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        // The title and submit label are set whenever an action bar exists, in both modes.
        if (getSupportActionBar() != null) {

            ((TextView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.name)).setText(R.string.edit_profile);

            ((TextView) findViewById(R.id.submit)).setText(R.string.save);
        }

        province_entities = new ArrayList<>();
        province_adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line);
        province_adapter.notifyDataSetChanged();
        province_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        city_entities = new ArrayList<>();
        city_adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line);
        city_adapter.notifyDataSetChanged();
        city_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        birth_day_entities = new ArrayList<>();
        // Fills the year list with 80 entries, counting down from 1380 to 1301; selecting one
        // stores the year string itself as the tag.
        for (int i = 1380; i > 1300; i--)
            birth_day_entities.add(String.valueOf(i));

        birth_day_adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                birth_day_entities);
        birth_day_adapter.notifyDataSetChanged();
        birth_day_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        avatar = (ImageView) findViewById(R.id.avatar);

        findViewById(R.id.province).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Does nothing until ProvinceTask has filled province_entities, so the dialog
                // never opens on an empty list.
                if (province_entities.size() > 0) {
                    AlertDialog.Builder dialogIssue = new android.support.v7.app.AlertDialog.Builder(
                            ProfileDetailActivity.this,
                            android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                    // With setCancelable(false), back presses and outside touches do not close the
                    // dialog; only the cancel button or a selection does. The other picker dialogs
                    // below use the same setting.
                    dialogIssue.setCancelable(false);
                    dialogIssue.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            dialog.dismiss();
                        }
                    });
                    dialogIssue.setAdapter(province_adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            ((TextView) findViewById(R.id.province)).setText(province_entities.get(position).getName());
                            findViewById(R.id.province).setTag(province_entities.get(position).getID());

                            // A new province reloads the city list; CityTask then keeps the
                            // current city tag only if that ID belongs to the new province,
                            // otherwise it selects the first city.
                            new CityTask().execute(province_entities.get(position).getID());
                        }
                    });

                    dialogIssue.show();
                }
            }
        });

        findViewById(R.id.city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens only after a CityTask has loaded cities; the city tag set here is the
                // value sent as cityId on submit.
                if (city_entities.size() > 0) {
                    AlertDialog.Builder dialogIssue = new android.support.v7.app.AlertDialog.Builder(
                            ProfileDetailActivity.this,
                            android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                    dialogIssue.setCancelable(false);
                    dialogIssue.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            dialog.dismiss();
                        }
                    });
                    dialogIssue.setAdapter(city_adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            ((TextView) findViewById(R.id.city)).setText(city_entities.get(position).getName());
                            findViewById(R.id.city).setTag(city_entities.get(position).getID());
                        }
                    });

                    dialogIssue.show();
                }
            }
        });

        findViewById(R.id.gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogIssue = new android.support.v7.app.AlertDialog.Builder(
                        ProfileDetailActivity.this,
                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                dialogIssue.setCancelable(false);
                dialogIssue.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                    }
                });

                // A new two-item adapter is built on each click. Positions 0 and 1 are stored in
                // the tag as 1 and 2, so choosing the second item gives tag 2, the same code
                // UserDetailTask maps back to woman.
                ArrayAdapter<String> gender_adapter = new ArrayAdapter<>(
                        ProfileDetailActivity.this,
                        android.R.layout.simple_dropdown_item_1line);

                gender_adapter.add(getString(R.string.man));
                gender_adapter.add(getString(R.string.woman));

                dialogIssue.setAdapter(gender_adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if (position == 0) {
                            ((TextView) findViewById(R.id.gender)).setText(R.string.man);
                            findViewById(R.id.gender).setTag(position + 1);
                        } else {
                            ((TextView) findViewById(R.id.gender)).setText(R.string.woman);
                            findViewById(R.id.gender).setTag(position + 1);
                        }
                    }
                });

                dialogIssue.show();
            }
        });

        findViewById(R.id.birth_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (birth_day_entities.size() > 0) {
                    AlertDialog.Builder dialogIssue = new android.support.v7.app.AlertDialog.Builder(
                            ProfileDetailActivity.this,
                            android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                    dialogIssue.setCancelable(false);
                    dialogIssue.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            dialog.dismiss();
                        }
                    });
                    // Text and tag both get the year string, so the value sent as birthDay is
                    // exactly what is displayed.
                    dialogIssue.setAdapter(birth_day_adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            ((TextView) findViewById(R.id.birth_day)).setText(birth_day_entities.get(position));
                            findViewById(R.id.birth_day).setTag(birth_day_entities.get(position));
                        }
                    });

                    dialogIssue.show();
                }
            }
        });

        // Shows the stored image path if there is one, otherwise the launcher icon, both cropped
        // to a circle; UserDetailTask may later replace it with the server's imagePath.
        if (!Global.getImagePath().isEmpty()) {
            Global.mPicasso.load(Global.getImagePath()).transform(new CircleTransformation()).fit().into(avatar);
        } else {
            Global.mPicasso.load(R.mipmap.ic_launcher).transform(new CircleTransformation()).fit().into(avatar);
        }

        findViewById(R.id.choose_photo_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CharSequence[] items = {
                        getString(R.string.using_camera),
                        getString(R.string.from_gallery),
                        getString(R.string.cancel)};

                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileDetailActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The branch is chosen by comparing the clicked label with the string
                        // resources rather than by index, so the three labels must stay distinct.
                        if (items[item].equals(getString(R.string.using_camera))) {
                            String[] permission = {
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };

                            boolean hasCameraPermission = ActivityCompat.checkSelfPermission(
                                    getApplicationContext(),
                                    permission[0]) == PackageManager.PERMISSION_GRANTED;

                            boolean hasStoragePermission = ActivityCompat.checkSelfPermission(
                                    getApplicationContext(),
                                    permission[1]) == PackageManager.PERMISSION_GRANTED;

                            // The camera opens only when both permissions are already granted;
                            // otherwise both are requested under REQUEST_CODE_TAKE_IMAGE, and
                            // onRequestPermissionsResult opens the camera once both are granted.
                            if (hasCameraPermission && hasStoragePermission) {
                                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // No output file is given to the capture intent, so the result
                                // comes back as a bitmap in the extras under data, which
                                // onActivityResult writes to a file before cropping.
                                takePhotoIntent.putExtra("return-data", true);
                                startActivityForResult(takePhotoIntent, Config.REQUEST_CODE_TAKE_IMAGE);
                            } else {
                                ActivityCompat.requestPermissions(
                                        ProfileDetailActivity.this,
                                        permission,
                                        Config.REQUEST_CODE_TAKE_IMAGE);
                            }
                        } else if (items[item].equals(getString(R.string.from_gallery))) {
                            // A gallery pick returns a content URI in data.getData(), which
                            // onActivityResult hands straight to the cropper.
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, Config.REQUEST_CODE_PICK_IMAGE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                builder.show();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text fields are read directly and picker values from view tags, with an empty
                // string when a picker was never set. Checks run in order and stop at the first
                // failure: name, email present, email format, then, only when creating, password
                // present, at least 6 characters and equal to its repeat. For example, in edit
                // mode a blank password passes because the three password checks are skipped.
                String name = ((EditText) findViewById(R.id.name)).getText().toString();
                String family = ((EditText) findViewById(R.id.family)).getText().toString();
                String email = ((EditText) findViewById(R.id.email)).getText().toString();
                // Digits are converted before both the format check and sending, so the validated
                // value is the one submitted.
                email = TextUtil.persianNumberToEnglish(email);

                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                String password_repeat = ((EditText) findViewById(R.id.password_repeat)).getText().toString();
                String tell = ((EditText) findViewById(R.id.tell)).getText().toString();
                String gender = findViewById(R.id.gender).getTag() != null ? findViewById(R.id.gender).getTag().toString() : "";
                String birth_day = findViewById(R.id.birth_day).getTag() != null ? findViewById(R.id.birth_day).getTag().toString() : "";
                String education = ((EditText) findViewById(R.id.education)).getText().toString();
                String city = findViewById(R.id.city).getTag() != null ? findViewById(R.id.city).getTag().toString() : "";
                String province = findViewById(R.id.province).getTag() != null ? findViewById(R.id.province).getTag().toString() : "";

                if (name.isEmpty())
                    Toast.makeText(ProfileDetailActivity.this, R.string.msg_entry_first_name, Toast.LENGTH_SHORT).show();
                else if (email.isEmpty())
                    Toast.makeText(ProfileDetailActivity.this, R.string.msg_entry_email, Toast.LENGTH_SHORT).show();
                else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                    Toast.makeText(ProfileDetailActivity.this, R.string.MSG_EMAIL_NOT_VALID, Toast.LENGTH_SHORT).show();
                else if (!isEdit && password.isEmpty())
                    Toast.makeText(ProfileDetailActivity.this, R.string.MSG_ENTRY_PASSWORD, Toast.LENGTH_SHORT).show();
                else if (!isEdit && password.length() < 6)
                    Toast.makeText(ProfileDetailActivity.this, R.string.MSG_ERROR_PASSWORD_LENGHT, Toast.LENGTH_SHORT).show();
                else if (!isEdit && !password.equals(password_repeat))
                    Toast.makeText(ProfileDetailActivity.this, R.string.msg_password_not_equal, Toast.LENGTH_SHORT).show();
                else {
                    // The order of these eleven arguments is the contract with EditDetailTask,
                    // which reads them by index 0 to 10; inserting or reordering one shifts every
                    // later field.
                    new EditDetailTask().execute(
                            name,
                            family,
                            email,
                            password,
                            password_repeat,
                            tell,
                            gender,
                            birth_day,
                            education,
                            city,
                            province
                    );
                }
            }
        });

        // In edit mode the email field is hidden but still validated on submit, so it must hold
        // the address UserDetailTask filled in. The avatar container is only hidden here; in
        // create mode its visibility is left as the layout sets it.
        if (isEdit) {
            findViewById(R.id.avatar_container).setVisibility(View.GONE);
            findViewById(R.id.email_container).setVisibility(View.GONE);
            findViewById(R.id.password_container).setVisibility(View.GONE);
            findViewById(R.id.password_repeat_container).setVisibility(View.GONE);

            findViewById(R.id.family_container).setVisibility(View.VISIBLE);
            findViewById(R.id.tell_container).setVisibility(View.VISIBLE);
            findViewById(R.id.education_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.family_container).setVisibility(View.GONE);
            findViewById(R.id.tell_container).setVisibility(View.GONE);
            findViewById(R.id.education_container).setVisibility(View.GONE);

            findViewById(R.id.email_container).setVisibility(View.VISIBLE);
            findViewById(R.id.password_container).setVisibility(View.VISIBLE);
            findViewById(R.id.password_repeat_container).setVisibility(View.VISIBLE);
        }

        // Starts the load chain: ProvinceTask, then UserDetailTask from its finally block, then
        // CityTask if the user has a provinceId.
        new ProvinceTask().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the camera request code is handled. Both entries of grantResults must be granted,
        // matching the two-permission array requested in the photo dialog; a refusal or an empty
        // result shows an explanatory dialog instead of opening the camera.
        switch (requestCode) {

            case Config.REQUEST_CODE_TAKE_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra("return-data", true);
                    startActivityForResult(takePhotoIntent, Config.REQUEST_CODE_TAKE_IMAGE);
                }
                else {
                    new android.app.AlertDialog.Builder(this)
                            .setTitle(R.string.activation)
                            .setMessage(R.string.msg_take_photo_permission)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                }
                            })
                            .show();
                }

                break;
        }
    }

    /**
     * Returns a fixed-name file in a folder under external storage named after the package,
     * creating the folder if needed, or null when the folder cannot be created. Because the name
     * never changes, each capture overwrites the previous temporary image.
     */
    private File getOutputMediaFile() {
        File mFileTemp = null;

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + getApplicationContext().getPackageName()
                + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String mImageName = "anten_camera_temp.jpg";
        mFileTemp = new File(mediaStorageDir.getPath() + File.separator + mImageName);

        return mFileTemp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Handles two stages: a pick or capture result starts the cropper, and the cropper's
            // own result arrives in a later call under CROP_IMAGE_ACTIVITY_REQUEST_CODE and
            // reaches setAvatarPhoto. Cancelled results, other request codes and null data are
            // ignored, and any exception is only printed.
            if (resultCode == Activity.RESULT_OK && (requestCode == Config.REQUEST_CODE_PICK_IMAGE || requestCode == Config.REQUEST_CODE_TAKE_IMAGE) && data != null) {
                Uri tempUri = null;
                // A gallery pick supplies a URI; a capture without an output file supplies only a
                // bitmap, which is written out so the cropper gets a file URI.
                if (data.getData() != null) {
                    tempUri = data.getData();
                } else {
                    //create a file to write bitmap data
                    Bitmap bmp = (Bitmap) data.getExtras().get("data");
                    File pictureFile = getOutputMediaFile();
                    // If the storage folder cannot be made, the photo is dropped without a message
                    // and no crop starts.
                    if (pictureFile == null) {
                        return;
                    }
                    // Write errors are only logged and do not stop the flow; the file URI below is
                    // built either way.
                    try {
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        // PNG is lossless, so the quality argument 90 does not change this output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        Log.d("TAG", "File not found: " + e.getMessage());
                    } catch (IOException e) {
                        Log.d("TAG", "Error accessing file: " + e.getMessage());
                    }

                    Log.d("TAG", "onActivityResult: " + pictureFile.exists());
                    tempUri = Uri.fromFile(pictureFile);
                }

                // Square crop with guidelines, requested at 500 by 500 pixels and saved as JPEG;
                // the result comes back to this method with the cropper's request code.
                CropImage.activity(tempUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .setRequestedSize(500, 500)
                        .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                        .start(this);
            }

            if (resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                // Loads the cropped image back as a bitmap from the URI the cropper returned.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());

                setAvatarPhoto(photo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recompresses the bitmap as JPEG at quality 65 into memory, writes it to a temp file in the
     * cache directory, records its path, shows it in the circular avatar and starts the upload. A
     * null photo leaves the stream empty, so a zero-byte file is written and uploaded. Any
     * exception is printed and skips the remaining steps, so no upload starts.
     */
    private void setAvatarPhoto(Bitmap photo) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (photo != null) {
                photo.compress(Bitmap.CompressFormat.JPEG, 65, stream);
            }

            File outputDir = getCacheDir();
            File outputFile = null;
            // createTempFile inserts a unique part between the prefix and suffix, so each call
            // makes a new file instead of overwriting the last one.
            outputFile = File.createTempFile("tv3", ".jpg", outputDir);
            FileOutputStream fo = new FileOutputStream(outputFile);

            fo.write(stream.toByteArray());
            fo.close();
            avatarFilePath = outputFile.getAbsolutePath();

            Uri uri = Uri.fromFile(outputFile);
            Global.mPicasso.load(uri).transform(new CircleTransformation()).fit().into(avatar);

            // Starts only after avatarFilePath has been set, since the task reads that field when
            // it builds the request.
            new EditUserImageTask().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the form on a background thread. Status 0 is the local marker for a thrown exception
     * and offers a retry with the same arguments; any other non-200 status toasts the server's
     * message; 200 stores the returned user, sets the user status to 3 and opens MainActivity.
     */
    private class EditDetailTask extends AsyncTask<String, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;
        /**
         * Keeps the submitted arguments so the snackbar retry resends exactly the same values.
         */
        private String[] cache_parameter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Timing starts here and is logged in onPostExecute's finally under the task's name;
            // the other tasks follow the same pattern.
            executionTime = new ExecutionTime();

            // Hiding submit while the request runs keeps a second save from starting;
            // onPostExecute's finally shows it again whatever the outcome.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.submit).setVisibility(View.GONE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(String... params) {
            WebAPIUtil.RestResult result;
            try {
                cache_parameter = params;
                // The user ID from Global goes both into the path and into the body as id.
                String api_url = "https://api.tv3.example/v2.0/users/" + Global.getUserID();

                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("id", Global.getUserID());
                parameter.put("name", cache_parameter[0]);
                parameter.put("family", cache_parameter[1]);
                // When creating, email and both password values are sent; in edit mode they are
                // left out of the body, matching the hidden fields.
                if (!isEdit) {
                    parameter.put("email", cache_parameter[2]);
                    parameter.put("password", cache_parameter[3]);
                    parameter.put("repeatPassword", cache_parameter[4]);
                }
                // Blank picker values arrive here as empty strings, so every remaining key is
                // always present in the body.
                parameter.put("tell", cache_parameter[5]);
                parameter.put("sex", cache_parameter[6]);
                parameter.put("birthDay", cache_parameter[7]);
                parameter.put("education", cache_parameter[8]);
                parameter.put("cityId", cache_parameter[9]);
                parameter.put("provinceId", cache_parameter[10]);

                String encoded_parameter = WebAPIUtil.getEncodedJsonParameter(parameter, false);
                ByteArrayEntity buffer_parameter = new ByteArrayEntity(encoded_parameter.getBytes("UTF-8"));
                // Edit uses PATCH and create uses PUT, both to the same user URL with the same
                // kind of JSON body.
                if (isEdit)
                    result = WebAPIUtil.requestPatch(api_url, buffer_parameter);
                else
                    result = WebAPIUtil.requestPut(api_url, buffer_parameter);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including encoding and network failures, becomes status 0 with
                // the exception text, which onPostExecute treats as the retryable case.
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                if (restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(coordinator, R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new EditDetailTask().execute(cache_parameter);
                                }
                            });
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
                    snackbar.show();
                } else if (restResult.getStatusCode() != 200) {
                    // org.json's getString throws when the key is missing, so a non-200 body
                    // without a message goes to the catch, which only prints it; the finally block
                    // still restores the submit button.
                    String msg = new JSONObject(restResult.getResultContent()).getString("message");
                    if (msg == null || msg.isEmpty())
                        msg = getString(R.string.msg_try_again);
                    Toast.makeText(ProfileDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                else {
                    JSONObject jsonResult = new JSONObject(restResult.getResultContent());

                    Global.setUserDetail(jsonResult);
                    // Sets the user status to 3, as EditUserImageTask also does after a successful
                    // upload.
                    Global.setUserStatus("3");

                    Toast.makeText(ProfileDetailActivity.this, R.string.msg_submit_complete, Toast.LENGTH_SHORT).show();
                    // finish is called before startActivity, so this screen leaves the back stack
                    // and MainActivity opens in its place.
                    finish();
                    startActivity(new Intent(ProfileDetailActivity.this, MainActivity.class));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.submit).setVisibility(View.VISIBLE);

                executionTime.showTimeInLog("EditDetailTask");
            }
        }
    }

    /**
     * Loads the cities of one province into city_entities and city_adapter, then selects a city:
     * the first one by default, or the already tagged city if its ID is in the new list.
     */
    private class CityTask extends AsyncTask<String, Void, WebAPIUtil.RestResult> {
        private ExecutionTime execution_time;
        /**
         * Kept so the retry snackbar loads the same province again.
         */
        private String provinceID;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The previous province's cities are removed before the request, so the city dialog
            // stays closed while loading and cannot offer a city from another province.
            city_entities.clear();
            city_adapter.notifyDataSetChanged();
            city_adapter.clear();

            execution_time = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(String... params) {
            WebAPIUtil.RestResult result;
            try {
                provinceID = params[0];
                String api_url = String.format("https://api.tv3.example/v2.0/provinces/%s/cities", provinceID);
                result = WebAPIUtil.requestGetRest(api_url);

            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                // Unlike EditDetailTask, a null result is also routed to the retry snackbar here.
                if (restResult == null || restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(coordinator, R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new CityTask().execute(provinceID);
                                }
                            });
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
                    snackbar.show();
                } else if (restResult.getStatusCode() == 200) {

                    JSONArray jsonArray = new JSONArray(restResult.getResultContent());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CityProvinceEntity item_entity = new CityProvinceEntity(jsonArray.getJSONObject(i));
                        city_entities.add(item_entity);

                        city_adapter.add(item_entity.getName());
                    }
                    city_adapter.notifyDataSetChanged();

                    // The saved tag is read before the default overwrites it; this is how a cityId
                    // set by UserDetailTask survives the load. For example, tag 12 with cities 10
                    // and 12 selects city 12, while tag 99 leaves city 10 selected. IDs are
                    // compared as strings.
                    if (city_entities.size() > 0) {
                        // keep the previously chosen city if it belongs to this province, else default to the first one
                        Object savedCity = findViewById(R.id.city).getTag();
                        ((TextView) findViewById(R.id.city)).setText(city_entities.get(0).getName());
                        findViewById(R.id.city).setTag(city_entities.get(0).getID());

                        String cityID = savedCity != null ? savedCity.toString() : "";
                        if (!cityID.isEmpty()) {
                            for (int i = 0, n = city_entities.size(); i < n; i++) {
                                if (city_entities.get(i).getID().equals(cityID)) {
                                    ((TextView) findViewById(R.id.city)).setText(city_entities.get(i).getName());
                                    findViewById(R.id.city).setTag(city_entities.get(i).getID());
                                    // Returning inside try still runs the finally block, so the
                                    // form is shown either way.
                                    return;
                                }
                            }
                        }
                    }
                } else if (restResult.getResultContent().contains("message")) {
                    String message = new JSONObject(restResult.getResultContent()).getString("message");
                    Toast.makeText(ProfileDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The form hidden by ProvinceTask is made visible again only here, so it stays
                // hidden until a CityTask finishes.
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_container).setVisibility(View.GONE);

                execution_time.showTimeInLog("CityTask");
            }
        }
    }

    /**
     * Fetches the province list and appends it to province_entities and province_adapter. It hides
     * the form behind a progress container while running and, whatever the result, starts
     * UserDetailTask from finally, so the user's provinceId is matched only after the list has
     * loaded.
     */
    private class ProvinceTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        private ExecutionTime execution_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
            execution_time = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            WebAPIUtil.RestResult result;
            try {
                String api_url = "https://api.tv3.example/v2.0/provinces";
                result = WebAPIUtil.requestGetRest(api_url);

            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                if (restResult == null || restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(coordinator, R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new ProvinceTask().execute();
                                }
                            });
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
                    snackbar.show();
                } else if (restResult.getStatusCode() == 200) {

                    JSONArray jsonArray = new JSONArray(restResult.getResultContent());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CityProvinceEntity itemIssueEntity = new CityProvinceEntity(jsonArray.getJSONObject(i));
                        // Entity and adapter entry are appended in the same step so their indexes
                        // stay aligned for the province dialog.
                        province_entities.add(itemIssueEntity);

                        province_adapter.add(itemIssueEntity.getName());
                    }
                    province_adapter.notifyDataSetChanged();

                } else if (restResult.getResultContent().contains("message")) {
                    String message = new JSONObject(restResult.getResultContent()).getString("message");
                    Toast.makeText(ProfileDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every outcome, including failure; a retry of this task later starts
                // another UserDetailTask.
                new UserDetailTask().execute();
                execution_time.showTimeInLog("ProvinceTask");
            }
        }
    }

    /**
     * Fetches the current user's profile and copies each key that is present into the form;
     * missing keys leave their fields untouched.
     */
    private class UserDetailTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... param) {
            WebAPIUtil.RestResult result;
            try {
                String api_url = "https://api.tv3.example/v2.0/users";
                result = WebAPIUtil.requestGetRest(api_url);
            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);

            try {
                if (restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(
                                    coordinator,
                                    R.string.msg_exception,
                                    Snackbar.LENGTH_INDEFINITE
                            )
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new UserDetailTask().execute();
                                }
                            });
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
                    snackbar.show();
                } else if (restResult.getStatusCode() != 200) {
                    String msg = new JSONObject(restResult.getResultContent()).getString("message");
                    Toast.makeText(ProfileDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                else {
                    JSONObject jsonResult = new JSONObject(restResult.getResultContent());

                    // getString returns the text null for a JSON null, and replace strips it, so
                    // such a value becomes an empty field.
                    if (jsonResult.has("name"))
                        ((EditText) findViewById(R.id.name)).setText(jsonResult.getString("name").replace("null", ""));
                    if (jsonResult.has("family"))
                        ((EditText) findViewById(R.id.family)).setText(jsonResult.getString("family").replace("null", ""));
                    if (jsonResult.has("email"))
                        ((EditText) findViewById(R.id.email)).setText(jsonResult.getString("email").replace("null", ""));
                    if (jsonResult.has("tell"))
                        ((EditText) findViewById(R.id.tell)).setText(jsonResult.getString("tell").replace("null", ""));
                    // Birthday sets both label and tag, so an unchanged birthday is sent again on
                    // save.
                    if (jsonResult.has("birthDay")) {
                        ((TextView) findViewById(R.id.birth_day)).setText(jsonResult.getString("birthDay").replace("null", ""));
                        findViewById(R.id.birth_day).setTag(jsonResult.getString("birthDay").replace("null", ""));
                    }
                    if (jsonResult.has("education"))
                        ((EditText) findViewById(R.id.education)).setText(jsonResult.getString("education").replace("null", ""));

                    // Matching needs province_entities to be filled, which is why ProvinceTask
                    // starts this task. The loop has no break, so when several entries share the
                    // ID the last one wins; with no match the province label and tag stay as they
                    // were.
                    if (jsonResult.has("provinceId")) {
                        for (int i = 0, n = province_entities.size(); i < n; i++) {
                            if (province_entities.get(i).getID().equals(jsonResult.getString("provinceId"))) {
                                ((TextView) findViewById(R.id.province)).setText(province_entities.get(i).getName());
                                findViewById(R.id.province).setTag(province_entities.get(i).getID());
                            }
                        }
                        // CityTask is started even when no province matched.
                        new CityTask().execute(jsonResult.getString("provinceId"));
                    }
                    // The city tag is set after CityTask is started, but CityTask reads it in
                    // onPostExecute, which runs on the main thread after this method returns, so
                    // the saved city is already in place for it to restore.
                    if (jsonResult.has("cityId"))
                        findViewById(R.id.city).setTag(jsonResult.getString("cityId"));

                    if (jsonResult.has("sex")) {
                        // Only 2 maps to woman; any other value, including an empty one, maps to
                        // man with tag 1.
                        if (jsonResult.getString("sex").equals("2")) {
                            ((TextView) findViewById(R.id.gender)).setText(R.string.woman);
                            findViewById(R.id.gender).setTag("2");
                        } else {
                            ((TextView) findViewById(R.id.gender)).setText(R.string.man);
                            findViewById(R.id.gender).setTag("1");
                        }
                    }

                    // The server's image URL replaces the avatar that onCreate loaded from Global.
                    if (jsonResult.has("imagePath"))
                        Global.mPicasso.load(jsonResult.getString("imagePath")).transform(new CircleTransformation()).fit().into(avatar);

                    // Both password fields get the same server value.
                    if (jsonResult.has("password")) {
                        ((EditText) findViewById(R.id.password)).setText(jsonResult.getString("password").replace("null", ""));
                        ((EditText) findViewById(R.id.password_repeat)).setText(jsonResult.getString("password").replace("null", ""));
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                executionTime.showTimeInLog("UserDetailTask");
            }
        }
    }

    /**
     * Uploads the avatar at avatarFilePath as a multipart PATCH built directly with the Apache
     * HTTP client, then stores the returned user. While it runs, the photo chooser is hidden and
     * an avatar progress indicator is shown; both are restored in finally.
     */
    private class EditUserImageTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            findViewById(R.id.choose_photo_source).setVisibility(View.GONE);
            findViewById(R.id.progress_avatar).setVisibility(View.VISIBLE);

            executionTime = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... param) {
            WebAPIUtil.RestResult result;
            try {
                String apiUrl = String.format("https://api.tv3.example/v2.0/users/%s/profileimage", Global.getUserID());

                HttpClient httpclient = new DefaultHttpClient();
                HttpPatch httpMethod = new HttpPatch(apiUrl);
                httpMethod.setHeader("charset", "utf-8");
                // The Authorization header is added only when a token is stored, and the stored
                // string is sent as the header value unchanged.
                final String accessToken = Global.getAccessToken();
                if (!accessToken.isEmpty())
                    httpMethod.setHeader("Authorization", accessToken);

                // The progress callback ignores the transferred byte count.
                AndroidMultiPartEntity multipartEntity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                });

                // With an empty path no entity is attached and the PATCH is sent without a body.
                if (!avatarFilePath.isEmpty()) {
                    File sourceFile = new File(avatarFilePath);
                    multipartEntity.addPart("imageFile", new FileBody(sourceFile));
                    httpMethod.setEntity(multipartEntity);
                }

                HttpResponse httpResponse = httpclient.execute(httpMethod);

                HttpEntity resEntity = httpResponse.getEntity();
                // Status and body are wrapped in the same RestResult shape the other tasks
                // receive, so onPostExecute handles them the same way; a response with no entity
                // gives an empty body.
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                String s = "";
                if (resEntity != null) {
                    s = EntityUtils.toString(resEntity);
                }

                result = new WebAPIUtil.RestResult(statusCode, s);

            } catch (Exception e){
                e.printStackTrace();
                // Any exception, including a null avatarFilePath, becomes status 0 and offers a
                // retry.
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);

            try {
                if (restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(
                                    coordinator,
                                    R.string.msg_exception,
                                    Snackbar.LENGTH_INDEFINITE
                            )
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry uploads whatever avatarFilePath holds at the time of
                                    // the click.
                                    new EditUserImageTask().execute();
                                }
                            });
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
                    snackbar.show();
                } else if (restResult.getStatusCode() != 200) {
                    String msg = new JSONObject(restResult.getResultContent()).getString("message");
                    Toast.makeText(ProfileDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonResult = new JSONObject(restResult.getResultContent());

                    // On success the returned JSON replaces the stored user details, as after a
                    // profile save.
                    Global.setUserDetail(jsonResult);
                    Global.setUserStatus("3");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                findViewById(R.id.progress_avatar).setVisibility(View.GONE);
                findViewById(R.id.choose_photo_source).setVisibility(View.VISIBLE);

                executionTime.showTimeInLog("EditUserImageTask");
            }
        }
    }
}
