/*
 * Runs one round of data fetching and reports its outcome to the callbacks at most once. A shared
 * counter is set to six, and each step counts itself down through requestFinished, whether it is a
 * web request, the notification setup or a step skipped for this user. Self info, class names and
 * teaching classes abort the round on failure. Children, news and notification setup count as done
 * even when they fail. A timestamp in settings makes an unforced call within a day skip the
 * network.
 */
package net.norroria.android.json;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetSelfInfoResponse;
import net.norroria.android.json.model.response.LatestNewsResponse;
import net.norroria.android.json.model.response.ListChildrenResponse;
import net.norroria.android.json.model.response.ListClassNamesResponse;
import net.norroria.android.json.model.response.ListMyTeachingClassResponse;
import net.norroria.android.model.Setting;
import net.norroria.android.model.UserRole;
import net.norroria.android.notification.NotificationHelper;

public class Synchronizer {
	/**
	 * Must equal the six steps in execute: self info, class names, children, news, notifications
	 * and teaching classes.
	 */
	private static final int REQUEST_COUNT = 6;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	public static final long MILLIS_BETWEEN_SYNCS = 86400000; // one day

	private SynchronizerCallbacks mCallbacks;

	/**
	 * Counts down as replies arrive on other callbacks, so it is atomic.
	 */
	private AtomicInteger mRequests = new AtomicInteger();
	private CharSequence mError = null;
	private boolean mCallbacksCalled = false;

	public static interface SynchronizerCallbacks {
		void synchronizerFinished();
		void synchronizerAborted(CharSequence message);
	}


	public static void sync(boolean ignoreTimestamp, SynchronizerCallbacks callbacks) {
		new Synchronizer(callbacks).execute(ignoreTimestamp);
	}

	private Synchronizer(SynchronizerCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	private void execute(boolean ignoreTimestamp) {
		if (!ignoreTimestamp) {
			long timestampForLastSync = Controllers.settings.getLong(Setting.LAST_SYNC_TIMESTAMP, 0);
			long currentTimestamp = new Date().getTime();

			// With a last sync at T and now T + 3,600,000 (one hour), the difference is within a
			// day and the round is skipped. The default 0 means never synced, so the round always
			// runs.
			if (currentTimestamp - timestampForLastSync <= MILLIS_BETWEEN_SYNCS) {
				// Already recently synchronized, skipping synchronization.
				for (int i = 0; i < REQUEST_COUNT; ++i) {
					requestFinished();
				}
				return;
			}
		}

		// Set before any request starts, so an early reply cannot count down from the wrong value.
		mRequests.set(REQUEST_COUNT);
		mError = null;

		UserRole currentRole = UserRole.getCurrentRole();

		JsonRequests.getSelfInfo(ESchoolApplication.getInstance(), new JsonResponseHandler<GetSelfInfoResponse>(GetSelfInfoResponse.class) {
			@Override
			public void OnSuccess(GetSelfInfoResponse response) {
				// Counted once the answer is stored (OnFinish can come before that); a failure
				// aborts instead.
				Synchronizer.this.requestFinished();
			}

			@Override
			public void OnFailure(String message, Throwable exception) {
				Synchronizer.this.abort(message);
			}
		});

		JsonRequests.listClassNames(ESchoolApplication.getInstance(), new JsonResponseHandler<ListClassNamesResponse>(ListClassNamesResponse.class) {
			@Override
			public void OnSuccess(ListClassNamesResponse response) {
				Synchronizer.this.requestFinished();
			}

			@Override
			public void OnFailure(String message, Throwable exception) {
				Synchronizer.this.abort(message);
			}
		});

		JsonRequests.listChildren(ESchoolApplication.getInstance(), new JsonResponseHandler<ListChildrenResponse>(ListChildrenResponse.class) {
			@Override
			public void OnSuccess(ListChildrenResponse response) {
				Synchronizer.this.requestFinished();
			}
			
			@Override
			public void OnFailure(String message, Throwable exception) {
				Synchronizer.this.requestFinished();
			}
		});

		JsonRequests.latestNews(ESchoolApplication.getInstance(), new JsonResponseHandler<LatestNewsResponse>(LatestNewsResponse.class) {
			@Override
			public void OnSuccess(LatestNewsResponse response) {
				Synchronizer.this.requestFinished();
			}
			
			@Override
			public void OnFailure(String message, Throwable exception) {
				Synchronizer.this.requestFinished();
			}
		});

		// Notification setup
		if (!NotificationHelper.notificationsFirstTime() &&
			!NotificationHelper.areGCMNotificationsEnabled() &&
		    !NotificationHelper.areIGetUINotificationsEnabled())
		{
			// No setup is needed when this is not the first run and neither notification service
			// is enabled, so the step counts at once.
			requestFinished();
		}
		else {
			NotificationHelper.setupNotifications(ESchoolApplication.getInstance(), false, new NotificationHelper.SetupNotificationsCallbacks() {
				@Override
				public void onSuccess(boolean usingGCM, boolean usingIGetUI) {
					Synchronizer.this.requestFinished();
				}

				@Override
				public void onFailure() {
					Synchronizer.this.requestFinished();
				}
			});
		}

		if (currentRole.isTeacher()) {
			JsonRequests.listMyTeachingClass(ESchoolApplication.getInstance(), new JsonResponseHandler<ListMyTeachingClassResponse>(ListMyTeachingClassResponse.class) {
				@Override
				public void OnSuccess(ListMyTeachingClassResponse response) {
					Synchronizer.this.requestFinished();
				}

				@Override
				public void OnFailure(String message, Throwable exception) {
					Synchronizer.this.abort(message);
				}
			});
		} else {
			// Users who are not teachers have no teaching classes to fetch, so this step counts at
			// once.
			requestFinished();
		}

		// Save last sync timestamp; an abort clears it, so the next start syncs again
		Controllers.settings.put(Setting.LAST_SYNC_TIMESTAMP, new Date().getTime());
	}

	/**
	 * Only the first error is kept and reported. Once it is set, requestFinished stops counting,
	 * so synchronizerFinished is never called, and the sync counts as not done.
	 */
	private void abort(CharSequence message) {
		if (mError == null) {
			mError = message;
			// With the timestamp cleared, getLong falls back to 0, so the next unforced call syncs
			// again.
			Controllers.settings.clear(Setting.LAST_SYNC_TIMESTAMP);
			// The flag stops an abort from being reported after synchronizerFinished has already
			// fired.
			if (mCallbacks != null && !mCallbacksCalled) {
				mCallbacks.synchronizerAborted(message);
				mCallbacksCalled = true;
			}
		}
	}

	private void requestFinished() {
		// After an abort, counting stops and the finished callback cannot follow.
		if (mError != null) return;

		// Checking for at most 0 rather than exactly 0 also covers the skip path, where the
		// counter goes negative.
		if (mRequests.decrementAndGet() <= 0) {
			if (mCallbacks != null && !mCallbacksCalled) {
				mCallbacks.synchronizerFinished();
				mCallbacksCalled = true;
			}
		}
	}
}
