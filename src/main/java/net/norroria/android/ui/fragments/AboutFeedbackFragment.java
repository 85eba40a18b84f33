/*
 * Lets the user type feedback and send it to the server through JsonRequests.addFeedback, started
 * from the options menu's send action. attemptSend reads the text and rejects an empty body with
 * an alert. Otherwise it hides the form behind a progress view, closes the keyboard and sends the
 * request. mFeedbackInProgress makes repeated send presses do nothing while a request is pending.
 * The response handler restores the form in OnFinish, confirms and pops the fragment in OnSuccess,
 * and alerts and reopens the keyboard in OnFailure. findViews and findProgressViews must run in
 * onCreateView before any of this touches the views.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;

public class AboutFeedbackFragment extends BaseFragment {

	/**
	 * Set when a send starts and cleared only in the handler's OnFinish; while it is true,
	 * attemptSend does nothing.
	 */
	private boolean mFeedbackInProgress = false;
	/**
	 * Holds the text as it was when send was pressed, so later edits don't change what the request
	 * carries.
	 */
	private String mFeedback = null;

	// UI references.
	private EditText vEdtFeedback;
	private LinearLayout vLayoutStatus;
	private ScrollView vScrollBody;
	private TextView vTxtStatusMessage;

	public static AboutFeedbackFragment newInstance() {
		return new AboutFeedbackFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_about_feedback);
		// Lets this fragment contribute its send action to the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about_feedback,
				container, false);
		findViews(rootView);
		findProgressViews(rootView);

		// Runs after findViews, which must have set vEdtFeedback, so the keyboard opens on the
		// feedback field at once.
		UIHelper.showKeyboard(vEdtFeedback);

		return rootView;
	}

	@Override
	public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.about_feedback, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		// Only the send action is handled here; any other item goes to the superclass, and its
		// result is returned.
		switch (item.getItemId()) {
		case R.id.action_send:
			attemptSend();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void attemptSend() {

		if (!mFeedbackInProgress) {
			mFeedback = vEdtFeedback.getText().toString();

			// isEmpty is true only for null or a zero-length string, so "" is rejected, but a body
			// of only spaces such as "  " is sent.
			if (TextUtils.isEmpty(mFeedback)) {

				mActivity
						.croutonAlert(R.string.inbox_send_empty_body);

			} else {

				// Show a progress spinner and send the feedback.

				mFeedbackInProgress = true;

				// Hides the scroll body behind the status layout, so the text can't be edited
				// while the request runs.
				UIHelper.showProgress(true, vScrollBody, vLayoutStatus);
				UIHelper.closeKeyboard(
						mActivity,
						vEdtFeedback.getWindowToken());

				JsonRequests.addFeedback(mActivity, mFeedback,
						new JsonResponseHandler<JsonResponse>(
								JsonResponse.class) {

							@Override
							public void OnFailure(String error, Throwable tr) {

								mActivity
										.croutonAlert(R.string.about_feedback_error_send);

								// The typed text stays in the field, so reopening the keyboard
								// lets the user edit and press send again.
								UIHelper.showKeyboard(vEdtFeedback);
							}

							@Override
							public void OnFinish() {

								UIHelper.showProgress(false, vScrollBody,
										vLayoutStatus);

								// Clearing the flag here lets a new send start after this request
								// ends.
								mFeedbackInProgress = false;
							}

							@Override
							public void OnSuccess(JsonResponse response) {

								mActivity
										.croutonConfirm(R.string.about_feedback_sent_successfully);

								// Leaves the feedback screen once the confirmation has been shown.
								popFragment();
							}
						});
			}
		}
	}

	private void findProgressViews(View rootView) {
		vLayoutStatus = (LinearLayout) rootView
				.findViewById(R.id.layoutStatus);
		vTxtStatusMessage = (TextView) rootView
				.findViewById(R.id.txtStatusMessage);
	}

	private void findViews(View rootView) {
		vScrollBody = (ScrollView) rootView
				.findViewById(R.id.scrollBody);
		vEdtFeedback = (EditText) rootView.findViewById(R.id.edtFeedback);
	}
}
