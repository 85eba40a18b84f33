/*
 * Shows one checkbox that reflects whether GCM or IGetUI push notifications are on, and turns both
 * channels on or off when the user toggles it. Enabling runs asynchronously through
 * NotificationHelper: the checkbox is locked and a progress bar shown until a success or failure
 * callback arrives, and then the checkbox is re-read from the stored flags. Disabling runs at
 * once, clearing each enabled channel's flag and asking its helper to unregister. findViews must
 * run before initViews, which attaches the listener.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.notification.GcmHelper;
import net.norroria.android.notification.IGetUIHelper;
import net.norroria.android.notification.NotificationHelper;
import net.norroria.android.ui.BaseFragment;

public class NotificationSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

	private CheckBox vChkNotificationsEnabled;
	private ProgressBar vProgressNotifications;

	public static NotificationSettingsFragment newInstance() {
		return new NotificationSettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_notifications);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
	) {
		View rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);
		findViews(rootView);
		initViews();
		return rootView;
	}

	/**
	 * The box is checked if either channel is on, so GCM off and IGetUI on still shows it checked.
	 */
	private void refreshNotificationsEnabled() {
		boolean enabled = (
			NotificationHelper.areGCMNotificationsEnabled() ||
			NotificationHelper.areIGetUINotificationsEnabled()
		);
		vChkNotificationsEnabled.setChecked(enabled);
	}

	private void disableNotifications() {
		unregisterGCMNotifications();
		unregisterIGetUINotifications();
	}

	private void enableNotifications() {
		setNotificationsCheckboxRefreshing(true);
		// If setup fails and both flags stay off, the refresh unchecks the box, and the listener
		// then calls disableNotifications, which finds no enabled channel and makes no calls.
		NotificationHelper.setupNotifications(mActivity, true, new NotificationHelper.SetupNotificationsCallbacks() {

			@Override
			public void onSuccess(boolean usingGCM, boolean usingIGetUI) {
				setNotificationsCheckboxRefreshing(false);
				refreshNotificationsEnabled();
				ESchoolApplication.LogInfo(
					"Notifications enabled, GCM: %s, IGetUI: %s", usingGCM, usingIGetUI
				);
			}

			@Override
			public void onFailure() {
				setNotificationsCheckboxRefreshing(false);
				refreshNotificationsEnabled();
			}
		});
	}

	/**
	 * The flag guard means unchecking again sends no second unregister request; the flag is
	 * cleared before the helper is called.
	 */
	private void unregisterGCMNotifications() {
		if (NotificationHelper.areGCMNotificationsEnabled()) {
			NotificationHelper.setGCMNotificationsEnabled(false);
			GcmHelper.unregisterForGcm(mActivity.getApplicationContext(), null);
		}
	}

	private void unregisterIGetUINotifications() {
		if (NotificationHelper.areIGetUINotificationsEnabled()) {
			NotificationHelper.setIGetUINotificationsEnabled(false);
			IGetUIHelper.unregisterIGetUIClientOnServer(mActivity.getApplicationContext(), null);
		}
	}

	/**
	 * Locking the checkbox while refreshing stops the user from starting another setup or a
	 * disable before the current setup reports back.
	 */
	private void setNotificationsCheckboxRefreshing(boolean refreshing) {
		vChkNotificationsEnabled.setEnabled(!refreshing);
		vProgressNotifications.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the notifications checkbox is handled, so events from any other button are ignored.
		if (buttonView == vChkNotificationsEnabled) {
			if (isChecked) {
				enableNotifications();
			} else {
				disableNotifications();
			}
		}
	}

	private void initViews() {
		// The stored state is applied before the listener is attached, so this initial setChecked
		// does not start an enable or disable.
		refreshNotificationsEnabled();
		setNotificationsCheckboxRefreshing(false);
		vChkNotificationsEnabled.setOnCheckedChangeListener(this);
	}

	private void findViews(View rootView) {
		vChkNotificationsEnabled = (CheckBox) rootView.findViewById(R.id.chkNotificationsEnabled);
		vProgressNotifications = (ProgressBar) rootView.findViewById(R.id.progressNotifications);
	}
}
