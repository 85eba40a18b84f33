/*
 * Lets the user write and send a reply to one inbox message. onCreate loads the message from the
 * local store by the id in the arguments. It pops the fragment at once when the message cannot be
 * replied to, using the same rule as the message screen. Sending reads the text field, rejects an
 * empty body and sends the reply. mReplyInProgress blocks a second send until the request
 * finishes. On success the screen closes; on failure it stays open with the text intact and the
 * keyboard shown again.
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
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Message;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;

public class InboxReplyFragment extends BaseFragment {
	private static final String EXTRA_MESSAGE_ID= "message_id";

	public static InboxReplyFragment newInstance(int messageId) {
		InboxReplyFragment fragment = new InboxReplyFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_MESSAGE_ID, messageId);
		fragment.setArguments(args);
		return fragment;
	}

	private int mMessageId;
	private Message mMessage;

	private ScrollView mScrollBody;
	private EditText mEdtBody;
	private LinearLayout vLayoutStatus;
	private TextView vTxtStatusMessage;

	/**
	 * Text of the latest send attempt. It starts as an empty string.
	 */
	private String mReply;

	/**
	 * True from the moment a request is sent until OnFinish, so further send taps are ignored in
	 * between.
	 */
	private boolean mReplyInProgress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageId = getArguments().getInt(EXTRA_MESSAGE_ID);
		mMessage = Controllers.messages.getFromId(mMessageId);
		mReply = "";

		// A message that is missing, outside the inbox, or marked no-reply closes the screen. The
		// title and menu are set only for a repliable message.
		if (!canReply()) {
			popFragment();
		} else {
			setTitle(R.string.inbox_action_reply);
			setHasOptionsMenu(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_inbox_reply, container, false);

		findViews(rootView);
		findProgressViews(rootView);

		// The body field asks for the keyboard as soon as the view is built.
		UIHelper.showKeyboard(mEdtBody);

		return rootView;
	}

	/**
	 * Inbox folder plus a noReply flag that is present and false. A null flag blocks replying.
	 */
	private boolean canReply() {
		return mMessage != null && mMessage.folderId == Message.FOLDER_INBOX && mMessage.noReply != null && !mMessage.noReply;
	}

	@Override
	public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (canReply()) {
			inflater.inflate(R.menu.inbox_send, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.action_send:
			attemptReply();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private void attemptReply() {
		if (!mReplyInProgress) {
			mReply = mEdtBody.getText().toString();

			boolean cancel = false;

			// TextUtils.isEmpty rejects only zero-length text, so a body of spaces is still sent.
			if (TextUtils.isEmpty(mReply)) {
				cancel = true;
				mActivity.croutonAlert(R.string.inbox_send_empty_body);
			}

			if (!cancel) {
				mReplyInProgress = true;
				// Progress is shown and the keyboard closed before the request starts.
				UIHelper.showProgress(true, mScrollBody, vLayoutStatus);
				UIHelper.closeKeyboard(mActivity, mEdtBody.getWindowToken());

				// The whole stored message is passed along with the reply text.
				JsonRequests.replyMessage(mActivity, mMessage, mReply, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
					@Override
					public void OnFailure(String error, Throwable tr) {
						mActivity.croutonAlert(R.string.inbox_reply_send_failed);
						// Focus and keyboard return to the body field so the user can retry with
						// the text still there.
						mEdtBody.requestFocus();
						UIHelper.showKeyboard(mEdtBody);
					}

					@Override
					public void OnFinish() {
						UIHelper.showProgress(false, mScrollBody, vLayoutStatus);
						// Clearing the flag here, after success or failure, allows another
						// attempt.
						mReplyInProgress = false;
					}

					@Override
					public void OnSuccess(JsonResponse response) {
						mActivity.croutonConfirm(R.string.inbox_reply_sent_successfully);

						// A successful reply closes the screen.
						popFragment();
					}
				});
			}
		}
	}

	private void findProgressViews(View rootView) {
		vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
		vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
	}

	private void findViews(View rootView) {
		mScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
		mEdtBody = (EditText) rootView.findViewById(R.id.edtBody);
	}
}
