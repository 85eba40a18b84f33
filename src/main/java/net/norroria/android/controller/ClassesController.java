/*
 * Derives the classes that actually have children by collecting the distinct classId values of all
 * stored children and loading those ChildClass rows.
 */
package net.norroria.android.controller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.norroria.android.model.Child;
import net.norroria.android.model.ChildClass;

public class ClassesController extends BaseController<ChildClass> {

	public ClassesController() {
		super(ChildClass.class);
	}

	public List<ChildClass> getAllChildClasses() {
		// Get distinct IDs from children
		Set<Integer> classIdsSet = new HashSet<Integer>();

		List<Child> allchildren = Controllers.children.getAll();
		for (Child child : allchildren) {
			classIdsSet.add(child.classId);
		}

		// Copies the set into an int array for getFromIdArray; HashSet iteration has no fixed
		// order, and ids with no stored class are dropped.
		int[] classIds = new int[classIdsSet.size()];
		int i = 0;
		for (Integer classId : classIdsSet) {
			classIds[i++] = classId;
		}

		return Controllers.childClasses.getFromIdArray(classIds);
	}

}
