/*
 * TeachingClass table access with only the inherited base operations.
 */
package net.norroria.android.controller;

import net.norroria.android.model.TeachingClass;

public class TeachingClassesController extends BaseController<TeachingClass> {

	public TeachingClassesController() {
		super(TeachingClass.class);
	}

}
