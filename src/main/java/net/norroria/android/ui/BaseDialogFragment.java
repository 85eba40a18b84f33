/*
 * Empty abstract DialogFragment subclass, a shared base for dialog fragments.
 */
package net.norroria.android.ui;

import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
}
