/*
 * Backs a list of purchasable packages: getView fills each recycled row with title, description,
 * lock state, logo and price, and a row tap builds a modal detail dialog held in mDialog. The
 * dialog's buy button starts BuyPackageTask, which posts the package id for the current user.
 * Depending on the HTTP status it shows a message, refreshes the hosting MyProfileActivity or
 * QuizDetailActivity, or opens a second dialog held in mActiveDialog that asks for a numeric code.
 * Submitting that code runs ActivePackageTask, which posts it to the path the server returned.
 * Both tasks read the dialog fields when they run, so they act on whichever dialogs were created
 * most recently.
 */
package ir.velvotia.tv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.PackageEntity;
import ir.velvotia.tv3.quiz.QuizDetailActivity;
import ir.velvotia.tv3.user.MyProfileActivity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.TextUtil;
import ir.velvotia.tv3.util.WebAPIUtil;
import ir.velvotia.tv3.util.WebAPIUtil.RestResult;

import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class PackageAdapter extends BaseAdapter {

    private List<PackageEntity> package_list;
    private Context mContext;
    /**
     * Detail dialog of the last tapped row. It is replaced on each tap and read by BuyPackageTask
     * and ActivePackageTask for its buttons, its progress view and dismissal.
     */
    private Dialog mDialog;
    /**
     * Code-entry dialog that BuyPackageTask opens on status 202 or 409 and that ActivePackageTask
     * then drives.
     */
    private Dialog mActiveDialog;

    public PackageAdapter(List<PackageEntity> data, Context context) {
        this.package_list = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return package_list.size();
    }

    @Override
    public PackageEntity getItem(int position) {
        return package_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; ids are not derived from the entities.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder vHolder;
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the ViewHolder stored in its tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_package, null);
            vHolder = new ViewHolder();
            vHolder.Description = (TextView) convertView.findViewById(R.id.description);
            vHolder.Title = (TextView) convertView.findViewById(R.id.title);
            vHolder.Logo = (ImageView) convertView.findViewById(R.id.logo);
            vHolder.HasAccess = (ImageView) convertView.findViewById(R.id.has_access);
            vHolder.Price = (TextView) convertView.findViewById(R.id.price);
            vHolder.Discount = (TextView) convertView.findViewById(R.id.discount);
            convertView.setTag(vHolder);

        } else vHolder = (ViewHolder) convertView.getTag();

        final PackageEntity packageEntity = getItem(position);
        vHolder.Title.setText(packageEntity.getTitle());
        vHolder.Description.setText(packageEntity.getDescription());
        // The access flag is a string, and only the exact value "true" shows the unlock icon; any
        // other value shows the lock.
        if (packageEntity.getHasAccess().equals("true"))
            vHolder.HasAccess.setImageResource(R.mipmap.unlock);
        else vHolder.HasAccess.setImageResource(R.mipmap.lock);
        // An empty logo URL skips loading. Otherwise Picasso scales the image to fit inside
        // 512x512.
        if (!packageEntity.getLogo().isEmpty())
            Global.mPicasso.load(packageEntity.getLogo()).resize(512, 512).centerInside().into(vHolder.Logo);
        // A discount of "0" shows a single price: the effective price goes into the Discount view
        // and the Price view is hidden. Otherwise the Discount view shows the full price struck
        // through and the Price view shows the effective price, so Discount holds the list price
        // and Price the reduced one.
        if (packageEntity.getDiscount().equals("0")) {
            String price = TextUtil.stringToCurreny(packageEntity.getEffectivePrice()) + mContext.getString(R.string.rial);
            vHolder.Discount.setText(price);
            vHolder.Price.setVisibility(View.GONE);
        } else {
            String price = TextUtil.stringToCurreny(packageEntity.getPrice()) + mContext.getString(R.string.rial);
            String discount = TextUtil.stringToCurreny(packageEntity.getEffectivePrice()) + mContext.getString(R.string.rial);
            vHolder.Discount.setPaintFlags(vHolder.Discount.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            vHolder.Discount.setText(price);
            vHolder.Price.setText(discount);
            vHolder.Price.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog and overwrites mDialog, so the purchase tasks
                // started from here act on this dialog.
                mDialog = new Dialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // A touch outside cannot close the dialog, but the key listener below still lets
                // Back close it.
                mDialog.setCancelable(false);
                mDialog.setContentView(R.layout.item_package_detail);
                mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true for every key consumes all key events, so Back is the
                        // only key that has an effect, and that effect is dismissal.
                        if (keyCode == KeyEvent.KEYCODE_BACK) dialog.dismiss();
                        return true;
                    }
                });

                TextView title = (TextView) mDialog.findViewById(R.id.title);
                title.setText(packageEntity.getTitle());

                TextView description = (TextView) mDialog.findViewById(R.id.description);
                String html = packageEntity.getDescription().trim();
                // Two trailing newlines leave blank space below the trimmed description.
                description.setText(html+"\n\n");

                TextView price = (TextView) mDialog.findViewById(R.id.price);
                TextView discount = (TextView) mDialog.findViewById(R.id.discount);
                // Uses the same two-price layout as the row: the list price is struck through in
                // the discount view and the effective price goes in the price view.
                if (packageEntity.getDiscount().equals("0")) {
                    String portal_price = TextUtil.stringToCurreny(packageEntity.getEffectivePrice()) + mContext.getString(R.string.rial);
                    discount.setText(portal_price);
                    price.setVisibility(View.GONE);
                } else {
                    String portal_price = TextUtil.stringToCurreny(packageEntity.getPrice()) + mContext.getString(R.string.rial);
                    String portal_discount = TextUtil.stringToCurreny(packageEntity.getEffectivePrice()) + mContext.getString(R.string.rial);
                    discount.setPaintFlags(discount.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                    discount.setText(portal_price);
                    price.setText(portal_discount);
                    price.setVisibility(View.VISIBLE);
                }

                ImageView logo = (ImageView) mDialog.findViewById(R.id.logo);
                if (!packageEntity.getLogo().isEmpty())
                    Global.mPicasso.load(packageEntity.getLogo()).resize(512, 512).centerInside().into(logo);
                // A user who already has access gets no buy button, so the purchase task cannot be
                // started for that package.
                if (packageEntity.getHasAccess().equals("true"))
                    mDialog.findViewById(R.id.buy_package).setVisibility(View.GONE);
                mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.findViewById(R.id.buy_package).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The package id is the task's only argument; the task reads mDialog for
                        // its UI.
                        new BuyPackageTask().execute(packageEntity.getID());
                    }
                });
                mDialog.show();
            }
        });
        convertView.setTag(vHolder);
        return convertView;
    }

    private class ViewHolder {
        private TextView Title, Description,Discount,Price;
        private ImageView Logo,HasAccess;
    }

    /**
     * Posts a purchase for one package id and reacts to the server's status code through the
     * detail dialog.
     */
    private class BuyPackageTask extends AsyncTask<String, Void, RestResult> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both buttons are hidden while the request runs, so the dialog cannot be closed or
            // the purchase repeated. The finally block in onPostExecute restores them if the
            // dialog is still open.
            mDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
            mDialog.findViewById(R.id.buy_package).setVisibility(View.GONE);
            mDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            executionTime=new ExecutionTime();
        }

        @Override
        protected RestResult doInBackground(String... params) {

            RestResult restResult;
            try {
                // The current user id from Global goes into the request path.
                String url = String.format("https://api.service.example/v2.0/users/%s/packages", Global.getUserID());
                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("packageId", params[0]);
                String jsonParameter = WebAPIUtil.getEncodedJsonParameter(parameter, false);
                // Turns every quote into '|', drops the quotes that wrap a nested object, then
                // turns the remaining '|' back into quotes. For example, {"a":"{"b":1}","c":"x"}
                // becomes {"a":{"b":1},"c":"x"}, so values that already hold JSON objects are sent
                // as objects instead of strings.
                jsonParameter = jsonParameter.replace('"', '|').replace(":|{", ":{").replace("}|,", "},").replace('|', '"');
                ByteArrayEntity buffer = new ByteArrayEntity(jsonParameter.getBytes("UTF-8"));
                restResult = WebAPIUtil.requestPost(url, buffer);

            } catch (Exception e) {
                e.printStackTrace();
                // Status 0 marks a failure with no response, and the exception message becomes the
                // content; onPostExecute maps status 0 to the try-again toast.
                restResult = new RestResult(0, e.getMessage());
            }

            return restResult;
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            try {

                // The message and redirectTo fields are optional, and each falls back to an empty
                // string.
                JSONObject jsonObject = new JSONObject(restResult.getResultContent());
                String message;
                if (jsonObject.has("message"))
                    message = jsonObject.getString("message");
                else message = "";

                String redirectTo;
                if (jsonObject.has("redirectTo"))
                    redirectTo = jsonObject.getString("redirectTo");
                else redirectTo = "";

                // Status handling: 0 asks the user to try again. 200 shows the server message,
                // closes the detail dialog and refreshes the host screen. 202 or 409 switches to
                // the code-entry dialog, and any other status shows the server's message.
                if (restResult.getStatusCode() == 0)
                    Toast.makeText(mContext, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
                else if (restResult.getStatusCode() == 200) {
                    JSONObject result = new JSONObject(restResult.getResultContent());
                    String Message = result.getString("message");
                    Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    // The refresh depends on the context type. MyProfileActivity reloads its
                    // package list, and QuizDetailActivity closes its package fragment if one is
                    // present and then shows the quiz detail.
                    if (mContext instanceof MyProfileActivity)
                        ((MyProfileActivity) mContext).getPackageList();
                    if (mContext instanceof QuizDetailActivity) {
                        if (((QuizDetailActivity) mContext).mPackageFragment != null)
                            ((QuizDetailActivity) mContext).mPackageFragment.dismiss();
                        ((QuizDetailActivity) mContext).showDetail();
                    }
                } else if (restResult.getStatusCode() == 202 || restResult.getStatusCode() == 409) {
                    mDialog.dismiss();
                    // mActiveDialog is rebuilt for each such response, and its title shows the
                    // server's message.
                    mActiveDialog = new Dialog(mContext);
                    mActiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mActiveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mActiveDialog.setCancelable(false);
                    mActiveDialog.setContentView(R.layout.item_package_active_code);
                    TextView title = (TextView) mActiveDialog.findViewById(R.id.title);
                    title.setText(message);
                    EditText active_code = (EditText) mActiveDialog.findViewById(R.id.active_code);
                    active_code.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Kept as a final copy so the submit listener can pass it to ActivePackageTask
                    // as the request path.
                    final String redirectUrl=redirectTo;
                    mActiveDialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The code is read at click time, so an empty field is sent as an
                            // empty pin.
                            EditText active_code = (EditText) mActiveDialog.findViewById(R.id.active_code);
                            String code = active_code.getText().toString();
                            new ActivePackageTask().execute(redirectUrl, code);
                        }
                    });
                    mActiveDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActiveDialog.dismiss();
                        }
                    });
                    mActiveDialog.show();
                } else {
                    JSONObject result = new JSONObject(restResult.getResultContent());
                    String errorMessage = result.getString("message");
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // After status 200, 202 or 409 the detail dialog is already dismissed and nothing
                // is restored. On any other outcome, including failures, the buttons come back and
                // the progress view hides.
                if (mDialog.isShowing()) {
                    mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.buy_package).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                }
                // Reports the ExecutionTime started in onPreExecute under this task's name.
                executionTime.showTimeInLog("BuyPackageTask");
            }
        }
    }

    /**
     * Sends the code typed into mActiveDialog to the path taken from the purchase response.
     */
    private class ActivePackageTask extends AsyncTask<String, Void, RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the progress view is shown here; the submit and cancel buttons stay usable
            // during the request.
            mActiveDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            executionTime=new ExecutionTime();
        }

        @Override
        protected RestResult doInBackground(String... params) {

            RestResult restResult;
            try {
                // params[0] is the redirectTo path, appended directly to the API base, and
                // params[1] is the typed code.
                String url  = "https://api.service.example/v2.0"+params[0];
                String otpPin=params[1];
                HashMap<String, String> param = new HashMap<>();
                param.put("otpPin", otpPin);
                String jsonParameter = WebAPIUtil.getEncodedJsonParameter(param, false);
                // Applies the same quote rewriting as BuyPackageTask.
                jsonParameter = jsonParameter.replace('"', '|').replace(":|{", ":{").replace("}|,", "},").replace('|', '"');
                ByteArrayEntity buffer = new ByteArrayEntity(jsonParameter.getBytes("UTF-8"));
                restResult = WebAPIUtil.requestPost(url, buffer);
            } catch (Exception e) {
                e.printStackTrace();
                // Here a failure returns null rather than a status-0 result, so onPostExecute ends
                // in its catch block and only hides the progress view.
                restResult = null;
            }
            return restResult;
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                JSONObject jsonObject = new JSONObject(restResult.getResultContent());
                // Any server message is shown, whatever the status.
                if (jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
                // Status 410 closes only the code dialog and leaves the detail dialog open. Status
                // 200 closes both dialogs and refreshes the host the same way BuyPackageTask does.
                // Any other status keeps the code dialog open for another attempt.
                if (restResult.getStatusCode() == 410)
                    mActiveDialog.dismiss();
                else if (restResult.getStatusCode() == 200) {
                    mActiveDialog.dismiss();
                    mDialog.dismiss();
                    if (mContext instanceof MyProfileActivity)
                        ((MyProfileActivity) mContext).getPackageList();
                    if (mContext instanceof QuizDetailActivity) {
                        if (((QuizDetailActivity) mContext).mPackageFragment != null)
                            ((QuizDetailActivity) mContext).mPackageFragment.dismiss();
                        ((QuizDetailActivity) mContext).showDetail();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs in finally, so the progress view is hidden on every outcome.
                mActiveDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                executionTime.showTimeInLog("ActivePackageTask");
            }
        }
    }
}
