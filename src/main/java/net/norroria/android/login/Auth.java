package net.norroria.android.login;

import android.content.Context;
import android.content.Intent;

import de.keyboardsurfer.android.widget.crouton.Style;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonClient;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.AuthenticatedJsonRequest;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.json.model.response.LoginResponse;
import net.norroria.android.model.Setting;
import net.norroria.android.notification.GcmHelper;
import net.norroria.android.ui.BaseActivity;
import net.norroria.android.ui.MainActivity;
import net.norroria.android.ui.login.LoginActivity;
import net.norroria.android.ui.menu.SlideMenu;

/**
 * Static helpers for signing in, signing out, and silently renewing the login token without any
 * UI.
 */
public class Auth {

  /**
   * Keeps the username and hashed password so getNewTokenAndRepeatRequest can log in again later.
   * The token from the response is not stored here.
   */
  public static void signInAndShowMainActivity(Context context, String username, String password_hashed,
      LoginResponse response) {
    Controllers.settings.put(Setting.LOGIN_USERNAME, username);
    Controllers.settings.put(Setting.LOGIN_PASSWORD_HASHED, password_hashed);

    Intent intent = new Intent(context, MainActivity.class);
    ESchoolApplication.getInstance().enqueueCroutonForActivity(Style.CONFIRM, response.message);
    context.startActivity(intent);
  }

  /**
   * The local tables are cleared and LoginActivity is started right away. The server logout runs
   * only after GCM unregistration reports back, and it runs on success and on failure alike.
   */
  public static void signOut(final Context context) {
    // The callbacks capture the application context rather than the given one, which may be an
    // activity that has ended by the time they run.
    final Context appContext = context.getApplicationContext();

    GcmHelper.unregisterForGcm(appContext, new GcmHelper.RegisterForGcmCallbacks() {

      @Override
      public void onSuccess() {
        sendLogoutAndClearToken(appContext);
      }

      @Override
      public void onFailure(String errorMessage) {
        sendLogoutAndClearToken(appContext);
      }
    });

    // Delete all locally stored information that should never be available again when logged out.
    Controllers.avatars.clearTable();
    Controllers.children.clearTable();
    Controllers.childClasses.clearTable();
    Controllers.homework.clearTable();
    Controllers.messages.clearTable();
    Controllers.notices.clearTable();
    Controllers.persons.clearTable();
    Controllers.selfInfo.clearTable();
    Controllers.teachingClasses.clearTable();

    // Goto login activity
    Intent intent = new Intent(context, LoginActivity.class);
    context.startActivity(intent);

    ESchoolApplication.getInstance().enqueueCroutonForActivity(Style.CONFIRM, R.string.login_confirm_signed_out);

    // The settings are cleared last. LOGIN_TOKEN is not in the logout list; it is cleared in
    // sendLogoutAndClearToken once GCM unregistration returns.
    SlideMenu.clearInstance();
    // Delete all entries stored in Settings, which should not be valid on login
    Controllers.settings.clearOnLogout();
  }

  /**
   * Both GCM callbacks call this, so the token is cleared whether or not unregistration worked.
   * The handler overrides nothing, so the logout result is ignored.
   */
  private static void sendLogoutAndClearToken(final Context appContext) {
    // Logs out the user from the server
    // There is no need to start LoginActivity (again) after this is done.
    JsonResponseHandler<JsonResponse> responseHandler = new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
    };

    // The logout request is issued before the token is removed from settings.
    JsonRequests.logout(ESchoolApplication.getInstance(), responseHandler);

    // Clear the token from settings
    Controllers.settings.clear(Setting.LOGIN_TOKEN);
  }

  /**
   * Use this to quickly (no UI) fix syncing or other data communication abnormalaties where we
   * suspect that any token is invalid. This is meant to replace the token of the request currently
   * being made, by issuing a new token request to the server. When a new token is available, the
   * received one is set on given request object, and then the request is sent again by using the
   * simplified JsonClient method. This method should not be used when the user is waiting for some
   * result, because that should be done another way.
   */
  public static void getNewTokenAndRepeatRequest(final Context context, final JsonRequest request,
      final JsonResponseHandler<? extends JsonResponse> responseHandler) {
    // With no context the request is dropped and responseHandler is never called.
    if (context == null) {
      return;
    }

    // Both values are stored at sign-in. The hashed password is in SETTINGS_CLEAR_ON_LOGOUT, so
    // after a sign-out this always takes the null branch below.
    String username = Controllers.settings.getString(Setting.LOGIN_USERNAME, null);
    String password_hashed = Controllers.settings.getString(Setting.LOGIN_PASSWORD_HASHED, null);

    if ((username == null) || (password_hashed == null)) {
      // This is a critical state.
      // We cannot login without username and password, so sending the user to login.
      if (context instanceof MainActivity) {
        ((BaseActivity) context).finish();
        context.startActivity(new Intent(context, LoginActivity.class));
        ESchoolApplication.getInstance().enqueueCroutonForActivity(Style.ALERT, R.string.login_please_sign_in);
      }
      return;
    }

    // Now we have everything to do a new login request without any UI.

    JsonResponseHandler<LoginResponse> loginResponseHandler = new JsonResponseHandler<LoginResponse>(LoginResponse.class) {
      // Only an AuthenticatedJsonRequest gets the new token; other requests are resent unchanged.
      @Override
      public void OnSuccess(LoginResponse response) {
        // Note that the token will not be persisted as on normal login.
        // It is instead set on the AuthenticatedJsonRequest object being sent again.
        if (request instanceof AuthenticatedJsonRequest) {
          ((AuthenticatedJsonRequest) request).token = response.token;
        }
        // The request is resent once with the original handler. A second failure is not retried
        // here.
        JsonClient.POST(context, request, responseHandler);
      }

      @Override
      public void OnFailure(String errorMessage, Throwable e) {
        // This is a critical state.
        // A new token could not be obtained, so sending the user to login.
        if ((context instanceof MainActivity)) {
          ((BaseActivity) context).finish();
          context.startActivity(new Intent(context, LoginActivity.class));
          ESchoolApplication.getInstance().enqueueCroutonForActivity(Style.ALERT, R.string.login_please_sign_in);
        }
      }
    };

    JsonRequests.login(context, username, password_hashed, loginResponseHandler);
  }
}
