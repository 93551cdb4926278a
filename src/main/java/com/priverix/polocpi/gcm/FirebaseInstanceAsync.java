/*
 * Runs on an AsyncTask worker thread, deleting the current Firebase instance id and then
 * requesting a new one. The new token is stored under "registration_id" in Base's prefs. The token
 * fetch is asynchronous, so the listener may write the preference after doInBackground returns.
 */
package com.priverix.polocpi.gcm;

import android.os.AsyncTask;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.priverix.polocpi.Base;

import java.io.IOException;

/**
 * Creates a new registered id
 */

public class FirebaseInstanceAsync extends AsyncTask<Void, Void, Void> {
	private Base base;

	/**
	 * The constructor
	 * @param base The base class
	 */
	public FirebaseInstanceAsync(Base base) {
		this.base = base;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			// This blocking delete runs before the new id is requested, so the token the listener
			// receives belongs to the new instance.
			FirebaseInstanceId.getInstance().deleteInstanceId();
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					base.prefs.edit().putString("registration_id",
							instanceIdResult.getToken()).apply();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
