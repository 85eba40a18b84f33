/*
 * Shows one homework entry, read from the local homework controller by the id stored in the
 * fragment's arguments. The views are filled from the local copy first. When that copy is absent
 * or has an empty body, the entry is requested and the views are filled again once the request
 * succeeds. The success callback ignores the response and rereads the controller, so the fetched
 * entry appears only if it has been stored there.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import net.norroria.android.Helpers;
import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetHomeworkResponse;
import net.norroria.android.model.Homework;
import net.norroria.android.ui.BaseDetailsFragment;

public class HomeworkItemFragment extends BaseDetailsFragment {
	private static final String EXTRA_HOMEWORK_ID = "homework_id";

	/**
	 * The id travels in the arguments bundle, so onCreate can read it again whenever the fragment
	 * is created.
	 */
	public static HomeworkItemFragment newInstance(int homeworkId) {
		HomeworkItemFragment fragment = new HomeworkItemFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_HOMEWORK_ID, homeworkId);
		fragment.setArguments(args);
		return fragment;
	}

	private int mHomeworkId;
	private Homework mHomework;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHomeworkId = getArguments().getInt(EXTRA_HOMEWORK_ID);
		setTitle(R.string.title_homework);
	}

	@Override
	public void onAfterCreateView() {
		refreshViews();

		// A stored entry without body text is handled like a missing one and fetched again.
		if (mHomework == null || TextUtils.isEmpty(mHomework.body)) {
			showProgress(true);

			JsonRequests.getHomework(mActivity, mHomeworkId, new JsonResponseHandler<GetHomeworkResponse>(GetHomeworkResponse.class) {
				@Override
				public void OnSuccess(GetHomeworkResponse response) {
					refreshViews();
					showProgress(false);
				}
			});
		}
	}

	private void refreshViews() {
		// Rereads the controller on every call. While the lookup returns null, the views keep
		// their previous content.
		mHomework = Controllers.homework.getFromId(mHomeworkId);

		if (mHomework != null) {
			setTitle(mHomework.title);
			txtTitle.setText(mHomework.title);
			txtDescription.setText(String.format("%s %s", mHomework.editor, Helpers.formatTimestamp(mHomework.timestamp)));
			txtBody.setText(mHomework.body);
		}
	}
}
