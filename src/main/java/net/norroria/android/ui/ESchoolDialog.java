/*
 * Wraps an AlertDialog whose custom content sits in a FrameLayout, and while the dialog shows,
 * points the owning BaseActivity's croutons into that frame so messages appear inside the dialog.
 * The create overloads all end in the one taking a content view: it builds the dialog with
 * optional positive and neutral buttons and a Cancel button, then, once shown, swaps the button
 * click listeners so those buttons no longer close the dialog on their own. Callers then drive the
 * dialog through the wrapper's show, cancel, dismiss and getButton. A separate static helper shows
 * an update prompt whose buttons and cancel behavior depend on whether the update is forced.
 */
package net.norroria.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.norroria.android.R;
import net.norroria.android.json.model.response.CheckNewVersionResponse;

public class ESchoolDialog implements DialogInterface {

    /**
     * May be null; every use is checked, and without it croutons keep their default placement.
     */
    private BaseActivity activity;
    /**
     * The dialog that show, cancel, dismiss and getButton forward to.
     */
    private AlertDialog dialog;
    private ViewGroup rootView;
    /**
     * Crouton target set in show; it wraps rootView and is also the only place searched for the
     * initial focus view.
     */
    private FrameLayout frame;

    /**
     * Id of the view to focus after show; any value of 0 or below, including the default -1, means
     * no focus request.
     */
    private int mInitialFocusId = -1;

