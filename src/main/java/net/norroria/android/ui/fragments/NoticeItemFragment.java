/*
 * Shows one notice, chosen by the id passed in the fragment arguments. refreshViews reads the
 * notice from the Controllers.notices cache and fills the title, editor line and body. If the
 * notice is not cached or its body is empty, a getNotice request runs with a progress indicator,
 * and on success the views are filled again from the cache.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import net.norroria.android.Helpers;
import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetNoticeResponse;
import net.norroria.android.model.Notice;
import net.norroria.android.ui.BaseDetailsFragment;

public class NoticeItemFragment extends BaseDetailsFragment {

    private static final String EXTRA_NOTICE_ID = "notice_id";

    private int mNoticeId;
    private Notice mNotice;

    /**
     * The id travels in the arguments Bundle, so onCreate can read it back, including when the
     * fragment is recreated.
     */
    public static NoticeItemFragment newInstance(int noticeId) {
        NoticeItemFragment fragment = new NoticeItemFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_NOTICE_ID, noticeId);
        fragment.setArguments(b);
        return fragment;
    }

    public NoticeItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_notice);
        // Bundle.getInt returns 0 when the key is absent.
        mNoticeId = getArguments().getInt(EXTRA_NOTICE_ID);
    }

    @Override
    public void onAfterCreateView() {
        refreshViews();
        // A cached notice with an empty body counts as incomplete and triggers a fetch from the
        // server.
        if (mNotice == null || TextUtils.isEmpty(mNotice.body)) {
            showProgress(true);
            JsonRequests.getNotice(mActivity, mNoticeId, new JsonResponseHandler<GetNoticeResponse>(GetNoticeResponse.class) {
                @Override
                public void OnSuccess(GetNoticeResponse response) {
                    refreshViews();
                    showProgress(false);
                }

                @Override
                public void OnFailure(String message, Throwable exception) {
                    // Runs the base handler's failure handling first, then hides the progress
                    // indicator.
                    super.OnFailure(message, exception);
                    showProgress(false);
                }
            });
        }
    }

    /**
     * When the cache has no notice for this id, the views are left unchanged.
     */
    private void refreshViews() {
        mNotice = Controllers.notices.getFromId(mNoticeId);
        if (mNotice != null) {
            setTitle(mNotice.subject);
            txtTitle.setText(mNotice.subject);
            // The description line is the editor name followed by a space and the formatted
            // timestamp.
            txtDescription.setText(String.format("%s %s", mNotice.editor, Helpers.formatTimestamp(mNotice.timestamp)));
            txtBody.setText(mNotice.body);
        }
    }
}
