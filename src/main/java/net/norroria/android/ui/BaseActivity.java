/*
 * Base activity that shows croutons, short styled messages, either in the activity's default spot
 * or inside a view group that a caller sets, such as a dialog's frame. On creation it first shows
 * every crouton queued on the application instance, then empties that queue. The alert, confirm
 * and info helpers all build their message through one private factory that picks the placement.
 */
package net.norroria.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.ViewGroup;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import net.norroria.android.ESchoolApplication;

public class BaseActivity extends ActionBarActivity {

    /**
     * Target container for croutons while set; null means the library's default placement.
     * ESchoolDialog sets and clears it around a dialog's life.
     */
    private ViewGroup mCroutonViewGroup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each queued pair holds the style first and the text second, so the order is swapped for
        // makeCrouton. The queue is emptied only after the loop, so it is not changed while it is
        // being iterated.
        for (Pair<Style, CharSequence> pair : ESchoolApplication.getInstance().waitingCroutons) {
            makeCrouton(pair.second, pair.first).show();
        }
        ESchoolApplication.getInstance().waitingCroutons.clear();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's pending croutons so none is shown for it once destroyed.
        Crouton.clearCroutonsForActivity(this);
    }

    public void setCroutonViewGroup(ViewGroup vg) {
        mCroutonViewGroup = vg;
    }

    public void clearCroutonViewGroup() {
        mCroutonViewGroup = null;
    }

    /**
     * Builds but does not show the crouton; with a view group set, it is placed inside that group
     * instead of the default position.
     */
    private Crouton makeCrouton(CharSequence text, Style style) {
        if (mCroutonViewGroup != null) {
            return Crouton.makeText(this, text, style, mCroutonViewGroup);
        } else {
            return Crouton.makeText(this, text, style);
        }
    }

    public void croutonAlert(CharSequence text) {
        makeCrouton(text, Style.ALERT).show();
    }

    public void croutonConfirm(CharSequence text) {
        makeCrouton(text, Style.CONFIRM).show();
    }

    public void croutonInfo(CharSequence text) {
        makeCrouton(text, Style.INFO).show();
    }

    /**
     * The text comes from getString with the format arguments, so a resource "%1$s saved" with the
     * argument "Note" gives "Note saved".
     */
    public void croutonAlert(int stringRes, Object... formatArgs) {
        makeCrouton(getString(stringRes, formatArgs), Style.ALERT).show();
    }

    public void croutonConfirm(int stringRes, Object... formatArgs) {
        makeCrouton(getString(stringRes, formatArgs), Style.CONFIRM).show();
    }

    public void croutonInfo(int stringRes, Object... formatArgs) {
        makeCrouton(getString(stringRes, formatArgs), Style.INFO).show();
    }
}
