/*
 * Verifies an activation code for the phone held in Global and opens a session for that user.
 * onCreateView starts a one-second countdown on a Timer thread. Each tick posts its text to the UI
 * thread, and when remainSec reaches 0 the back and send-again buttons appear. Submitting a
 * non-empty code runs CreateSessionTask. It posts the code with device details, stores any access
 * token, stops the countdown and picks the next screen from Global.getUserStatus(). The countdown,
 * the back button, onDestroy and the success path all share runTimer, and each may cancel it.
 */
package ir.velvotia.tv3.registration;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.Config;
import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.TextUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class ActivationFragment extends Fragment {
    private View masterView;
    private CoordinatorLayout coordinator;
    private String activationCode;
    private int remainSec=Config.LIMIT_WAIT_FOR_SMS;
    /**
     * Runs on the Timer's own thread, so every view change goes through runOnUiThread. With a
     * limit of 3, the ticks at 0, 1 and 2 seconds show 3, 2 and 1. The tick at 3 seconds finds
     * remainSec at 0, reveals the buttons and cancels itself.
     */
    private TimerTask runTimer = new TimerTask() {
        @Override
        public void run() {
            try {
                if (remainSec==0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                            // Keeps the animation's end state, so the buttons stay slid in and,
                            // below, the countdown stays faded out.
                            slideLeft.setFillAfter(true);
                            masterView.findViewById(R.id.back).setVisibility(View.VISIBLE);
                            masterView.findViewById(R.id.back).startAnimation(slideLeft);
                            masterView.findViewById(R.id.send_again).setVisibility(View.VISIBLE);
                            masterView.findViewById(R.id.send_again).startAnimation(slideLeft);
                            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                            fadeOut.setFillAfter(true);
                            masterView.findViewById(R.id.count_down).startAnimation(fadeOut);
                        }
                    });
                    // Stops further ticks. remainSec stays at 0, so without this the reveal branch
                    // would run again every second.
                    cancel();
                } else {
                    // Built before remainSec is decremented, so the posted runnable shows this
                    // tick's value and not the next one.
                    final String remainTime= String.format(getActivity().getString(R.string.remain_time),
                            TextUtil.englishNumberToPersian(String.valueOf(remainSec)));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView)masterView.findViewById(R.id.count_down)).setText(remainTime);
                        }
                    });
                    remainSec--;
                }
            } catch (Exception ex) {
                // An exception in one tick is only logged. The task stays scheduled and runs again
                // on the next tick.
                ex.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        masterView = inflater.inflate(R.layout.fragment_activation, container, false);
        // The coordinator belongs to the host activity, not to this layout, and anchors the retry
        // snackbars.
        coordinator = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator);
        masterView.findViewById(R.id.submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is read once at submit time and passed through
                        // TextUtil.persianNumberToEnglish before the emptiness check. Snackbar
                        // retries resend this value, not the current field text.
                        activationCode = TextUtil.persianNumberToEnglish(((EditText) masterView.findViewById(R.id.active_code)).getText().toString());
                        if (activationCode.isEmpty())
                            Toast.makeText(getActivity(), R.string.msg_entry_active_code, Toast.LENGTH_SHORT).show();
                        else {
                            new CreateSessionTask().execute();
                        }
                    }
                });
        masterView.findViewById(R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runTimer.cancel();
                        ((RegistrationActivity) ActivationFragment.this.getActivity()).changePage(new PhoneFragment());
                    }
                });
        // Returns to PhoneFragment, which prefills the number from Global.getPhone() so it can be
        // submitted again.
        masterView.findViewById(R.id.send_again)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RegistrationActivity) ActivationFragment.this.getActivity()).changePage(new PhoneFragment());
                    }
                });
        // The first tick runs at once (delay 0), then one runs every 1000 ms. The Timer is not
        // kept, so the countdown is stopped only through runTimer.cancel().
        new Timer().schedule(runTimer, 0,1000);
        return masterView;
    }

    @Override
    public void onDestroy() {
        runTimer.cancel();
        super.onDestroy();
    }

    /**
     * A new instance is created for every attempt, retries included, because an AsyncTask can be
     * executed only once.
     */
    private class CreateSessionTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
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
                // Cancelling in onPreExecute means doInBackground and onPostExecute do not run for
                // this instance. That is why the progress and submit views are restored here
                // rather than in the finally block.
                cancel(true);
                Snackbar snackbar = Snackbar.make(coordinator, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new CreateSessionTask().execute();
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
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                JSONObject jSonParam = new JSONObject();
                jSonParam.put("platform", "1");
                jSonParam.put("model", Build.MODEL);
                jSonParam.put("fingerPrint", Build.FINGERPRINT);
                jSonParam.put("host", Build.HOST);
                jSonParam.put("hardware", Build.HARDWARE);
                jSonParam.put("versionCode", String.valueOf(42));
                jSonParam.put("udid", Global.getUUID());
                jSonParam.put("versionName", "1.3.0");
                jSonParam.put("board", Build.BOARD);
                jSonParam.put("product", Build.PRODUCT);
                jSonParam.put("appVersion", String.valueOf(42));
                jSonParam.put("manufacturer", Build.MANUFACTURER);
                jSonParam.put("bootLoader", Build.BOOTLOADER);
                jSonParam.put("device", Build.DEVICE);
                jSonParam.put("brand", Build.BRAND);
                jSonParam.put("serial", "");
                jSonParam.put("display", Build.DISPLAY);
                jSonParam.put("screenWidth", String.valueOf(size.x));
                jSonParam.put("screenHeight", String.valueOf(size.y));

                // deviceInfo is nested as a real JSON object beside the phone from Global and the
                // code captured at submit. The path takes its user id from Global.getUserID().
                JSONObject jSonSession = new JSONObject();
                jSonSession.put("phone", Global.getPhone());
                jSonSession.put("code", activationCode);
                jSonSession.put("deviceInfo", jSonParam);
                ByteArrayEntity entity = new ByteArrayEntity(jSonSession.toString().getBytes("UTF-8"));
                String urlExecute = String.format("https://api.app.example/v2.0/users/%s/sessions", Global.getUserID());
                webResult = WebAPIUtil.requestPost(urlExecute, entity);

            } catch (Exception e) {
                e.printStackTrace();
                // Status code 0 stands for any exception while building the body or during
                // requestPost. onPostExecute answers it with a retry snackbar.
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
                                    new CreateSessionTask().execute();
                                }
                            });
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
                else {
                    // Any status other than 0 and 200 is an error whose body must be JSON with a
                    // "message" field. If parsing fails, the catch only logs it, and the finally
                    // block still restores submit.
                    if (jsonObj.getStatusCode() != HttpStatus.SC_OK) {
                        String _msg = new JSONObject(jsonObj.getResultContent()).getString("message");
                        Toast.makeText(getActivity(), _msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject _resultObj = new JSONObject(jsonObj.getResultContent());
                        // A 200 without accessToken keeps the earlier token and still goes on to
                        // the routing below.
                        if (_resultObj.has("accessToken"))
                            Global.setAccessToken(_resultObj.getString("accessToken"));

                        // The countdown stops on every 200 response, before any branch, including
                        // the msg_user_block one.
                        runTimer.cancel();
                        // An empty status starts notification-token registration and moves to
                        // PhoneCompleteFragment. Any status other than "4" opens MainActivity. A
                        // status of "4" shows msg_user_block and stays on this screen.
                        if (Global.getUserStatus().isEmpty()) {
                            Global.RegisterNotificationTokenTask reg= new Global.RegisterNotificationTokenTask();
                            reg.execute();
                            ((RegistrationActivity) getActivity()).changePage(new PhoneCompleteFragment());
                        } else if (!Global.getUserStatus().equals("4")) {
                            // Nothing here finishes RegistrationActivity, so it stays under
                            // MainActivity.
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        } else {
                            Toast.makeText(getActivity(), R.string.msg_user_block, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every outcome that reaches onPostExecute, so submit always returns. The
                // timing label is the same one PhoneFragment logs.
                masterView.findViewById(R.id.progress).setVisibility(View.GONE);
                masterView.findViewById(R.id.submit).setVisibility(View.VISIBLE);
                executionTime.showTimeInLog("RegistrationTask");
            }
        }
    }
}