    public ESchoolDialog(BaseActivity activity, AlertDialog dialog, FrameLayout frame, ViewGroup rootView) {
        this.activity = activity;
        this.dialog = dialog;
        this.frame = frame;
        this.rootView = rootView;
        // The Cancel button and the back key cancel the AlertDialog itself, past this wrapper.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (activity != null) {
                    activity.clearCroutonViewGroup();
                }
            }
        });
    }

    /**
     * Returns the caller's content view, not the wrapping frame, so its child views can be looked
     * up by id.
     */
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Takes effect on the next show, through initialFocus.
     */
    public void setInitialFocusId(int id) {
        mInitialFocusId = id;
    }

    /**
     * Croutons are redirected into the frame before showing. Cancelling, however it happens, and
     * this wrapper's dismiss clear the redirect again.
     */
    public void show() {
        if (activity != null) {
            activity.setCroutonViewGroup(frame);
        }
        dialog.show();
        // Runs after dialog.show, so the frame is already displayed when focus is requested.
        initialFocus();
    }

    @Override
    public void cancel() {
        // The AlertDialog's cancel listener clears the target once more after this; that only sets
        // the field to null again.
        if (activity != null) {
            activity.clearCroutonViewGroup();
        }
        dialog.cancel();
    }

    public void dismiss() {
        // Unlike cancel, dismiss does not run the cancel listener, so this is the only reset of
        // the crouton target on this path.
        if (activity != null) {
            activity.clearCroutonViewGroup();
        }
        dialog.dismiss();
    }

    /**
     * Takes DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE; a button left out
     * of the dialog comes back as null.
     */
    public Button getButton(int whichButton) {
        return dialog.getButton(whichButton);
    }

    /**
     * A negative actionId makes every editor action call the listener; otherwise only the matching
     * one does, so with EditorInfo.IME_ACTION_DONE a Next action is returned unhandled and keeps
     * its default behavior.
     */
    public void setEditorActionListener(EditText view, final int actionId, final View.OnClickListener listener) {
        view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int eventActionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId < 0 || actionId == eventActionId) {
                    listener.onClick(v);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initialFocus() {
        // Only positive ids are looked up, and only inside the dialog's frame, so an id that is
        // not found does nothing.
        if (mInitialFocusId > 0) {
            final View focusView = frame.findViewById(mInitialFocusId);
            if (focusView != null) {
                focusView.requestFocus();
                if (focusView instanceof EditText) {
                    // For text fields the soft keyboard is requested 200 ms after the focus change
                    // rather than at once; other views only get focus.
                    focusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(focusView, 0);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Main factory that the other overloads reach. A button resource of -1 leaves that button out,
     * and the Cancel button appears only when showNegativeButton is true.
     */
    public static ESchoolDialog create(final BaseActivity activity, // the activity of the dialog
                                      CharSequence title,  // the dialog title
                                      ViewGroup rootView,  // the dialog content view
                                      int resPositiveButton,
                                      final View.OnClickListener clickListener,
                                      final int resNeutralButton,
                                      final View.OnClickListener neutralListener,
                                      boolean showNegativeButton) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(title);

        // Wrapping the content in a FrameLayout gives one container to host croutons and to search
        // for the focus view.
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(rootView);

        alertDialogBuilder.setView(frameLayout);

        if (resPositiveButton != -1) {
            alertDialogBuilder.setPositiveButton(resPositiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the button's click listener is replaced below, so the dialog
                    // does not dismiss when the positive button is pressed
                }
            });
        }
        if (resNeutralButton != -1) {
            alertDialogBuilder.setNeutralButton(resNeutralButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the button's click listener is replaced below, so the dialog
                    // does not dismiss when the neutral button is pressed
                }
            });
        }
        if (showNegativeButton) {

            // This button cancels rather than dismisses, so the cancel listener set in the
            // wrapper's constructor clears the crouton target.
            alertDialogBuilder.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        final AlertDialog dialog = alertDialogBuilder.create();
        // The dialog's buttons exist only once it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // With clickListener null, the empty listener stays in place and the positive
                // button still closes the dialog, as AlertDialog buttons do by default.
                if (clickListener != null) {
                    Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Setting the listener on the Button itself bypasses AlertDialog's own click
                    // handling, so a click no longer dismisses; the listener must call dismiss or
                    // cancel on the wrapper.
                    saveButton.setOnClickListener(clickListener);
                }
                if (resNeutralButton != -1 && neutralListener != null) {
                    Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    neutralButton.setOnClickListener(neutralListener);
                }
            }
        });
        // The wrapper gets both the frame and the caller's content view, so getRootView returns
        // the content, not the frame.
        return new ESchoolDialog(activity, dialog, frameLayout, rootView);
    }

    /**
     * Same as the main factory, with the Cancel button shown.
     */
    public static ESchoolDialog create(BaseActivity activity, // the activity of the dialog
                                       CharSequence title,  // the dialog title
                                       ViewGroup rootView,  // the dialog content view
                                       int resPositiveButton,
                                       View.OnClickListener clickListener,
                                       int resNeutralButton,
                                       View.OnClickListener neutralListener) {
        return create(activity, title, rootView, resPositiveButton, clickListener, resNeutralButton, neutralListener, true);
    }

    /**
     * Positive button plus Cancel; passing -1 as the neutral resource leaves the neutral button
     * out.
     */
    public static ESchoolDialog create(BaseActivity activity, // the activity of the dialog
                                       CharSequence title,  // the dialog title
                                       ViewGroup rootView,  // the dialog content view
                                       int resPositiveButton,
                                       View.OnClickListener clickListener) {
        return create(activity, title, rootView, resPositiveButton, clickListener, -1, null);
    }

    /**
     * Inflates the layout with no parent, so the root's layout params from XML are not applied;
     * the root must be a ViewGroup, or the cast fails.
     */
    public static ESchoolDialog create(BaseActivity activity, // the activity of the dialog
                                      CharSequence title,  // the dialog title
                                      int resId,           // the dialog content res id
                                      int resPositiveButton,
                                      View.OnClickListener clickListener,
                                      int resNeutralButton,
                                      final View.OnClickListener neutralListener,
                                      boolean showNegativeButton) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup rootView = (ViewGroup) inflater.inflate(resId, null);

        return create(activity, title, rootView, resPositiveButton, clickListener, resNeutralButton, neutralListener, showNegativeButton);
    }

    public static ESchoolDialog create(BaseActivity activity, // the activity of the dialog
                                       CharSequence title,  // the dialog title
                                       int resId,           // the dialog content res id
                                       int resPositiveButton,
                                       View.OnClickListener clickListener,
                                       int resNeutralButton,
                                       View.OnClickListener neutralListener) {
        return create(activity, title, resId, resPositiveButton, clickListener, resNeutralButton, neutralListener, true);
    }

    public static ESchoolDialog create(BaseActivity activity, // the activity of the dialog
                                       CharSequence title,  // the dialog title
                                       int resId,           // the dialog content res id
                                       int resPositiveButton,
                                       View.OnClickListener clickListener) {
        // Inflates as above, then builds a dialog with the positive and Cancel buttons and no
        // neutral button.
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup rootView = (ViewGroup) inflater.inflate(resId, null);

        return create(activity, title, rootView, resPositiveButton, clickListener, -1, null);
    }

    /**
     * Shows the update prompt at once and returns it. With forceToUpdate the title differs, there
     * is no remind-later button, and cancelling closes the activity; otherwise both the later
     * button and a cancel run onRemindMeLater, if given.
     */
    public static AlertDialog showNewVersionAvailableDialog(final BaseActivity activity, final CheckNewVersionResponse.CheckNewVersionData data, final Runnable onRemindMeLater) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(data.forceToUpdate ? R.string.check_version_forced_update_available_dialog_title : R.string.check_version_update_available_dialog_title)
                .setMessage(data.text)
                .setPositiveButton(R.string.check_version_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens data.link with ACTION_VIEW; startActivity throws
                        // ActivityNotFoundException if no app can handle it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.link));
                        activity.startActivity(browserIntent);
                        dialogInterface.dismiss();
                        // For a forced update the activity closes after the link is opened.
                        if (data.forceToUpdate) {
                            activity.finish();
                        }
                    }
                });
        if (!data.forceToUpdate) {
            builder.setNegativeButton(R.string.check_version_remind_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // dismiss does not trigger the cancel listener below, so onRemindMeLater runs
                    // only once for this button.
                    dialogInterface.dismiss();
                    if (onRemindMeLater != null) {
                        onRemindMeLater.run();
                    }
                }
            });
        }

        // Reached by back press and other cancels, not by the two buttons, which both dismiss.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (data.forceToUpdate) {
                    activity.finish();
                } else {
                    if (onRemindMeLater != null) {
                        onRemindMeLater.run();
                    }
                }
            }
        });

        return builder.show();
    }
}
