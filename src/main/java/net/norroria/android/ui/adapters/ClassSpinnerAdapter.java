/*
 * Fills a spinner with every child class, followed by every teaching class, using the platform's
 * simple spinner layouts; each item appears as its toString text.
 */
package net.norroria.android.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.controller.Controllers;
import net.norroria.android.model.ChildClass;
import net.norroria.android.model.TeachingClass;
import net.norroria.android.model.interfaces.SchoolClass;

public class ClassSpinnerAdapter extends ArrayAdapter<SchoolClass> {
	public ClassSpinnerAdapter(Context ctx) {
		super(ctx, android.R.layout.simple_spinner_item,
				android.R.id.text1
		);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Each child class is switched to include child names in its toString before it is added,
		// since that text is what the spinner displays.
		for (ChildClass cls : Controllers.childClasses.getAllChildClasses()) {
			cls.setChildNamesInToString(true);
			add(cls);
			ESchoolApplication.LogInfo("CSA, adding childClass: %s", cls);
		}
		for (TeachingClass cls : Controllers.teachingClasses.getAll()) {
			add(cls);
			ESchoolApplication.LogInfo("CSA, adding teachingClass: %s", cls);
		}
	}
}
