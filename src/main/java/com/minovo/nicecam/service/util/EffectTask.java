/*
 * AsyncTask template that forwards its three stages to prepare, doInBack and postExecute, which
 * subclasses supply.
 */
package com.minovo.nicecam.service.util;

import android.os.AsyncTask;

public abstract class EffectTask extends AsyncTask<Object, Integer, Boolean> {

	@Override
	public void onPreExecute() {
		this.prepare();
	}

	@Override
	public Boolean doInBackground(Object... params) {
		
		// params are ignored and false is returned, so the result passed on to onPostExecute is
		// false.
		this.doInBack();
		
		return false;
	}

	@Override
	public void onPostExecute(Boolean result) {
		this.postExecute();
	}
	

	public abstract void prepare();
	public abstract void doInBack();
	public abstract void postExecute();

}
