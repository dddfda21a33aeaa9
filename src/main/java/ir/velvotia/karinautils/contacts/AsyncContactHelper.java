/*
 * Loads the device contacts off the UI thread through ContactHelper and hands them to an
 * OnContactGetter. beforeReadContacts runs first and afterReadContacts receives the list, and a
 * null listener skips both.
 */
package ir.velvotia.karinautils.contacts;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncContactHelper extends AsyncTask<Void, Void, Void> {

	private OnContactGetter listener;
	private Context ctx;
	private ArrayList<ContactObject> contacts;

	public AsyncContactHelper(Context ctx, OnContactGetter listener) {
		this.listener = listener;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null)
			listener.beforeReadContacts();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Stored in a field because doInBackground returns nothing, and onPostExecute reads it
		// from there.
		contacts = ContactHelper.getInstance(ctx).getContacts();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null)
			listener.afterReadContacts(contacts);
	}

}
