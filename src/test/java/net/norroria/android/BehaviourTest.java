/*
 * Checks the behaviour screen for a parent: the child spinner, the day's comments with their star
 * ratings, and the avatar fetched from the server. stars finds a comment's row by its note text
 * and counts the star images created from star_on. serverAvatar tells the server's picture apart
 * from any other drawable by its bitmap width. The test counts getAvatar requests on the server to
 * show that returning to a child uses the cached picture instead of fetching it again.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class BehaviourTest extends AppTest {

	/** How many stars are lit on the shown comment with that text; -1 when none shows. */
	static int stars(View behaviour, String comment) {
		ViewGroup rows = behaviour.findViewById(R.id.layoutBehaviours);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// The match is on the whole note text, so a row whose note only contains the comment
			// is skipped.
			if (!((TextView) row.findViewById(R.id.txtNote)).getText().toString().equals(comment))
				continue;
			int lit = 0;
			for (int star : new int[] {R.id.imgStar1, R.id.imgStar2, R.id.imgStar3, R.id.imgStar4, R.id.imgStar5})
				if (shadowOf(((ImageView) row.findViewById(star)).getDrawable()).getCreatedFromResId() == R.drawable.star_on)
					lit++;
			return lit;
		}
		return -1;
	}

	/** The avatar's picture when it is the server's (8 by 8 pixels), else null. */
	static Object serverAvatar(View behaviour) {
		Object image = ((ImageView) behaviour.findViewById(R.id.imgAvatar)).getDrawable();
		// Only the width is compared; anything that is not a BitmapDrawable gives null.
		return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 8 ? image : null;
	}

	@Test
	public void parentPicksAChildAndSeesTodaysCommentsWithStarsAndTheCachedAvatar() throws Exception {
		// The server keeps its request counts across tests, so the test compares against this
		// baseline.
		int fetched = Runner.server.received("getAvatar");
		Activity main = signIn("parent", "parent1");
		View behaviour = openDrawerItem(main, 4).getView();
		Spinner children = behaviour.findViewById(R.id.spnChild);
		assertEquals("Anna Berg", ((TextView) children.getSelectedView()).getText().toString());
		waitFor(() -> stars(behaviour, "Helped a classmate with maths.") == 4 && serverAvatar(behaviour) != null);
		// Exactly one fetch so far, for the first child.
		assertEquals(fetched + 1, Runner.server.received("getAvatar"));

		Object annas = serverAvatar(behaviour);
		children.setSelection(1, false); // one selection event, as on a device (Robolectric adds one to setSelection(int))
		// The second child has no reports today, so the list empties. The avatar must differ from
		// the first child's, so that a stale picture cannot pass the check.
		waitFor(() -> shows(main, "No behaviour reports for today") && serverAvatar(behaviour) != null && serverAvatar(behaviour) != annas);
		assertEquals("Ben Berg", ((TextView) children.getSelectedView()).getText().toString());
		assertEquals("7B", ((TextView) behaviour.findViewById(R.id.txtClassName)).getText().toString());
		assertEquals(0, ((ViewGroup) behaviour.findViewById(R.id.layoutBehaviours)).getChildCount());

		Object bens = serverAvatar(behaviour);
		children.setSelection(0, false);
		waitFor(() -> stars(behaviour, "Helped a classmate with maths.") == 4 && serverAvatar(behaviour) != null && serverAvatar(behaviour) != bens);
		// Two fetches in all, one per child. Going back to the first child shows a new drawable
		// but sends no further request, so it comes from the cache.
		assertEquals(fetched + 2, Runner.server.received("getAvatar"));
	}
}
