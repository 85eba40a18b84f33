/*
 * Shows a single inbox message and offers a reply action when the message allows one. The views
 * are filled from the local message store first. When the stored copy is missing or has no body,
 * the message is requested and the store is reread once the request succeeds. canReply gates both
 * adding the reply menu item and acting on it. refreshViews invalidates the options menu, so the
 * item is added once a repliable message has loaded.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import net.norroria.android.Helpers;
import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetInboxMessageResponse;
import net.norroria.android.model.Message;
import net.norroria.android.ui.BaseDetailsFragment;

public class InboxItemFragment extends BaseDetailsFragment {
	private static final String EXTRA_MESSAGE_ID = "message_id";

	public static InboxItemFragment newInstance(int messageId) {
		InboxItemFragment fragment = new InboxItemFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_MESSAGE_ID, messageId);
		fragment.setArguments(args);
		return fragment;
	}

	private int mMessageId;
	private Message mMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageId = getArguments().getInt(EXTRA_MESSAGE_ID);
		// Enables the options-menu callbacks that carry the reply action.
		setHasOptionsMenu(true);
		setTitle(R.string.title_inbox);
	}

	@Override
	public void onAfterCreateView() {
		refreshViews();

		if (mMessage == null || TextUtils.isEmpty(mMessage.body)) {
			showProgress(true);

			JsonRequests.getInboxMessage(mActivity, mMessageId, new JsonResponseHandler<GetInboxMessageResponse>(GetInboxMessageResponse.class) {
				@Override
				public void OnSuccess(GetInboxMessageResponse response) {
					refreshViews();
					showProgress(false);
				}
			});
		}
	}

	private void refreshViews() {
		mMessage = Controllers.messages.getFromId(mMessageId);

		// Only messages in the inbox folder are displayed. Any other message leaves the views unchanged.
		if (mMessage != null && mMessage.folderId == Message.FOLDER_INBOX) {
			setTitle(mMessage.subject);
			txtTitle.setText(mMessage.subject);
			txtDescription.setText(String.format("%s %s", mMessage.sender, Helpers.formatTimestamp(mMessage.timestamp)));
			txtBody.setText(mMessage.body);

			// The menu may have been built while mMessage was still null, so rebuilding it here
			// lets the reply item appear.
			mActivity.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * A reply needs an inbox message whose noReply flag is present and false. A null flag counts
	 * as not repliable.
	 */
	private boolean canReply() {
		return mMessage != null && mMessage.folderId == Message.FOLDER_INBOX && mMessage.noReply != null && !mMessage.noReply;
	}

	@Override
	public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (canReply()) {
			inflater.inflate(R.menu.inbox_item_reply, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.action_reply:
			// canReply is checked again because refreshViews replaces mMessage each time it runs.
			if (canReply()) {
				InboxReplyFragment.newInstance(mMessageId).addToActivity(mActivity);
			}
			// The selection counts as handled even when no reply screen opens, so it is not passed
			// to the superclass.
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
