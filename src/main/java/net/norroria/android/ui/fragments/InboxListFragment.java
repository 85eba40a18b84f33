/*
 * Lists inbox messages from the local message store and refreshes them from the server. onStart
 * first shows what is stored, then starts a refresh. The adapter is rebuilt from the store after a
 * successful refresh, after a ListInboxResponse reaches onEvent, and after a deletion. A tap opens
 * the message, a long press offers removal behind a confirmation dialog, and the menu opens a
 * new-message screen.
 */
package net.norroria.android.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.ListInboxResponse;
import net.norroria.android.model.Message;
import net.norroria.android.ui.BaseListFragment;
import net.norroria.android.ui.adapters.InboxAdapter;

public class InboxListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener {
	public static InboxListFragment newInstance() {
		return new InboxListFragment();
	}

	private InboxAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setTitle(R.string.title_inbox);
	}

	/**
	 * The event's contents are not used; the list is rebuilt from the store.
	 */
	public void onEvent(ListInboxResponse event) {
		populateList();
	}

	@Override
	public void onAfterCreateView() {
		// mList comes from the base list fragment and exists once the view is created, so
		// listeners are attached here.
		mList.setRefreshListener(this);
		mList.getList().setOnItemLongClickListener(this);
	}

	@Override
	public void onRefresh() {
		setListRefreshing(true);

		JsonRequests.listInbox(mActivity, new JsonResponseHandler<ListInboxResponse>(ListInboxResponse.class) {
			@Override
			public void OnFailure(String error, Throwable tr) {
			}

			@Override
			public void OnFinish() {
				setListRefreshing(false);
			}

			@Override
			public void OnSuccess(ListInboxResponse response) {
				populateList();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Showing stored messages before the request starts gives the list content while it runs.
		populateList();
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message item = mAdapter.getItem(position);
		InboxItemFragment.newInstance(item.id).addToActivity(mActivity);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// choices holds string resource ids, and the dialog's index "which" maps back through this
		// array. A new option needs both an entry here and a matching branch in onClick.
		final int[] choices = {
			R.string.inbox_message_dialog_remove
		};
		CharSequence[] choiceStrings = new CharSequence[choices.length];
		for (int i = 0; i < choices.length; i++) {
			choiceStrings[i] = getString(choices[i]);
		}

		// Captured as final so the dialog listeners act on the message that was pressed, even if
		// the adapter is replaced meanwhile.
		final Message item = mAdapter.getItem(position);

		new AlertDialog.Builder(mActivity)
				.setTitle(item.subject)
				.setItems(choiceStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (choices[which] == R.string.inbox_message_dialog_remove) {
							askToConfirmDeleteMessage(item);
						}
					}
				})
		.show();

		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	/**
	 * The message is deleted only through the positive button. Cancel just closes the dialog.
	 */
	private void askToConfirmDeleteMessage(final Message message) {
		new AlertDialog.Builder(mActivity)
		.setTitle(R.string.inbox_message_dialog_remove_title)
		.setMessage(getString(R.string.inbox_message_dialog_remove_content_format, message.subject))
		.setPositiveButton(R.string.inbox_message_dialog_remove_button_remove, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Controllers.messages.delete(message);
				mActivity.croutonConfirm(R.string.inbox_message_removed);
				// Rebuilding from the store removes the deleted message from the list.
				populateList();
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	private void populateList() {
		// When mActivity is null, the rebuild is skipped.
		if (mActivity != null) {
			// Only the inbox folder is listed, the same folder the item and reply screens accept.
			mAdapter = new InboxAdapter(mActivity, Controllers.messages.getAllByFolderId(Message.FOLDER_INBOX));
			mList.setAdapter(mAdapter);
		}
	}

	@Override
	public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.inbox, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.action_new_message:
			// Opens the new-message screen without any message context.
			NewMessageFragment.newInstance().addToActivity(mActivity);
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
