/*
 * Runs the login screen. Creation first checks for a newer app version, and every outcome of that
 * check goes on to initLogin. initLogin signs in automatically when a username and a hashed
 * password are both stored. Otherwise it waits for manual entry. attemptLogin validates the form
 * and hashes the password with LoginRequest.sha1. trySignin then sends the login request. On
 * success Synchronizer.sync runs, and only after it finishes is Auth.signInAndShowMainActivity
 * called and this activity finished. mIsLoggingIn keeps the button and the keyboard action from
 * starting overlapping attempts. showProgress swaps the login form for the status layout.
 */
package net.norroria.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.Synchronizer;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.request.LoginRequest;
import net.norroria.android.json.model.response.CheckNewVersionResponse;
import net.norroria.android.json.model.response.LoginResponse;
import net.norroria.android.login.Auth;
import net.norroria.android.model.Setting;
import net.norroria.android.ui.BaseActivity;
import net.norroria.android.ui.ESchoolDialog;
import net.norroria.android.ui.UIHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_USERNAME = "username";

    /**
     * Set in trySignin. Cleared in the request's OnFinish and when synchronization aborts.
     */
    private boolean mIsLoggingIn = false;

    private String mPassword;
    private boolean mTermsAccepted;
    private String mUsername;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // Defaults to "" so the field can be prefilled, and so initLogin can use isEmpty to choose
        // which field gets focus.
        mUsername = Controllers.settings.getString(Setting.LOGIN_USERNAME, "");

        setContentView(R.layout.activity_login);

        findViews();
        findProgressViews();
        initViews();
        
        // The status text is set before the progress state is shown, so the status layout displays
        // the update-check message.
        vTxtStatusMessage.setText(R.string.login_progress_checking_updates);
        showProgress(true);
        JsonRequests.checkNewVersion(this, new JsonResponseHandler<CheckNewVersionResponse>(
                CheckNewVersionResponse.class) {

            @Override
            public void OnSuccess(final CheckNewVersionResponse response) {
                // Non-null data means a newer version exists. initLogin is handed to the dialog as
                // a Runnable, so login continues from there instead of immediately.
                if (response.data != null) {
                    ESchoolDialog.showNewVersionAvailableDialog(LoginActivity.this, response.data,
                            new Runnable() {
                                @Override
                                public void run() {
                                    initLogin();
                                }
                            });
                } else {
                    initLogin();
                }
            }
            
            @Override
            public void OnFailure(final String message, final Throwable throwable) {
                // A failed version check does not block login.
                initLogin();
            }
        });
    }
    
    private void initLogin() {
        // Check if values for autologin are present, if so try autologin
        vTxtStatusMessage.setText(R.string.login_progress_signing_in);
        // The null defaults separate "never stored" from a stored value. Autologin needs both
        // values.
        final String username = Controllers.settings.getString(Setting.LOGIN_USERNAME, null);
        final String password = Controllers.settings.getString(Setting.LOGIN_PASSWORD_HASHED,
                null);

        if (username != null && password != null) {
            // The stored password is already a hash, so it is sent as it is, without hashing
            // again.
            trySignin(username, password);
        } else {
            // No autologin values, stop progress bar and set cursor
            showProgress(false);

            EditText focus;
            // A prefilled username moves focus to the password field. For example, a stored "anna"
            // with no stored hash focuses txtPassword.
            if (TextUtils.isEmpty(mUsername)) {
                focus = txtUsername;
            } else {
                focus = txtPassword;
            }

            focus.requestFocus();
            UIHelper.showKeyboard(focus);
        }
    }

    public void attemptLogin() {
        if (mIsLoggingIn) {
            return;
        }

        // Reset errors.
        txtUsername.setError(null);
        txtPassword.setError(null);

        // Store values at the time of the login attempt.
        mUsername = txtUsername.getText().toString();
        mPassword = txtPassword.getText().toString();

        mTermsAccepted = chkAcceptTerms.isChecked();

        // The checks run in the order terms, password, username, and each failing check overwrites
        // focusView. With all three failing, focus ends on the username field, while all errors
        // and the terms alert still show.
        boolean cancel = false;
        View focusView = null;

        // Check for valid terms
        if (!mTermsAccepted) {
            croutonAlert(R.string.error_terms_not_accepted);
            focusView = chkAcceptTerms;
            cancel = true;
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            txtPassword.setError(getString(R.string.error_field_required));
            focusView = txtPassword;
            cancel = true;
        }
        
        // Check for a valid username.
        if (TextUtils.isEmpty(mUsername)) {
            txtUsername.setError(getString(R.string.error_field_required));
            focusView = txtUsername;
            cancel = true;
        }

        if (cancel) {
            // Something is wrong with the user's entry, shift focus to correct.
            focusView.requestFocus();
        } else {
            vTxtStatusMessage.setText(R.string.login_progress_signing_in);
            // Only the SHA-1 hash is passed on, matching the hashed value autologin reads from
            // settings.
            final String hashedPassword = LoginRequest.sha1(mPassword);
            trySignin(mUsername, hashedPassword);
        }
    }

    private void trySignin(final String username, final String hashedPassword) {
        // The flag is set before the request is sent, so a second tap or IME action in between
        // returns early from attemptLogin.
        mIsLoggingIn = true;
        showProgress(true);

        JsonRequests.login(this, username, hashedPassword,
                new JsonResponseHandler<LoginResponse>(LoginResponse.class) {

                    @Override
                    public void OnFailure(final String message, final Throwable throwable) {
                        // A failed sign-in brings the form back, shows the server message and
                        // reopens the keyboard on the password field.
                        showProgress(false);
                        croutonAlert(message);
                        UIHelper.showKeyboard(txtPassword);
                    }

                    @Override
                    public void OnFinish() {
                        // This clears the flag once the request ends, whichever way it ended.
                        mIsLoggingIn = false;
                    }

                    @Override
                    public void OnSuccess(LoginResponse response) {
                        // The progress state stays on during sync, because the success path never
                        // calls showProgress(false).
                        syncAfterSuccessfulLogin(response, hashedPassword);
                        UIHelper.closeKeyboard(LoginActivity.this, txtPassword.getWindowToken());
                    }
                });
    }

    private void syncAfterSuccessfulLogin(final LoginResponse response,
            final String hashedPassword) {
        Synchronizer.sync(true, new Synchronizer.SynchronizerCallbacks() {

            @Override
            public void synchronizerFinished() {
                // mUsername is used here. During autologin it holds the value read from
                // LOGIN_USERNAME in onCreate, the same key initLogin used.
                Auth.signInAndShowMainActivity(LoginActivity.this, mUsername, hashedPassword,
                        response);
                // Finishing removes the login screen, so going back does not return to it.
                finish();
            }

            @Override
            public void synchronizerAborted(CharSequence message) {
                // An aborted sync restores the form so the user can try again. The message is not
                // shown.
                mIsLoggingIn = false;
                showProgress(false);
            }
        });
    }

    private void showTermsActivity() {
        startActivity(new Intent(this, LoginTermsActivity.class));
    }

    private void initViews() {
        btnSignIn.setOnClickListener(this);
        txtAcceptTermsLabel.setOnClickListener(this);
        txtLinkTerms.setOnClickListener(this);
        txtLinkRecoverPassword.setOnClickListener(this);
        txtUsername.setText(mUsername);

        txtPassword
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(final TextView textView, final int id,
                            final KeyEvent keyEvent) {
                        // Accepts either the custom R.id.login action or IME_ACTION_GO. Returning
                        // true consumes the event, and other actions fall through.
                        if (id == R.id.login || id == EditorInfo.IME_ACTION_GO) {
                            attemptLogin();
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onClick(final View v) {
        // The views are compared by identity against the fields bound in findViews.
        if (v == btnSignIn) {
            attemptLogin();
        } else if (v == txtAcceptTermsLabel) {
            // Tapping the label toggles the checkbox, so the text acts as part of it.
            chkAcceptTerms.toggle();
        } else if (v == txtLinkTerms) {
            showTermsActivity();
        } else if (v == txtLinkRecoverPassword) {
            ForgotPasswordDialog.show(this);
        }
    }

    /**
     * All progress switching for this screen goes through here, always between layoutLoginForm and
     * layoutStatus.
     */
    private void showProgress(final boolean show) {
        UIHelper.showProgress(show, layoutLoginForm, layoutStatus);
    }

    // #region Views
    private LinearLayout layoutStatus;
    private TextView vTxtStatusMessage;
    private LinearLayout layoutLoginForm;
    private EditText txtUsername;
    private EditText txtPassword;
    private CheckBox chkAcceptTerms;
    private TextView txtAcceptTermsLabel;
    private TextView txtLinkTerms;
    private TextView txtLinkRecoverPassword;
    private Button btnSignIn;

    private void findProgressViews() {
        layoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) findViewById(R.id.txtStatusMessage);
        
    }

    /**
     * Each cast must match the element type in activity_login, otherwise onCreate throws
     * ClassCastException.
     */
    private void findViews() {
        layoutLoginForm = (LinearLayout) findViewById(R.id.layoutLoginForm);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        chkAcceptTerms = (CheckBox) findViewById(R.id.chkAcceptTerms);
        txtAcceptTermsLabel = (TextView) findViewById(R.id.txtAcceptTermsLabel);
        txtLinkTerms = (TextView) findViewById(R.id.txtLinkTerms);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        txtLinkRecoverPassword = (TextView) findViewById(R.id.txtLinkRecoverPassword);
    }
    // #endregion
}
