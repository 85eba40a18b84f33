/*
 * Lets the user set a new password, entered twice. Validation in attemptUpdate rejects an empty or
 * mismatched entry before any request is sent. On success the SHA-1 of the new password is stored
 * in the settings and the fragment is popped. mUpdateInProgress blocks repeated submissions until
 * the request finishes.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.json.model.request.LoginRequest;
import net.norroria.android.model.Setting;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    private ScrollView vScrollBody;
    private EditText vEdtNewPassword;
    private EditText vEdtNewPasswordAgain;
    private Button vBtnSave;
    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;

    /**
     * Set when a request is sent and cleared in OnFinish. Repeated save clicks in between are
     * ignored.
     */
    private boolean mUpdateInProgress = false;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_change_password);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        findViews(rootView);
        findProgressViews(rootView);
        initViews();
        return rootView;
    }

    /**
     * Called only from the save button. It returns early while a request is still running.
     */
    private void attemptUpdate() {
        if (mUpdateInProgress) {
            return;
        }

        String newPassword = vEdtNewPassword.getText().toString();
        String newPasswordAgain = vEdtNewPasswordAgain.getText().toString();

        // Check for a valid password.
        if (TextUtils.isEmpty(newPassword)) {
            mActivity.croutonAlert(R.string.change_password_error_password_empty);
            vEdtNewPassword.requestFocus();
            return;
        }

        // A mismatch only shows an alert. Focus and field contents stay as they are.
        if(!newPassword.equals(newPasswordAgain)) {
            mActivity.croutonAlert(R.string.change_password_error_passwords_dont_match);
            return;
        }

        // The flag is set before the request, so a second click arriving during the call is
        // dropped.
        mUpdateInProgress = true;
        UIHelper.showProgress(true, vScrollBody, vLayoutStatus);
        UIHelper.closeKeyboard(mActivity, vEdtNewPasswordAgain.getWindowToken());

        // newPassword is captured by the handler and used again in OnSuccess, so the stored hash
        // matches the password sent.
        JsonRequests.updatePassword(mActivity, newPassword, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
            @Override
            public void OnFailure(String error, Throwable tr) {
                mActivity.croutonAlert(R.string.change_password_save_failed);
            }

            @Override
            public void OnFinish() {
                UIHelper.showProgress(false, vScrollBody, vLayoutStatus);
                // Cleared here rather than in OnSuccess or OnFailure, so the form is usable again
                // after either outcome.
                mUpdateInProgress = false;
            }

            @Override
            public void OnSuccess(JsonResponse response) {
                // The stored login hash is replaced with the SHA-1 of the new password, so later
                // logins use the changed credential.
                Controllers.settings.put(Setting.LOGIN_PASSWORD_HASHED, LoginRequest.sha1(newPassword));
                mActivity.croutonConfirm(R.string.change_password_saved_successfully);
                // After success the fragment removes itself, so the form cannot be submitted
                // again.
                popFragment();
            }
        });
    }

    private void initViews() {
        vBtnSave.setOnClickListener(this);

        // Focus and keyboard go to the first field as soon as the view is built.
        vEdtNewPassword.requestFocus();
        UIHelper.showKeyboard(vEdtNewPassword);
    }

    @Override
    public void onClick(View v) {
        if (v == vBtnSave) {
            attemptUpdate();
        }
    }

    private void findProgressViews(View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(View rootView) {
        vScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
        vEdtNewPassword = (EditText) rootView.findViewById(R.id.edtNewPassword);
        vEdtNewPasswordAgain = (EditText) rootView.findViewById(R.id.edtNewPasswordAgain);
        vBtnSave = (Button) rootView.findViewById(R.id.btnSave);
    }

}
