/*
 * Fetches the terms as HTML with JsonClient.getTerms and shows them in a WebView. The status
 * layout is visible while the request runs, and onFinish swaps it for the WebView whatever the
 * result. A failure shows an alert Crouton and leaves the WebView empty. The activity extends the
 * plain Activity, so it calls Crouton directly instead of using the crouton helpers the other
 * screens call on BaseActivity.
 */
package net.norroria.android.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import net.norroria.android.R;
import net.norroria.android.json.JsonClient;
import net.norroria.android.ui.UIHelper;

import org.apache.http.Header;

public class LoginTermsActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_terms);

        findViews();
        findProgressViews();

        vTxtStatusMessage.setText(R.string.login_terms_please_wait_html);
        // The status layout is shown before the request, so the wait message is visible until
        // onFinish.
        vLayoutStatus.setVisibility(View.VISIBLE);

        setTitle(R.string.title_activity_login_terms);

        JsonClient.getTerms(new TextHttpResponseHandler() {

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the status layout never stays up once
                // the request ends.
                UIHelper.showProgress(false, webTerms, vLayoutStatus);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                    final String responseString,
                    final Throwable throwable) {
                Crouton.showText(LoginTermsActivity.this, R.string.connection_error_unknown,
                        Style.ALERT);
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers,
                    final String html) {
                // With a null base URL, the HTML is loaded as UTF-8 text/html and no history URL
                // is recorded.
                webTerms.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        });
    }

    // #region Views
    private WebView webTerms;
    private TextView vTxtStatusMessage;
    private LinearLayout vLayoutStatus;

    private void findProgressViews() {
        vLayoutStatus = (LinearLayout) findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) findViewById(R.id.txtStatusMessage);
    }

    private void findViews() {
        webTerms = (WebView) findViewById(R.id.webTerms);
    }
    // #endregion
}
