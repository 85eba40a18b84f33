/*
 * Composes a message to one or more people and sends it. Tapping the recipients text hides the
 * keyboard and opens FindRecipientsFragment with the current selection, registering this fragment
 * as its callback. recipientsSelected replaces the selection and shows it as a comma-separated
 * line. The send menu action runs attemptSend. It checks the in-progress flag, then the
 * recipients, subject and body in that order, stopping with an alert at the first failure. It then
 * shows progress, hides the keyboard and calls JsonRequests.sendMessage. Success pops this screen;
 * failure returns focus to the body for a retry.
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

import java.util.HashSet;
import java.util.Set;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Person;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;

public class NewMessageFragment extends BaseFragment implements View.OnClickListener, FindRecipientsFragment.FindRecipientsCallbacks {
    private ScrollView mScrollBody;
    private TextView mTxtRecipients;
    private EditText mEdtSubject;
    private EditText mEdtBody;
    private String mSubject;
    private String mBody;
    /**
     * Shared with FindRecipientsFragment; as a HashSet it holds no duplicates and has no fixed
     * order, so the displayed names do not follow the selection order.
     */
    private Set<Person> mSelectedRecipients = new HashSet<Person>();
    /**
     * Cleared only in the send request's OnFinish; while it is set, repeated send actions do
     * nothing.
     */
    private boolean mSendInProgress = false;

    // Progress bar/textview
    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;

    public NewMessageFragment() {
    }

    public static NewMessageFragment newInstance() {
        return new NewMessageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_new_message);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_message, container, false);
        findViews(rootView);
        findProgressViews(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.inbox_send, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_send) {
            attemptSend();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void attemptSend() {
        if (mSendInProgress) {
            return;
        }

        if (mSelectedRecipients.isEmpty()) {
            mActivity.croutonAlert(R.string.new_message_error_no_recipients);
            return;
        }

        // Subject and body are not trimmed, so only zero-length text fails the check; whitespace
        // alone is accepted.
        mSubject = mEdtSubject.getText().toString();
        if (TextUtils.isEmpty(mSubject)) {
            mActivity.croutonAlert(R.string.new_message_error_subject_empty);
            mEdtSubject.requestFocus();
            return;
        }

        mBody = mEdtBody.getText().toString();
        if (TextUtils.isEmpty(mBody)) {
            mActivity.croutonAlert(R.string.new_message_error_body_empty);
            mEdtBody.requestFocus();
            return;
        }

        mSendInProgress = true;
        UIHelper.showProgress(true, mScrollBody, vLayoutStatus);
        // The body field's window token is used to close the keyboard, whichever field has focus.
        UIHelper.closeKeyboard(mActivity, mEdtBody.getWindowToken());

        // The recipient set itself is handed to the request along with the untrimmed subject and
        // body.
        JsonRequests.sendMessage(mActivity, mSelectedRecipients, mSubject, mBody, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
            @Override
            public void OnFinish() {
                UIHelper.showProgress(false, mScrollBody, vLayoutStatus);
                mSendInProgress = false;
            }

            @Override
            public void OnFailure(String failureMessage, Throwable exception) {
                mActivity.croutonAlert(R.string.new_message_send_failed);
                mEdtBody.requestFocus();
                UIHelper.showKeyboard(mEdtBody);
            }

            // popFragment removes the composer and returns to the previous screen only after the
            // server has accepted the message.
            @Override
            public void OnSuccess(JsonResponse response) {
                mActivity.croutonConfirm(R.string.new_message_sent_successfully);

                // Success - pop this fragment off the stack
                popFragment();
            }
        });
    }

    private void initViews() {
        mTxtRecipients.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mTxtRecipients) {
            UIHelper.closeKeyboard(mActivity, mEdtBody.getWindowToken());
            // The current selection is passed in so the picker can start from it; the result comes
            // back through recipientsSelected.
            FindRecipientsFragment fragment = FindRecipientsFragment.newInstance(mSelectedRecipients);
            fragment.setCallbacks(this);
            fragment.addToActivity(mActivity);
        }
    }

    @Override
    public void recipientsSelected(Set<Person> selectedPersons) {
        // Clearing first makes the new set replace the old selection instead of merging with it.
        mSelectedRecipients.clear();
        mSelectedRecipients.addAll(selectedPersons);
        if (selectedPersons.size() == 0) {
            mTxtRecipients.setText("");
        } else {
            StringBuilder recipientSB = new StringBuilder();
            for (Person person : selectedPersons) {
                ESchoolApplication.LogVerbose("NMF selected: %s (%d)", person.toString(), person.id);
                recipientSB.append(person.toString());
                recipientSB.append(", ");
            }
            // Drops the trailing ", " after the last name; for two people "A, B, " becomes "A, B".
            // This branch runs only when at least one name was added, so the length never goes
            // negative.
            recipientSB.setLength(recipientSB.length() - 2);
            mTxtRecipients.setText(recipientSB.toString());
        }
    }

    private void findProgressViews(View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(View rootView) {
        mScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
        mTxtRecipients = (TextView) rootView.findViewById(R.id.txtRecipients);
        mEdtSubject = (EditText) rootView.findViewById(R.id.edtSubject);
        mEdtBody = (EditText) rootView.findViewById(R.id.edtBody);
    }
}
