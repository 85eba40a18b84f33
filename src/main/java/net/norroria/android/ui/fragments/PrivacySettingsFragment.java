/*
 * Loads the user's privacy settings from the server, shows them as three toggles for hiding email,
 * phone and address, and sends the toggle states back when Save is clicked. While the load runs,
 * the body is hidden and the status layout shown. A successful load fills the toggles and a failed
 * one closes the fragment with the error. Saving is blocked while a save is running, reports the
 * result as a crouton and closes the fragment on success.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.json.model.response.GetPrivacySettingResponse;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;

public class PrivacySettingsFragment extends BaseFragment
	implements View.OnClickListener {

	/**
	 * Holds the loaded settings; it is set only when the load succeeds, and updateViews reads it.
	 */
	private GetPrivacySettingResponse mResponse;

	private LinearLayout vLayoutStatus;
	private TextView vTxtStatusMessage;
	private ToggleButton vTglEmail;
	private ToggleButton vTglPhone;
	private ToggleButton vTglAddress;
	private Button vBtnSave;
	private ScrollView vScrollBody;

	/**
	 * Set when a save request is sent and cleared in its OnFinish, so repeated Save taps during a
	 * save are ignored.
	 */
	private boolean mUpdateInProgress = false;

	public static PrivacySettingsFragment newInstance() {
		return new PrivacySettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_privacy_settings);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
	) {
		View rootView = inflater.inflate(R.layout.fragment_privacy_settings, container, false);
		findViews(rootView);
		findProgressViews(rootView);
		initViews();
		return rootView;
	}

	private void attemptUpdate() {
		if (!mUpdateInProgress) {

			// A checked toggle means the field is hidden, matching the hide flags that updateViews
			// copies from the response.
			boolean hideEmail = vTglEmail.isChecked();
			boolean hidePhone = vTglPhone.isChecked();
			boolean hideAddress = vTglAddress.isChecked();

			// The flag is set and the progress shown before the request is sent, so a second tap
			// in the meantime finds the flag set and does nothing.
			mUpdateInProgress = true;
			UIHelper.showProgress(true, vScrollBody, vLayoutStatus);
			JsonRequests.updatePrivacySetting(
				mActivity,
				hideEmail,
				hidePhone,
				hideAddress,
				new JsonResponseHandler<JsonResponse>(
					JsonResponse.class
				) {
					@Override
					public void OnFailure(String error, Throwable tr) {
						mActivity.croutonAlert(R.string.privacy_settings_save_failed);
					}

					@Override
					public void OnFinish() {
						UIHelper.showProgress(false, vScrollBody, vLayoutStatus);
						mUpdateInProgress = false;
					}

					@Override
					public void OnSuccess(JsonResponse result) {
						mActivity
							.croutonConfirm(R.string.privacy_settings_saved_successfully);
						// The fragment closes only on success; after a failure it stays open with
						// the user's toggle choices.
						popFragment();
					}
				}
			);
		}
	}

	private void initViews() {
		// The status layout stays visible until the load's OnFinish swaps it back for the body.
		vScrollBody.setVisibility(View.GONE);
		vLayoutStatus.setVisibility(View.VISIBLE);

		vBtnSave.setOnClickListener(this);

		// The settings are fetched again each time the view is created.
		JsonRequests.getPrivacySetting(
			mActivity,
			new JsonResponseHandler<GetPrivacySettingResponse>(
				GetPrivacySettingResponse.class
			) {

				@Override
				public void OnFinish() {
					UIHelper.showProgress(false, vScrollBody, vLayoutStatus);
				}

				@Override
				public void OnSuccess(GetPrivacySettingResponse result) {
					mResponse = result;
					updateViews();
				}

				@Override
				public void OnFailure(String error, Throwable tr) {
					// On a load failure the fragment is closed and the error text from the handler
					// is shown as an alert.
					popFragment();
					mActivity.croutonAlert(error);
				}
			}
		);
	}

	/**
	 * Requires mResponse and its data to be set, which holds because only a successful load calls
	 * this. The hideTelephone field drives the phone toggle.
	 */
	private void updateViews() {

		vTglEmail.setChecked(mResponse.data.hideEmail);
		vTglPhone.setChecked(mResponse.data.hideTelephone);
		vTglAddress.setChecked(mResponse.data.hideAddress);
	}

	@Override
	public void onClick(View v) {
		if (v == vBtnSave) {
			attemptUpdate();
		}
	}

	/**
	 * These status views are the ones showProgress swaps with the scroll body.
	 */
	private void findProgressViews(View rootView) {
		vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
		vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
	}

	private void findViews(View rootView) {

		vScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);

		vTglEmail = (ToggleButton) rootView.findViewById(R.id.tglEmail);
		vTglPhone = (ToggleButton) rootView.findViewById(R.id.tglPhone);
		vTglAddress = (ToggleButton) rootView.findViewById(R.id.tglAddress);

		vBtnSave = (Button) rootView.findViewById(R.id.btnSave);
	}
}
