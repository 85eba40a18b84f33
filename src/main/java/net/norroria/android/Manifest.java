/*
 * Constant permission-name strings, nested in a permission class in the layout of Android's
 * Manifest; no logic.
 */
package net.norroria.android;

public final class Manifest {

	public static final class permission {
		/**
		 * Permission to receive Push Notifications
		 */
		public static final String C2D_MESSAGE = "net.norroria.android.permission.C2D_MESSAGE";

		public static final String GetuiService = "getui.permission.GetuiService";
	}

}
