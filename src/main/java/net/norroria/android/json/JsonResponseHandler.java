/*
 * Turns a raw text HTTP reply into a typed JsonResponse and routes it to hooks that subclasses
 * override. The library's lowercase callbacks are final and forward to the capitalized OnStart,
 * OnFinish, OnSuccess and OnFailure. A successful body is parsed on a new thread and the outcome
 * is posted back with postRunnable. A "session_expired" reply goes to Auth for a new token and a
 * repeat of the request, other failures become a message, and successes also go out on the
 * application event bus. Context and request must be set, as JsonClient.POST does, before the
 * reply arrives.
 */
package net.norroria.android.json;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.SocketTimeoutException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.login.Auth;
import net.norroria.android.ui.BaseActivity;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public abstract class JsonResponseHandler<T extends JsonResponse> extends TextHttpResponseHandler {
	private Context context;
	private JsonRequest request;
	/**
	 * Gson needs this class token, because T is erased at runtime.
	 */
	private Class<T> responseType;

	public JsonResponseHandler(Class<T> typed) {
		super(JsonClient.CHARSET);
		responseType = typed;
	}

	public void OnStart() {};
	/**
	 * Final so a subclass cannot skip the library's super call; it overrides OnStart instead.
	 */
	public final void onStart() {
		super.onStart();
		OnStart();
	}

	public void OnFinish() {};
	public final void onFinish() {
		super.onFinish();
		OnFinish();
	}

	public void OnSuccess(T response) {};
	/**
	 * The default display depends on the context: BaseActivity's own crouton, a crouton on any
	 * other Activity, otherwise a long Toast. With no context nothing is shown.
	 */
	public void OnFailure(String message, Throwable exception) {
		if (context != null) {
			if (context instanceof BaseActivity) {
				((BaseActivity) context).croutonAlert(message);
			} else
			if (context instanceof Activity) {
				Crouton.showText((Activity) context, message, Style.ALERT);
			} else {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	void _onSuccess(T response) {
		OnSuccess(response);
		// Posted after OnSuccess, so the handler's own work runs before event bus listeners see
		// the response.
		ESchoolApplication.eventBus.post(response);
	}

	void _onFailure(String message, Throwable exception) {
		// Every failure path passes through here, so each one is logged once before the hook runs.
		ESchoolApplication.LogWarn(exception, "Error: %s", message);
		OnFailure(message, exception);
	}

	public void setRequest(JsonRequest request) {
		this.request = request;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Connect and read timeouts get the timeout message. Every other failure, including HTTP error
	 * statuses and a null exception, gets the generic message. Both paths need a context set
	 * beforehand.
	 */
	public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable exception) {
		if (exception != null &&
			 ((exception instanceof ConnectTimeoutException ||
			  exception instanceof SocketTimeoutException))) {
			_onFailure(context.getString(R.string.connection_error_timeout), new Exception(exception));
			return;
		}
		_onFailure(context.getString(R.string.connection_error_unknown), new Exception(exception));
	}                                          

	public final void onSuccess(int statusCode, Header[] headers, final String responseString) {
		// Parse on a background thread, then deliver the result through postRunnable.
		new Thread(new Runnable() {
			public void run() {
				try {
					final T response = JsonClient.parseResponse(responseString, responseType);
					// _received runs on the background thread before posting, so the response
					// already carries its request when the hooks see it.
					if (response != null)
						response._received(request);
					postRunnable(new Runnable() {
						public void run() {
							if (response == null) {
								// An empty or null body parses to null and is reported as an
								// invalid response, with no exception.
								_onFailure(context.getString(R.string.connection_error_invalid_response), null);
							} else {
								ESchoolApplication.LogVerbose("Received response: %s", response);
								// The session check comes before the general failure branch, so an
								// expired token leads to a retry through Auth with this handler
								// rather than an error message.
								if (!response.success && "session_expired".equals(response.message)) {
									Auth.getNewTokenAndRepeatRequest(context, request, JsonResponseHandler.this);
								} else if (!response.success) {
									// The error field is preferred, and message is the fallback
									// when error is absent.
									_onFailure(response.error == null ? response.message : response.error, null);
								} else {
									_onSuccess(response);
								}
							}
						}
					});
				} catch (final Exception exception) {
					// Any exception thrown while parsing or in _received lands here and is
					// reported as a parse error.
					ESchoolApplication.LogError(exception, "Error parsing: \"%s\"", responseString);
					postRunnable(new Runnable() {
							public void run() {
								_onFailure(context.getString(R.string.connection_error_parse), exception);
							}
					});
				}
			}
		}).start();
    }
}
