/*
 * Static view helpers: a cross-fade between a content view and a progress view, a list header
 * inflated from a shared layout, and showing or hiding the soft keyboard through the input method
 * service. showKeyboard posts its request after a fixed delay, while closeKeyboard acts at once on
 * a window token.
 */
package net.norroria.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import net.norroria.android.R;

public class UIHelper {
	/**
	 * Delay in milliseconds before showKeyboard asks for the keyboard.
	 */
	public static final int KEYBOARD_VISIBILITY_DELAY_MILLIS = 150;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void showProgress(final boolean show, final View regularView, final View progressView) {
		// Nothing to do if the views already show the requested state.
		if (!show && regularView.getVisibility() == View.VISIBLE
				&& progressView.getVisibility() == View.GONE) {
			return;
		}
		if (show && regularView.getVisibility() == View.GONE
				&& progressView.getVisibility() == View.VISIBLE) {
			return;
		}

		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The fade length comes from the platform's short animation time.
			int shortAnimTime = regularView.getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Both views are made visible first so the fade can be seen; the end listeners then
			// set the final GONE or VISIBLE state.
			progressView.setVisibility(View.VISIBLE);
			progressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});

			regularView.setVisibility(View.VISIBLE);
			regularView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							regularView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			regularView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	public static TextView createDefaultListHeader(Context ctx, int lblId) {
		// Inflated with no parent, so the header is not yet attached to any view.
		TextView result = (TextView) LayoutInflater
				.from(ctx).inflate(
						R.layout.listheader_default,
						null);
		result.setText(lblId);
		return result;
	}

	public static void showKeyboard(final View view) {
		// The request runs after KEYBOARD_VISIBILITY_DELAY_MILLIS on the view's message queue
		// instead of at once.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) view
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(view, 0);
			}
		}, UIHelper.KEYBOARD_VISIBILITY_DELAY_MILLIS);
	}

	public static void closeKeyboard(Context context, IBinder windowToken) {
		InputMethodManager keyboard = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hide the keyboard for the window the token belongs to.
		keyboard.hideSoftInputFromWindow(windowToken, 0);
	}
}
