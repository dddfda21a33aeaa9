/*
 * Shows the signed-in user's profile (avatar, full name, earned points and package list) and lets
 * the user change the avatar, edit the profile, open quiz history or sign out. onCreate wires the
 * click handlers and starts two background fetches keyed by Global.getUserID(). Changing the
 * avatar is a multi-step round trip: a choice dialog leads to a permission request (camera) or a
 * gallery pick. onActivityResult then launches the square cropper, receives the crop, writes it to
 * a cache file and records that path in avatarFilePath. EditUserImageTask reads that path and
 * uploads it. Each AsyncTask shows a spinner in onPreExecute and restores the views in the finally
 * block of onPostExecute, logging elapsed time through ExecutionTime.
 */
package ir.velvotia.tv3.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ir.velvotia.tv3.Config;
import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.SplashActivity;
import ir.velvotia.tv3.adapter.PackageAdapter;
import ir.velvotia.tv3.entity.PackageEntity;
import ir.velvotia.tv3.registration.ProfileDetailActivity;
import ir.velvotia.tv3.registration.RegistrationActivity;
import ir.velvotia.tv3.util.AndroidMultiPartEntity;
import ir.velvotia.tv3.util.BlurTransformation;
import ir.velvotia.tv3.util.CircleTransformation;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity {

    /**
     * Anchor for the retry Snackbars shown by PackageListTask and EditUserImageTask; assigned in
     * onCreate before either task is started, so it is set by the time their onPostExecute runs.
     */
    private CoordinatorLayout coordinator;
    /**
     * Written only in onActivityResult after a crop succeeds and read by
     * EditUserImageTask.doInBackground. That task is started only from there or from its own retry
     * Snackbar, so the path is set before any upload.
     */
    private String avatarFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // The title lookup below depends on the custom action bar view installed here containing
        // an R.id.title TextView.
        Global.setupActionBar(this,R.layout.actionbar_simple);
        if(getSupportActionBar() != null) {
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(R.string.my_profile);
        }

        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        // An empty stored image path falls back to the bundled default avatar. Both branches load
        // the same source twice: once circle-transformed and fit into the small avatar, once
        // blurred and center-cropped to 800x450 for the header background.
        if(!Global.getImagePath().isEmpty()){
            Global.mPicasso.load(Global.getImagePath())
                    .transform(new CircleTransformation(2, Color.WHITE))
                    .fit()
                    .into((ImageView) findViewById(R.id.avatar));
            Global.mPicasso.load(Global.getImagePath())
                    .transform(new BlurTransformation(this))
                    .resize(800, 450)
                    .centerCrop()
                    .into((ImageView) findViewById(R.id.background_avatar));
        }else {
            Global.mPicasso.load(R.mipmap.default_avatar)
                    .transform(new CircleTransformation(2, Color.WHITE))
                    .fit()
                    .into((ImageView) findViewById(R.id.avatar));
            Global.mPicasso.load(R.mipmap.default_avatar)
                    .transform(new BlurTransformation(this))
                    .resize(800, 450)
                    .centerCrop()
                    .into((ImageView) findViewById(R.id.background_avatar));
        }
        // Shown when either part is non-empty, so a missing part leaves a stray space. For
        // example, name "Ali" with an empty family formats as "Ali " with a trailing space. When
        // both are empty, the layout's own text stays.
        if(!Global.getName().isEmpty() || !Global.getFamily().isEmpty()){
            String full_name = String.format("%s %s",Global.getName(),Global.getFamily());
            ((TextView)findViewById(R.id.user_full_name)).setText(full_name);
        }

        findViewById(R.id.change_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen option is matched by comparing its text back against the string
                // resources. The cancel entry, or anything else, just dismisses the dialog.
                final CharSequence[] items = {
                        getString(R.string.using_camera),
                        getString(R.string.from_gallery),
                        getString(R.string.cancel)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals(getString(R.string.using_camera))) {
                            // The camera is not opened here. The capture intent is started from
                            // onRequestPermissionsResult under the same request code, only after
                            // both permissions come back granted.
                            ActivityCompat.requestPermissions(MyProfileActivity.this,
                                    new String[]{
                                            android.Manifest.permission.CAMERA,
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Config.REQUEST_CODE_TAKE_IMAGE);
                        } else if (items[item].equals(getString(R.string.from_gallery))) {
                            // The gallery result arrives in onActivityResult with
                            // REQUEST_CODE_PICK_IMAGE and a content URI in getData().
                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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

        findViewById(R.id.profile_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode in ProfileDetailActivity is reached only with a non-empty access token
                // and user status "3". Any other state, including a logged-in user with a
                // different status, is sent to RegistrationActivity instead.
                if(!Global.getAccessToken().isEmpty()
                        && Global.getUserStatus().equals("3")) {
                    Intent edit_intent = new Intent(MyProfileActivity.this,ProfileDetailActivity.class);
                    edit_intent.putExtra("isEdit",true);
                    startActivity(edit_intent);
                }else {
                    startActivity(new Intent(MyProfileActivity.this,RegistrationActivity.class));
                }
            }
        });

        findViewById(R.id.my_complete_quiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent quiz_history_intent = new Intent(MyProfileActivity.this,QuizHistoryActivity.class);
                startActivity(quiz_history_intent);
            }
        });

        findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and those below it in the task, so Back
                // cannot return to the profile after sign-out. SplashActivity then starts the app
                // over.
                Global.signOut();
                finishAffinity();
                Intent mainIntent = new Intent(MyProfileActivity.this, SplashActivity.class);
                startActivity(mainIntent);
            }
        });
        getPackageList();

        new UserEarnedPointTask().execute();
    }


    /**
     * Each call creates a new task because an AsyncTask instance can execute only once. The retry
     * Snackbar in PackageListTask follows the same rule.
     */
    public void getPackageList(){
        new PackageListTask().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the camera request is handled here. The grant results follow the order of the
        // request: index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE, and both must be
        // granted.
        if(Config.REQUEST_CODE_TAKE_IMAGE == requestCode){
            if(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output URI is supplied, so the capture result is expected as a thumbnail
                // Bitmap under the "data" extra with no getData() URI. onActivityResult handles
                // that case.
                takePhotoIntent.putExtra("return-data", true);
                startActivityForResult(takePhotoIntent, Config.REQUEST_CODE_TAKE_IMAGE);
            }else {
                // Denial shows a non-cancelable alert that closes only through its OK button;
                // nothing else is retried.
                new android.app.AlertDialog.Builder(MyProfileActivity.this)
                        .setTitle(R.string.activation)
                        .setMessage(R.string.msg_take_photo_permission)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two separate checks run on every result. The first handles a gallery or camera result by
        // launching the cropper. The second handles the crop result, which comes back in a later
        // call with CropImage's own request code. Any exception, such as a missing extra, is only
        // printed and leaves the current avatar as it is.
        try{
            if (resultCode == Activity.RESULT_OK
                    && (requestCode == Config.REQUEST_CODE_PICK_IMAGE || requestCode == Config.REQUEST_CODE_TAKE_IMAGE)
                    && data != null) {
                Uri uri = data.getData();
                // A camera result carries no URI. The thumbnail bitmap is written at JPEG quality
                // 100 to a temp file in the cache dir so the cropper can be given a file URI.
                if (uri == null) {
                    File shot = File.createTempFile("tv3", ".jpg", getCacheDir());
                    FileOutputStream out = new FileOutputStream(shot);
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    uri = Uri.fromFile(shot);
                }

                // The crop is constrained to a 1:1 aspect with a requested 500x500 output in JPEG.
                // Its result is delivered back to this method under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(uri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1,1)
                        .setRequestedSize(500, 500)
                        .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                        .start(this);
            }
            if (resultCode == Activity.RESULT_OK
                    && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // Reads the cropped image through the content resolver from the URI the cropper
                // returned.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(),result.getUri());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                //Compress image
                if (photo != null) {
                    // Re-encodes at quality 65 to shrink the upload. If the bitmap is null, the
                    // stream stays empty and the temp file below is written with zero bytes.
                    photo.compress(Bitmap.CompressFormat.JPEG, 65, stream);
                }
                //Write file
                File outputDir = getCacheDir();
                File outputFile = File.createTempFile("tv3", ".jpg", outputDir);

                FileOutputStream fo = new FileOutputStream(outputFile);
                fo.write(stream.toByteArray());
                fo.close();

                // The path is stored for the upload task. The new picture is shown locally before
                // the upload starts, so the preview changes even if the server call later fails.
                avatarFilePath = outputFile.getAbsolutePath();
                Uri uri=Uri.fromFile(outputFile);
                Global.mPicasso.load(uri)
                        .transform(new CircleTransformation())
                        .fit()
                        .into((ImageView) findViewById(R.id.avatar));
                Global.mPicasso.load(uri)
                        .transform(new BlurTransformation(MyProfileActivity.this))
                        .resize(800, 450)
                        .centerCrop()
                        .into((ImageView) findViewById(R.id.background_avatar));

                new EditUserImageTask().execute();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's earned points and shows them in place of a white-tinted spinner.
     */
    private class UserEarnedPointTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
            // The score text is hidden while loading. The MULTIPLY color filter tints the
            // indeterminate spinner white.
            findViewById(R.id.user_score).setVisibility(View.GONE);
            findViewById(R.id.user_score_progress).setVisibility(View.VISIBLE);
            ((ProgressBar) findViewById(R.id.user_score_progress)).getIndeterminateDrawable()
                    .setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            WebAPIUtil.RestResult result;
            try {
                String apiUrl = String.format("https://api.media-service.example/v2.0/users/%s/points",
                        Global.getUserID());
                result = WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                // Status 0 marks a local failure, with the exception message as the content.
                // onPostExecute acts only on 200, so any failure leaves the previous score text.
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                if (result.getStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(result.getResultContent());
                    // A 200 response without an earnedPoint key also leaves the score text
                    // unchanged.
                    if(jsonObject.has("earnedPoint"))
                        ((TextView) findViewById(R.id.user_score)).setText(jsonObject.getString("earnedPoint"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every outcome, including JSON errors, so the spinner never stays
                // visible.
                findViewById(R.id.user_score).setVisibility(View.VISIBLE);
                findViewById(R.id.user_score_progress).setVisibility(View.GONE);
                executionTime.showTimeInLog("UserEarnedPointTask");
            }
        }
    }

    /**
     * Loads the user's packages into the ListView. It shows a retry Snackbar on local failure, a
     * toast with the server message on other non-200 statuses, and an empty-state view for an
     * empty array.
     */
    public class PackageListTask extends AsyncTask<Void,Void,WebAPIUtil.RestResult>{

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
            findViewById(R.id.package_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.package_list).setVisibility(View.GONE);
            // Both the list and the empty state are hidden while loading. Only a 200 with a
            // parseable array brings one of them back.
            findViewById(R.id.empty_state).setVisibility(View.GONE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            WebAPIUtil.RestResult result;
            try{
                String apiUrl = String.format("https://api.media-service.example/v2.0/users/%s/packages",
                        Global.getUserID());
                result = WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                // Status 0 comes from the catch in doInBackground, not from the server. The
                // indefinite Snackbar stays until its retry starts a fresh task.
                if (result.getStatusCode() == 0) { //Exception
                    Snackbar snackbar = Snackbar.make(coordinator,
                            R.string.msg_exception,
                            Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED).
                            setAction(
                                    R.string.retry,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new PackageListTask().execute();
                                        }
                                    }
                            );
                    // snackbar_text is the message view inside the Snackbar layout; it is
                    // recolored yellow here.
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();

                } else if (result.getStatusCode() != 200) {
                    // A non-200 body is expected to be JSON with a "message" field. If it is not,
                    // the JSONException is caught below and no message is shown.
                    JSONObject jsonObject = new JSONObject(result.getResultContent());
                    String msg = jsonObject.getString("message");
                    Toast.makeText(MyProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // An empty body or the literal text "null" leaves both the list and the empty
                    // state hidden, as onPreExecute set them.
                    if (!result.getResultContent().isEmpty()
                            && !result.getResultContent().equals("null")) {

                        JSONArray jsonArray = new JSONArray(result.getResultContent());

                        // An empty JSON array, for example "[]", shows the empty-state view
                        // instead of the list.
                        if(jsonArray.length() <= 0){
                            findViewById(R.id.package_list).setVisibility(View.GONE);
                            findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
                        }else{
                            // The adapter is attached before the list is filled. Entries are then
                            // added from each array element, and notifyDataSetChanged is called
                            // again afterwards so the ListView redraws with them.
                            List<PackageEntity> package_list = new Vector<>();
                            PackageAdapter package_adapter = new PackageAdapter(package_list, MyProfileActivity.this);
                            package_adapter.notifyDataSetChanged();
                            ((ListView)findViewById(R.id.package_list)).setAdapter(package_adapter);
                            for (int i = 0; i < jsonArray.length(); i++)
                                package_list.add(new PackageEntity(jsonArray.getJSONObject(i)));

                            package_adapter.notifyDataSetChanged();
                            findViewById(R.id.package_list).setVisibility(View.VISIBLE);
                            findViewById(R.id.empty_state).setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The package spinner is hidden on every outcome, including parse errors.
                findViewById(R.id.package_progress).setVisibility(View.GONE);
                executionTime.showTimeInLog("PackageListTask");
            }
        }
    }

    //region Edit User Image
    private class EditUserImageTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The change button stays hidden until onPostExecute, so another avatar change cannot
            // start during an upload.
            findViewById(R.id.change_avatar).setVisibility(View.GONE);
            findViewById(R.id.progress_change_avatar).setVisibility(View.VISIBLE);
            executionTime = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            WebAPIUtil.RestResult result;
            try {

                String apiUrl = String.format("https://api.media-service.example/v2.0/users/%s/profileimage",
                        Global.getUserID());

                // Sends a PATCH with a multipart body through Apache HttpClient and wraps the
                // outcome in the same RestResult shape WebAPIUtil returns.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPatch httpMethod = new HttpPatch(apiUrl);
                httpMethod.setHeader("charset", "utf-8");
                String accessToken = Global.getAccessToken();
                // Authorization carries the raw access token and is added only when the token is
                // non-empty.
                if (!accessToken.isEmpty())
                    httpMethod.setHeader("Authorization", accessToken);

                // The progress callback does nothing, so upload progress is not reported to the
                // UI.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {

                            }
                        });

                // The file goes in a part named "imageFile". With an empty path, no entity is set
                // and the PATCH is sent without a body.
                if (!avatarFilePath.isEmpty()) {
                    File sourceFile = new File(avatarFilePath);
                    entity.addPart("imageFile", new FileBody(sourceFile));
                    //Set to httpMethod
                    httpMethod.setEntity(entity);
                }

                HttpResponse httpResponse = httpclient.execute(httpMethod);
                HttpEntity responseEntity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // A response without an entity yields an empty content string, not a null.
                String responseContent = responseEntity != null ? EntityUtils.toString(responseEntity) : "";
                result = new WebAPIUtil.RestResult(statusCode, responseContent);
            } catch (Exception e) {
                e.printStackTrace();
                // Uses the same status 0 convention as the other tasks, so onPostExecute treats it
                // as a local failure and offers retry.
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            {
                try {
                    // Retry starts a new upload that reads avatarFilePath again, so it re-sends
                    // the last cropped file.
                    if (result.getStatusCode() == 0) { //Exception
                        Snackbar snackbar = Snackbar.make(coordinator,
                                R.string.msg_exception,
                                Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED).
                                setAction(
                                        R.string.retry,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                new EditUserImageTask().execute();
                                            }
                                        }
                                );
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.YELLOW);
                        snackbar.show();
                    } else if (result.getStatusCode() != 200) {
                        JSONObject jsonObject = new JSONObject(result.getResultContent());
                        String msg = jsonObject.getString("message");
                        Toast.makeText(MyProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // On 200 the response JSON is handed to Global.setUserDetail. A body that
                        // is not a JSON object throws, and the exception is only printed.
                        JSONObject jsonResult = new JSONObject(result.getResultContent());
                        Global.setUserDetail(jsonResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The change button and spinner are restored on every outcome, so the avatar
                    // can be changed again after success or failure.
                    findViewById(R.id.change_avatar).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_change_avatar).setVisibility(View.GONE);
                    executionTime.showTimeInLog("EditUserImageTask");
                }
            }
        }
    }
    //endregion
}
