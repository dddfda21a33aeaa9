package ir.velvotia.tv3.registration;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Signs in an existing user with email and password on the signin endpoint of Global.getUserID().
 * On 200 it stores the user details and opens MainActivity.
 */
public class SignInFragment extends Fragment {
    private View masterView;
    private CoordinatorLayout coordinator;
    /**
     * Captured at submit time. A snackbar retry resends these values, not the current field text.
     */
    private String email, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        masterView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        coordinator = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator);
        masterView.findViewById(R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RegistrationActivity) SignInFragment.this.getActivity()).changePage(new PhoneCompleteFragment());
                    }
                });
        masterView.findViewById(R.id.submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        email = ((EditText) masterView.findViewById(R.id.email)).getText().toString();
                        password = ((EditText) masterView.findViewById(R.id.password)).getText().toString();
                        // Only emptiness is checked. Email format and password rules are left to
                        // the server.
                        if (email.isEmpty())
                            Toast.makeText(getActivity(), R.string.msg_entry_email, Toast.LENGTH_SHORT).show();
                        else if (password.isEmpty())
                            Toast.makeText(getActivity(), R.string.msg_entry_password, Toast.LENGTH_SHORT).show();
                        else {
                            new SignInTask().execute();
                        }
                    }
                });
        return masterView;
    }

    private class SignInTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
            masterView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            masterView.findViewById(R.id.submit).setVisibility(View.GONE);
            boolean isInternet = NetworkUtil.hasNetworkConnection(getActivity());
            if (!isInternet) {
                masterView.findViewById(R.id.progress).setVisibility(View.GONE);
                masterView.findViewById(R.id.submit).setVisibility(View.VISIBLE);
                cancel(true);
                Snackbar snackbar = Snackbar.make(coordinator, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new SignInTask().execute();
                            }
                        });
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            WebAPIUtil.RestResult webResult;
            try {
                String urlExecute = String.format("https://api.app.example/v2.0/users/%s/sessions/signin", Global.getUserID());
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("email",email);
                paramMap.put("password",password);
                String parameter = WebAPIUtil.getEncodedJsonParameter(paramMap, false);
                // unquote nested JSON object values
                parameter = parameter.replace('"', '\u0001');
                parameter = parameter.replace(":\u0001{", ":{");
                parameter = parameter.replace("}\u0001,", "},");
                parameter = parameter.replace('\u0001', '"');
                ByteArrayEntity entity = new ByteArrayEntity(parameter.getBytes("UTF-8"));
                webResult = WebAPIUtil.requestPost(urlExecute, entity);

            } catch (Exception e) {
                e.printStackTrace();
                // Status code 0 marks a local failure with no HTTP response. onPostExecute answers
                // it with a retry snackbar.
                webResult = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return webResult;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult jsonObj) {
            super.onPostExecute(jsonObj);
            try {
                if (jsonObj.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar.make(coordinator, R.string.msg_exception, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new SignInTask().execute();
                                }
                            });
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
                else {
                    // Error bodies must be JSON with a "message" field. Otherwise the parse throws
                    // and only the log records it.
                    if (jsonObj.getStatusCode() != HttpStatus.SC_OK) {
                        String _msg = new JSONObject(jsonObj.getResultContent()).getString("message");
                        Toast.makeText(getActivity(), _msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject _resultObj = new JSONObject(jsonObj.getResultContent());
                        Global.setUserDetail(_resultObj);
                        // This activity is not finished here, so it stays below MainActivity.
                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every outcome, including parse failures, so the submit button always
                // returns.
                masterView.findViewById(R.id.progress).setVisibility(View.GONE);
                masterView.findViewById(R.id.submit).setVisibility(View.VISIBLE);
                // Uses the same log label as the other registration tasks.
                executionTime.showTimeInLog("RegistrationTask");
            }
        }
    }
}
