/*
 * Runs package-change handling as a scheduled job: onStartJob pulls an Intent from the job's
 * transient extras under the key INTENT_PARAMS and, for the ACTION_PKG_CHANGE action, hands it to
 * PackageChangeReceiver.handlePackageChange on a background AsyncTask. Returning true keeps the
 * job open until onPostExecute calls jobFinished without rescheduling.
 */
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

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override public boolean onStartJob(JobParameters params) {

		// getTransientExtras exists only from API 26, hence the RequiresApi O on this method; a
		// missing bundle or intent ends the job at once.
		if (params == null || params.getTransientExtras() == null)
			return false;

		Intent intent = (Intent) params.getTransientExtras().getParcelable("INTENT_PARAMS");

		if (intent == null)
			return false;

		String action = intent.getAction();

		if (AppConstants.ACTION_PKG_CHANGE.equals(action)) {
			// Each job gets its own task, since an AsyncTask runs only once.
			newWorker(params, intent).execute();
			return true;
		}

		return false;
	}

	@Override public boolean onStopJob(JobParameters params) {
		// Returning false means a stopped job is not rescheduled; the running task itself is not
		// cancelled here.
		return false;
	}

	private AsyncTask<Void, Void, Void> newWorker(final JobParameters jobParams, final Intent intent) {
		return new AsyncTask<Void, Void, Void>() {

		@Override protected Void doInBackground(Void... params) {

			PackageChangeReceiver.handlePackageChange(PackageChangeJobService.this, intent);

			return null;
		}

		@Override protected void onPostExecute(Void aVoid) {
			// Runs on the main thread once the background work returns; false tells the scheduler
			// not to reschedule this job.
			jobFinished(jobParams, false);
			super.onPostExecute(aVoid);
		}
	};
	}
}
