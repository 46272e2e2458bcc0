package app.util;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.master.booster.receiver.PackageChangeReceiver;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PackageChangeJobService extends JobService {

	private Intent intent;
	private JobParameters jobParams;
	/**
	 * Transient extras need API 26, stricter than the class annotation.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override public boolean onStartJob(JobParameters params) {

		jobParams = params;

		if (params == null || params.getTransientExtras() == null)
			return false;

		intent = (Intent) params.getTransientExtras().getParcelable("INTENT_PARAMS");

		if (intent == null)
			return false;

		String action = intent.getAction();

		if (AppConstants.ACTION_PKG_CHANGE.equals(action)) {
			// The AsyncTask field can run only once. A second matching job on the same service
			// instance throws IllegalStateException.
			worker.execute();
		}

		// Returns true for any intent, even a non-matching action. Then no work runs and
		// jobFinished is never called for that job.
		return true;
	}

	@Override public boolean onStopJob(JobParameters params) {
		return false;
	}

	private AsyncTask<Void, Void, Void> worker = new AsyncTask<Void, Void, Void>() {

		@Override protected Void doInBackground(Void... params) {

			PackageChangeReceiver.handlePackageChange(PackageChangeJobService.this, intent);

			return null;
		}

		@Override protected void onPostExecute(Void aVoid) {
			// Asks for a reschedule after every run, even a successful one.
			jobFinished(jobParams, true);
			super.onPostExecute(aVoid);
		}
	};
}
