/*
 * Collects a phone number and registers it with the server as the first registration step. Submit
 * checks the length. RegistrationTask then converts the number and posts it as JSON. On a 200 it
 * stores the returned user details and the number in Global, then moves to ActivationFragment,
 * which reads both. The click handler, the background work and onPostExecute all share
 * phoneNumber.
 */
package ir.velvotia.tv3.registration;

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
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.TextUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class PhoneFragment extends Fragment {
    private View masterView;
    private CoordinatorLayout coordinator;
    /**
     * Overwritten at each submit. doInBackground replaces it with its converted form, and
     * onPostExecute saves that form.
     */
    private String phoneNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        masterView = inflater.inflate(R.layout.fragment_phone, container, false);
        coordinator = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator);
        // Prefills a number saved by an earlier successful submit, as when ActivationFragment
        // sends the user back here.
        if (!Global.getPhone().isEmpty())
            ((EditText) masterView.findViewById(R.id.phone_number)).setText(Global.getPhone());
        masterView.findViewById(R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RegistrationActivity) PhoneFragment.this.getActivity()).changePage(new GreetingFragment());
                    }
                });
        masterView.findViewById(R.id.submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneNumber = ((EditText) masterView.findViewById(R.id.phone_number)).getText().toString();
                        // The length is counted in characters before digit conversion. A
                        // ten-character entry is rejected and any eleven-character entry passes.
                        // Any empty entry also fails the length test.
                        if (phoneNumber.isEmpty() || phoneNumber.length() < 11)
                            Toast.makeText(getActivity(), R.string.msg_entry_phone_correct, Toast.LENGTH_SHORT).show();
                        else {
                            new RegistrationTask().execute();
                        }
                    }
                });
        return masterView;
    }

    /**
     * A fresh instance runs for each attempt. Snackbar retries resend the phoneNumber field as it
     * stands at that moment.
     */
    private class RegistrationTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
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
                // Cancelled here, so neither doInBackground nor onPostExecute runs, which is why
                // the views are restored just above.
                cancel(true);
                Snackbar snackbar = Snackbar.make(coordinator, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new RegistrationTask().execute();
                            }
                        });
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            try {
                String urlExecute = "https://api.app.example/v2.0/users";
                // Converted on the background thread. The converted value is the one that is sent
                // and the one onPostExecute stores.
                phoneNumber = TextUtil.persianNumberToEnglish(phoneNumber);
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("phone", phoneNumber);
                String parameter = WebAPIUtil.getEncodedJsonParameter(paramMap, false);
                // unquote nested JSON object values
                parameter = parameter.replace('"', '|');
                parameter = parameter.replace(":|{", ":{");
                parameter = parameter.replace("}|,", "},");
                parameter = parameter.replace('|', '"');
                ByteArrayEntity entity = new ByteArrayEntity(parameter.getBytes("UTF-8"));
                return WebAPIUtil.requestPost(urlExecute, entity);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Status 0 stands for any exception while encoding or during requestPost, and
                // onPostExecute answers it with a retry snackbar.
                return new WebAPIUtil.RestResult(0, ex.getMessage());
            }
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
                                    new RegistrationTask().execute();
                                }
                            });
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
                else {
                    if (jsonObj.getStatusCode() != HttpStatus.SC_OK) {
                        // Non-200 bodies are parsed for "message". A body without that field
                        // throws into the catch, which only logs it.
                        String _msg = new JSONObject(jsonObj.getResultContent()).getString("message");
                        Toast.makeText(getActivity(), _msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject _resultObj = new JSONObject(jsonObj.getResultContent());
                        // The whole response object goes to Global.setUserDetail.
                        // ActivationFragment later builds its sessions path from
                        // Global.getUserID().
                        Global.setUserDetail(_resultObj);
                        Global.setPhone(phoneNumber);
                        ((RegistrationActivity) PhoneFragment.this.getActivity()).changePage(new ActivationFragment());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every outcome that reaches onPostExecute, parse failures included, so
                // submit is always shown again.
                masterView.findViewById(R.id.progress).setVisibility(View.GONE);
                masterView.findViewById(R.id.submit).setVisibility(View.VISIBLE);
                executionTime.showTimeInLog("RegistrationTask");
            }
        }
    }
}
