// Stand-in for Aviary SDK's AviaryAsyncTask (no registry serves the SDK): PreExecute on the caller's
// thread, doInBackground on a worker, PostExecute back on the main thread.
package com.aviary.android.feather.common.utils.os;

import android.os.AsyncTask;

public abstract class AviaryAsyncTask<Params, Progress, Result> {
	private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			PreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AviaryAsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			PostExecute(result);
		}
	};

	protected abstract void PreExecute();

	protected abstract Result doInBackground(Params... params);

	protected abstract void PostExecute(Result result);

	@SafeVarargs
	public final void execute(Params... params) {
		mTask.execute(params);
	}
}
