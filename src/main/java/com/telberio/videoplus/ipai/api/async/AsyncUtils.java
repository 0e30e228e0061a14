/*
 * Runs work off the main thread behind a ProgressDialog and delivers the result, or the exception
 * thrown, back on the main thread. Both entry points wrap the work in DialogTask. DialogTask shows
 * the dialog before starting and stores any exception in doInBackground instead of letting it
 * escape. In onPostExecute it dismisses the dialog and then picks the callback.
 * doProgressDialogAsync passes the task itself as the progress listener, so the callable's
 * progress reports become dialog updates.
 */
package com.telberio.videoplus.ipai.api.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * 在后台线程执行任务，期间显示进度框，完成后在主线程回调结果或异常
 */
public class AsyncUtils {

	/**
	 * Must be called on the main thread, as AsyncTask.execute requires. When pCancelable is true,
	 * the back button hides the dialog, but the task keeps running and the callbacks still fire.
	 */
	public static <T> void doAsync(Context pContext, CharSequence pTitle, CharSequence pMessage,
			final Callable<T> pCallable, Callback<T> pCallback, Callback<Exception> pExceptionCallback, boolean pCancelable) {
		ProgressDialog dialog = new ProgressDialog(pContext);
		dialog.setTitle(pTitle);
		dialog.setMessage(pMessage);
		dialog.setCancelable(pCancelable);
		new DialogTask<T>(dialog, pCallback, pExceptionCallback) {
			@Override
			T run() throws Exception {
				return pCallable.call();
			}
		}.execute();
	}

	public static <T> void doProgressDialogAsync(Context pContext, final ProgressCallable<T> pCallable,
			Callback<T> pCallback, Callback<Exception> pExceptionCallback) {
		ProgressDialog dialog = new ProgressDialog(pContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress is shown against a maximum of 100, so the callable's progress values are
		// treated as percentages.
		dialog.setMax(100);
		dialog.setCancelable(false);
		new DialogTask<T>(dialog, pCallback, pExceptionCallback) {
			@Override
			T run() {
				return pCallable.call(this);
			}
		}.execute();
	}

	private abstract static class DialogTask<T> extends AsyncTask<Void, Integer, T> implements IProgressListener {
		private final ProgressDialog dialog;
		private final Callback<T> callback;
		private final Callback<Exception> exceptionCallback;
		/**
		 * This is written on the worker thread and read in onPostExecute; AsyncTask runs
		 * doInBackground before onPostExecute.
		 */
		private Exception exception;

		DialogTask(ProgressDialog dialog, Callback<T> callback, Callback<Exception> exceptionCallback) {
			this.dialog = dialog;
			this.callback = callback;
			this.exceptionCallback = exceptionCallback;
		}

		abstract T run() throws Exception;

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				exception = e;
				// The null return is ignored on failure. onPostExecute checks exception, so a
				// callable that really returns null still reaches callback.
				return null;
			}
		}

		@Override
		public void onProgressChanged(int progress) {
			// Called from the worker thread; publishProgress moves the value to onProgressUpdate
			// on the main thread, where the dialog may be touched.
			publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(T result) {
			dialog.dismiss();
			// callback is invoked without a null check, so every caller must supply one.
			// exceptionCallback may be null, and then the error is only printed.
			if (exception == null) {
				callback.onCallback(result);
			} else if (exceptionCallback != null) {
				exceptionCallback.onCallback(exception);
			} else {
				exception.printStackTrace();
			}
		}
	}
}
