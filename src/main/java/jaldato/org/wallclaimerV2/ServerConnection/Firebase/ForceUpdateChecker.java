/*
 * Reads the forced-update settings from Firebase Remote Config and, when the update flag is on and
 * the configured minimum version code is higher than the installed app's version code, passes the
 * store URL to an OnUpdateNeededListener. Builder collects the context and listener; Builder.check
 * builds the checker and runs check in one call. check only reads values the shared Remote Config
 * instance already holds and never fetches, so it sees whatever was last activated.
 */
package jaldato.org.wallclaimerV2.ServerConnection.Firebase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {
	private static final String TAG = ForceUpdateChecker.class.getSimpleName();

	public static final String KEY_UPDATE_REQUIRED = "force_update_required";
	public static final String KEY_NEW_MINIMUM_VERSION = "force_new_minimum_version";
	public static final String KEY_UPDATE_URL = "force_update_store_url";

	public static final String KEY_SHOW_DELETE_ACCOUNT_BUTTON = "show_delete_account_button";
	public static final String KEY_WARNING_POLICY_CHANGE = "warning_policy_change";


	private Context context;
	private OnUpdateNeededListener onUpdateNeededListener;

	public static Builder with(Context context) {
		return new Builder(context);
	}

	public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
		this.context = context;
		this.onUpdateNeededListener = onUpdateNeededListener;
	}

	/**
	 * Example: flag true, minimum "42" and installed version code 40 calls the listener with the
	 * configured URL; a minimum of "40" does not, because the comparison is strictly greater.
	 */
	public void check() {
		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
			String MinimumVersion = remoteConfig.getString(KEY_NEW_MINIMUM_VERSION);
			int minVersion;
			try {
				minVersion = Integer.parseInt(MinimumVersion);
			} catch (NumberFormatException e) {
				//log error;
				Bundle bundle = new Bundle();
				bundle.putString("class_name", TAG);
				bundle.putString("error", "NumberFormatException getting version code");

				FirebaseAnalytics.getInstance(context).logEvent("convert_version_code", bundle);
				// An unparseable minimum is logged as an analytics event and then treated as 0,
				// which is never greater than the version code read below, so bad config never
				// forces an update.
				minVersion = 0;
			}
			int currentVersion = getAppVersion(context);
			String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);
			if (minVersion > currentVersion) {
				onUpdateNeededListener.onUpdateNeeded(updateUrl);
			}
		}
	}

	/**
	 * Returns 0 if the package info cannot be found, in which case any positive configured minimum
	 * triggers the update callback.
	 */
	private int getAppVersion(Context context) {
		int result = 0;
		try {
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public static class Builder {
		private Context context;
		private OnUpdateNeededListener onUpdateNeededListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
			this.onUpdateNeededListener = onUpdateNeededListener;
			return this;
		}

		public ForceUpdateChecker build() {
			return new ForceUpdateChecker(context, onUpdateNeededListener);
		}

		/**
		 * Builds and checks immediately; the listener may already have been called when the
		 * checker is returned.
		 */
		public ForceUpdateChecker check() {
			ForceUpdateChecker forceUpdateChecker = build();
			forceUpdateChecker.check();

			return forceUpdateChecker;
		}
	}


	public interface OnUpdateNeededListener {
		void onUpdateNeeded(String updateUrl);
	}
}
