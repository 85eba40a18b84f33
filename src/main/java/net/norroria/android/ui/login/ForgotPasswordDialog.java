/*
 * A dialog asks for an email address and sends a password reset request for it. The static show
 * builds the dialog and binds its views from the dialog's root view. It then shows the dialog and
 * only afterwards wires the positive button, which initAfterShow looks up on the showing dialog.
 * attemptResetPassword trims and checks the email and guards against repeat taps with
 * mResetInProgress. It switches the form to the status layout while the request runs. On success
 * the dialog is dismissed and the server's message is shown on the activity.
 */
package net.norroria.android.ui.login;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.ui.BaseActivity;
import net.norroria.android.ui.ESchoolDialog;
import net.norroria.android.ui.UIHelper;

public class ForgotPasswordDialog {

    private String mEmail;
    private final BaseActivity mActivity;
    private boolean mResetInProgress = false;
    private final ESchoolDialog mDialog;

    public static ForgotPasswordDialog show(final BaseActivity activity) {
        ForgotPasswordDialog result = new ForgotPasswordDialog(activity);
        result.show();
        // This must follow show(), because the positive button is fetched from the dialog once it
        // is showing.
        result.initAfterShow();
        return result;
    }

    private ForgotPasswordDialog(final BaseActivity activity) {
        mActivity = activity;
        mDialog = ESchoolDialog.create(
                activity, activity.getString(R.string.title_dialog_recover_password),
                R.layout.dialog_recover_password,
                R.string.dialog_ok_button,
                null);

        // Views are bound from the dialog's root view before it is shown, so the fields exist by
        // the time the button is wired.
        findViews(mDialog.getRootView());
        findProgressViews(mDialog.getRootView());

        mDialog.setInitialFocusId(R.id.edtEmail);
        ESchoolApplication.LogInfo("mDialog: %s", mDialog);
    }

    public void show() {
        mDialog.show();
    }

    private void initAfterShow() {
        // The listener goes on the button itself, so the dialog is closed only by the dismiss call
        // in OnSuccess. An empty email leaves it open.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        attemptResetPassword();
                    }
                });
    }

    private void attemptResetPassword() {
        // Taps while a request is pending are ignored. OnFinish clears the flag.
        if (mResetInProgress) {
            return;
        }

        // The input is trimmed, so whitespace alone counts as empty. For example, "  " becomes ""
        // and takes the alert branch.
        mEmail = vEdtEmail.getText().toString().trim();

        if (TextUtils.isEmpty(mEmail)) {
            vEdtEmail.requestFocus();
            mActivity.croutonAlert(R.string.recover_password_error_email_empty);
        } else {
            // The flag is set before the request is sent, so a second tap during sending returns
            // early.
            mResetInProgress = true;

            UIHelper.showProgress(true, vLayoutRecoverPasswordForm, vLayoutStatus);

            JsonRequests.resetPassword(mActivity, mEmail,
                    new JsonResponseHandler<JsonResponse>(JsonResponse.class) {

                        @Override
                        public void OnFinish() {
                            // OnFinish clears the flag and restores the form. With no OnFailure
                            // override here, a failed request leaves the dialog open for another
                            // try.
                            mResetInProgress = false;
                            UIHelper.showProgress(false, vLayoutRecoverPasswordForm,
                                    vLayoutStatus);
                        }

                        @Override
                        public void OnSuccess(final JsonResponse response) {
                            // The dialog is dismissed first, so the confirmation appears on the
                            // activity underneath.
                            mDialog.dismiss();
                            mActivity.croutonConfirm(response.message);
                        }
                    });
        }
    }

    private EditText vEdtEmail;
    private LinearLayout vLayoutRecoverPasswordForm;
    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;

    private void findProgressViews(final View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(final View rootView) {
        vLayoutRecoverPasswordForm = (LinearLayout) rootView
                .findViewById(R.id.layoutRecoverPasswordForm);
        vEdtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
    }

}
