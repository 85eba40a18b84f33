/*
 * Shared HTTP layer for the JSON web service. One static AsyncHttpClient and one Gson instance
 * serve every call, and init adds the JSON Accept and Content-Type headers to that client. POST
 * serializes a JsonRequest, sends it to the fixed service URL and gives the handler the context
 * and request it needs later. JsonResponseHandler then calls parseResponse to turn the reply body
 * into a typed response.
 */
package net.norroria.android.json;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;

import org.apache.http.entity.StringEntity;

public class JsonClient {
	private static final AsyncHttpClient client = new AsyncHttpClient();
	public static final String CHARSET = "UTF-8";
	/**
	 * Field names map to snake_case keys, so a field fooBar is read and written as foo_bar. Dates
	 * use the pattern shown, where the quoted 'T' and 'Z' are literal characters.
	 */
	public static final Gson gson = new GsonBuilder()
		.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
		.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") // 1970-01-01T00:00:00.000Z
		.create();

	/**
	 * A system property can replace the URL, and its %s is filled with the current language string
	 * in getTerms.
	 */
	private static final String TERMS_URL_FORMAT = System.getProperty("eschool.terms.url", "http://www.terms-host.example/terms-mobile.jsp?lang=%s");

	public static void init(Context context) {
		client.addHeader("Accept", "application/json");
		client.addHeader("Content-Type", "application/json");
	}

	public static void GET(String url, TextHttpResponseHandler responseHandler) {
		ESchoolApplication.LogDebug("GET %s", url);
		// Decodes the reply text as UTF-8 before the handler sees it.
		responseHandler.setCharset(CHARSET);
		client.get(url, responseHandler);
	}

	public static <T extends JsonResponse> void POST(Context context, JsonRequest request, JsonResponseHandler<T> responseHandler) {
		String url = ESchoolApplication.JSON_WEBSERVICE_URL;
		StringEntity entity;
		try {
			entity = new StringEntity(gson.toJson(request), CHARSET);
		} catch (UnsupportedEncodingException exception) {
			ESchoolApplication.LogError(exception, "Unsupported encoding");
			// Fails the handler at once with no network call. setContext has not run yet, so the
			// default OnFailure shows nothing unless a context was set earlier.
			responseHandler._onFailure(context.getString(R.string.connection_error_unknown),
			                           new Exception(exception));
			return;
		}
		ESchoolApplication.LogDebug("POST %s", request.action);
		// The request is serialized a second time just for this verbose log line.
		ESchoolApplication.LogVerbose("POST params: %s", gson.toJson(request));
		// Must come before the post, because the handler's success and failure paths read both the
		// context and the request.
		responseHandler.setContext(context);
		responseHandler.setRequest(request);
		client.post(context, url, entity, "application/json", responseHandler);
	}

	protected static <T extends JsonResponse> T parseResponse(String response, Class<T> classTyped) {
		// A null body gives null, which the handler reports as an invalid response. The body is
		// trimmed first, so stray whitespace around the JSON is ignored.
		return response == null ? null : gson.fromJson(response.trim(), classTyped);
	}


	public static void getTerms(TextHttpResponseHandler responseHandler) {
		GET(String.format(TERMS_URL_FORMAT, ESchoolApplication.getLanguageString()), responseHandler);
	}
}
