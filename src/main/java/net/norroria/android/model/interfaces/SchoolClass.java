/*
 * Read-only view of a school class: its numeric id and its display name.
 */
package net.norroria.android.model.interfaces;

public interface SchoolClass {
	int getId();
	String getName();
}
