/*
 * Signs in as the student, opens drawer item 8 and checks that the recipe screen shows the lunch
 * from WEEK for today's weekday, with a description starting with the kitchen prefix.
 */
package net.norroria.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;

public class LunchTest extends AppTest {

	/** The seed's lunches, Monday first. */
	private static final String[] WEEK = {"Fish soup with bread", "Pasta with tomato sauce", "Chicken and rice",
			"Vegetable lasagne", "Pizza and salad", "Pancakes", "Meatballs and potatoes"};

	@Test
	public void todaysRecipeShowsTodaysLunchFromTheServer() throws Exception {
		Activity main = signIn("student", "student1");
		View recipe = openDrawerItem(main, 8).getView();
		// getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting one
		// gives the WEEK index; on a Wednesday it gives 3 - 1 = 2, "Chicken and rice".
		String lunch = WEEK[LocalDate.now().getDayOfWeek().getValue() - 1];
		waitFor(() -> ((TextView) recipe.findViewById(R.id.txtBody)).getText().toString().equals(lunch));
		assertTrue(((TextView) recipe.findViewById(R.id.txtDescription)).getText().toString().startsWith("Kitchen "));
		assertTrue(screen(recipe).contains(lunch));
	}
}
