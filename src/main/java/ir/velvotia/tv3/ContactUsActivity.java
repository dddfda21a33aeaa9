package ir.velvotia.tv3;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.TextUtil;
import ir.velvotia.tv3.util.WebAPIUtil;
import ir.velvotia.tv3.util.WebAPIUtil.RestResult;

import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity {

    private CoordinatorLayout coordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);

        Global.setupActionBar(this, R.layout.actionbar_simple);
        if (getSupportActionBar() != null) {
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(R.string.contact_us);
            ((TextView) findViewById(R.id.submit)).setText(R.string.save);
        }

        new AboutUsTask().execute();

        if (!Global.getUserID().isEmpty()) {
            findViewById(R.id.fullname_container).setVisibility(View.GONE);
            findViewById(R.id.email_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.fullname_container).setVisibility(View.VISIBLE);
            findViewById(R.id.email_container).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = ((EditText) findViewById(R.id.etFullname)).getText().toString().trim();
                String email = ((EditText) findViewById(R.id.etEmial)).getText().toString().trim();
                String question = ((EditText) findViewById(R.id.etBody)).getText().toString().trim();

                if (!email.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(ContactUsActivity.this, R.string.MSG_EMAIL_NOT_VALID, Toast.LENGTH_SHORT).show();
                } else if (question.isEmpty()) {
                    Toast.makeText(ContactUsActivity.this, R.string.MSG_ENTRY_QUESTION, Toast.LENGTH_SHORT).show();
                    findViewById(R.id.etBody).requestFocus();
                } else {

                    if (!Global.getUserID().isEmpty()) {
                        name = Global.getName() + " " + Global.getFamily();
                        email = Global.getEmail();
                    }

                    String[] parameter = new String[]{name, email, question};
                    new SendMessageTask().execute(parameter);
                }
            }
        });

        findViewById(R.id.tvSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri sms_uri = Uri.parse("smsto:+98" + TextUtil.persianNumberToEnglish(((TextView) view).getText().toString()));
                Intent sms_intent = new Intent("android.intent.action.SENDTO", sms_uri);
                startActivity(sms_intent);
            }
        });

        findViewById(R.id.tvCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri call_uri = Uri.parse("tel:+9821" + TextUtil.persianNumberToEnglish(((TextView) view).getText().toString()));
                Intent call_intent = new Intent("android.intent.action.DIAL", call_uri);
                startActivity(call_intent);
            }
        });

        findViewById(R.id.tvEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri mail_uri = Uri.parse("mailto:" + TextUtil.persianNumberToEnglish(((TextView) view).getText().toString()));
                Intent mail_intent = new Intent("android.intent.action.SENDTO", mail_uri);
                startActivity(mail_intent);
            }
        });

        findViewById(R.id.tvWebsite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri web_uri = Uri.parse("http://" + TextUtil.persianNumberToEnglish(((TextView) view).getText().toString()));
                Intent web_intent = new Intent("android.intent.action.VIEW", web_uri);
                startActivity(web_intent);
            }
        });

    }

    private class SendMessageTask extends AsyncTask<String, Void, RestResult> {
        private String[] cacheParams;
        private ExecutionTime execution_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            execution_time = new ExecutionTime();
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.submit).setVisibility(View.GONE);
        }

        @Override
        protected RestResult doInBackground(String... params) {
            RestResult result;
            try {
                cacheParams = params;
                String name = cacheParams[0];
                String email = cacheParams[1];
                String question = cacheParams[2];

                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("name", name);
                parameter.put("email", email);
                parameter.put("question", question);

                String encodedParameter = WebAPIUtil.getEncodedJsonParameter(parameter, false);
                encodedParameter = encodedParameter.replace('"', '\u0001');
                encodedParameter = encodedParameter.replace(":\u0001{", ":{");
                encodedParameter = encodedParameter.replace("}\u0001,", "},");
                encodedParameter = encodedParameter.replace('\u0001', '"');

                ByteArrayEntity bufferEntity = new ByteArrayEntity(encodedParameter.getBytes("UTF-8"));

                String apiUrl = "https://api.video-service.example/v2.0/aboutUs";
                result = WebAPIUtil.requestPost(apiUrl, bufferEntity);

            } catch (Exception e) {
                e.printStackTrace();
                result = new RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                if (restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar.make(coordinator, R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // retry
                                    new SendMessageTask().execute(cacheParams);
                                }
                            });
                    View snackbarView = snackbar.getView();
                    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();
                } else if (restResult.getStatusCode() != 201) {
                    JSONObject resultJson = new JSONObject(restResult.getResultContent());
                    String msg = resultJson.getString("message");
                    Toast.makeText(ContactUsActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContactUsActivity.this, R.string.msg_submit_complete, Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    startActivity(new Intent(ContactUsActivity.this, MainActivity.class));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.submit).setVisibility(View.VISIBLE);
                execution_time.showTimeInLog("SendMessageTask");
            }

        }
    }

    private class AboutUsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                String apiUrl = "http://api.video-service.example/v2.0/aboutUs";
                String resultContent = WebAPIUtil.requestGet(apiUrl);

                if (!resultContent.isEmpty()) {
                    JSONObject resultJson = new JSONObject(resultContent);
                    final String tell = resultJson.getString("tell");
                    final String sms = resultJson.getString("sms");
                    final String email = resultJson.getString("email");
                    final String url = resultJson.getString("url");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.tvCall)).setText(tell);
                            ((TextView) findViewById(R.id.tvSMS)).setText(sms);
                            ((TextView) findViewById(R.id.tvEmail)).setText(email);
                            ((TextView) findViewById(R.id.tvWebsite)).setText(url);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
