/*
 * Shows the app's version line and two tappable entries: one opens the feedback screen, the other
 * asks the server whether a newer version exists. onCreateView finds the views, and then init
 * wires both clicks to onClick and fills the version text from
 * ESchoolApplication.getVersionString(). checkNewVersion swaps the check entry for a progress bar
 * and sets mIsCheckingNewVersion, which makes repeated taps do nothing until the handler's
 * OnFinish restores the entry. A non-null response.data opens the new-version dialog. A null data
 * and a failed request both show the same "no new version" notice.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.CheckNewVersionResponse;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.ESchoolDialog;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

	// UI references.
	private TextView vTxtNameVersion, vTxtFeedback, vTxtCheckVersion;
	private ProgressBar vProgressCheckVersion;

	/**
	 * While true, checkNewVersion does nothing, so a second tap can't start a parallel request.
	 */
	private boolean mIsCheckingNewVersion = false;

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_about);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container,
				false);
		findViews(rootView);
		init();
		return rootView;
	}

	private void init() {
		// Both entries share this fragment as listener, and onClick tells them apart by comparing
		// view references.
		vTxtFeedback.setOnClickListener(this);
		vTxtCheckVersion.setOnClickListener(this);
		// Fills the format string's argument with the version string; init runs after findViews,
		// so the text views are already set.
		vTxtNameVersion.setText(getString(R.string.about_version_format,
		        ESchoolApplication.getVersionString()));
	}

	private void checkNewVersion() {

		if (!mIsCheckingNewVersion) {
			mIsCheckingNewVersion = true;

			// INVISIBLE keeps the text's space in the layout, so the row doesn't collapse while
			// the progress bar shows in its place.
			vTxtCheckVersion.setVisibility(View.INVISIBLE);
			vProgressCheckVersion.setVisibility(View.VISIBLE);

			JsonRequests.checkNewVersion(mActivity,
			        new JsonResponseHandler<CheckNewVersionResponse>(CheckNewVersionResponse.class) {

				        @Override
				        public void OnFinish() {
					        mIsCheckingNewVersion = false;

					        vTxtCheckVersion.setVisibility(View.VISIBLE);
					        // GONE takes the progress bar out of the layout, not just out of
					        // sight.
					        vProgressCheckVersion.setVisibility(View.GONE);
				        }

				        @Override
				        public void OnSuccess(CheckNewVersionResponse response) {
					        // data carries the new version's details passed to the dialog; null
					        // means the server reported nothing newer.
					        if (response.data != null) {
						        ESchoolDialog.showNewVersionAvailableDialog(
						                mActivity, response.data, null);
					        } else {
						        mActivity
						                .croutonInfo(R.string.check_version_no_new_version);
					        }
				        }

				        @Override
				        public void OnFailure(String error, Throwable tr) {
					        mActivity
					                .croutonInfo(R.string.check_version_no_new_version);
				        }
			        });
		}
	}

	@Override
	public void onClick(View v) {

		if (v == vTxtFeedback) {
			// Creates a fresh feedback fragment on each tap and hands it to addToActivity with the
			// host activity.
			AboutFeedbackFragment.newInstance().addToActivity(mActivity);
		} else if (v == vTxtCheckVersion) {
			checkNewVersion();
		}
	}

	private void findViews(View rootView) {
		vTxtNameVersion = (TextView) rootView.findViewById(R.id.txtNameVersion);
		vTxtFeedback = (TextView) rootView.findViewById(R.id.txtFeedback);
		vProgressCheckVersion = (ProgressBar) rootView
		        .findViewById(R.id.progressCheckVersion);
		vTxtCheckVersion = (TextView) rootView
		        .findViewById(R.id.txtCheckVersion);
	}
}
