/*
 * Lets a teacher pick one of their classes, loads that class's attendance list from the server and
 * lays the students out as a grid of tappable boxes, four per row, styled by absence state.
 * Choosing a class, from the spinner or automatically when there is exactly one, sends a
 * listAttendancy request through one shared handler that toggles the progress view and rebuilds
 * the grid. Tapping a box opens a popup whose buttons depend on the student's absence type and
 * lead to reporting or cancelling truancy, or to the nested behaviour-report dialog. Truancy
 * changes are written into the AttendancyData kept as the box's tag, and the box is then restyled
 * from it. The views must be looked up before init runs, because init wires listeners and the
 * handler to them.
 */
package net.norroria.android.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Set;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.json.model.response.ListAttendancyResponse;
import net.norroria.android.json.model.response.ListAttendancyResponse.AttendancyData;
import net.norroria.android.json.model.response.ListAttendancyResponse.AttendancyData.AbsentType;
import net.norroria.android.json.model.response.ReportTruantResponse;
import net.norroria.android.model.Person;
import net.norroria.android.model.TeachingClass;
import net.norroria.android.ui.BaseActivity;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.ESchoolDialog;
import net.norroria.android.ui.UIHelper;

public class TeacherStudentReportFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    /**
     * Column count of the student grid: populatePicker starts a new row whenever the index is a
     * multiple of this and pads the last row up to it.
     */
    private static final int STUDENTS_PER_ROW = 4;

    private LinearLayout vLayoutClassSpinner;
    private Spinner vSpnClass;
    private TextView vTxtEmpty;
    private TableLayout vLayoutRecipientPicker;

    // Progress views.
    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;

    /**
     * Same array the spinner adapter is built from, so a spinner position can index it directly.
     */
    private TeachingClass[] mClasses;
    private TeachingClass mCurrentClass = null;

    private ArrayAdapter<TeachingClass> mClassAdapter;
    private LayoutInflater mInflater;
    /**
     * Shared by every class selection, so each attendance request goes through the same progress
     * and grid-rebuild logic.
     */
    private JsonResponseHandler<ListAttendancyResponse> mResponseHandler;
    private Set<Person> mSelectedPersons;

    public static interface FindRecipientsCallbacks {
        void recipientsSelected(Set<Person> persons);
    }

    public static TeacherStudentReportFragment newInstance() {
        return new TeacherStudentReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_teacher_student_report);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_teacher_student_report, container, false);
        // Views are found before init because init attaches listeners and the response handler to
        // them.
        findViews(rootView);
        findProgressViews(rootView);
        init();
        return rootView;
    }

    private void init() {
        // Extract all classes for the teacher.
        mClasses = Controllers.teachingClasses.getAll().toArray(new TeachingClass[0]);

        vSpnClass.setOnItemSelectedListener(this);

        mInflater = LayoutInflater.from(mActivity);

        // The spinner shows each TeachingClass through its toString(), which ArrayAdapter uses for
        // text.
        mClassAdapter = new ArrayAdapter<TeachingClass>(mActivity, android.R.layout.simple_spinner_item,
                android.R.id.text1, mClasses);
        mClassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mResponseHandler = new JsonResponseHandler<ListAttendancyResponse>(ListAttendancyResponse.class) {

            @Override
            public void OnFailure(String error, Throwable tr) {
                // populatePicker returns right after clearing on null, so on failure the grid
                // stays emptied and hidden, and the empty message stays hidden too, as OnStart
                // left them.
                populatePicker(null);
            }

            @Override
            public void OnSuccess(ListAttendancyResponse response) {
                // The answer can arrive after the screen was left, when mActivity is null.
                if (mActivity != null)
                    populatePicker(response);
            }

            @Override
            public void OnStart() {
                // Both the empty message and the grid are hidden while loading, so results of the
                // previously selected class are not shown under the progress view.
                UIHelper.showProgress(true, vLayoutRecipientPicker, vLayoutStatus);
                vTxtEmpty.setVisibility(View.GONE);
                vLayoutRecipientPicker.setVisibility(View.GONE);
            }

            @Override
            public void OnFinish() {
                UIHelper.showProgress(false, vLayoutRecipientPicker, vLayoutStatus);
            }

        };

        // With exactly one class, hide the spinner and select that class
        // directly.
        if (mClassAdapter.getCount() == 1) {
            // The spinner gets no adapter here, so it never calls onItemSelected and the single
            // class is loaded directly; with zero classes the else branch runs with an empty
            // adapter and no request is made.
            vSpnClass.setAdapter(null);
            vLayoutClassSpinner.setVisibility(View.GONE);
            classSelected(mClassAdapter.getItem(0));
        } else {
            vSpnClass.setAdapter(mClassAdapter);
            vLayoutClassSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == vSpnClass) {
            // The position maps straight onto mClasses because the adapter wraps the same array in
            // the same order.
            classSelected(mClasses[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    private void classSelected(TeachingClass cls) {
        // Use the selected class for our operations.
        mCurrentClass = cls;

        // Each selection fires a new request for that class id; the result lands in
        // mResponseHandler, which rebuilds the grid.
        JsonRequests.listAttendancy(mActivity, cls.id, mResponseHandler);
    }

    /**
     * Rebuilds the grid from scratch: old boxes are removed first, a null response or null data
     * leaves it empty, and a zero-length list shows the empty message instead of the grid.
     */
    private void populatePicker(ListAttendancyResponse response) {
        vLayoutRecipientPicker.removeAllViews();

        if (response == null || response.data == null)
            return;

        boolean isEmpty = response.data.length == 0;

        vTxtEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        vLayoutRecipientPicker.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if (isEmpty)
            return;

        TableRow row = null;
        TextView txt;
        ViewGroup.MarginLayoutParams mlp = null;
        for (int i = 0; i < response.data.length; i++) {
            // Index 0 always starts a row, so row is set before the first box is added; e.g. with
            // four per row, indexes 0, 4 and 8 each open a new TableRow.
            if (i % STUDENTS_PER_ROW == 0) {
                row = createTableRow();
                vLayoutRecipientPicker.addView(row);
            }

            txt = addSelectableTextView(response.data[i], row);

            // Margins are taken from the first inflated box and reused for the pad views below, so
            // pad cells take the same space as real boxes.
            if (mlp == null)
                mlp = (ViewGroup.MarginLayoutParams) txt.getLayoutParams();

            // If this is the last student, fill out the row to ensure the boxes
            // in other rows are aligned with the boxes in this row.
            if (i == response.data.length - 1) {
                // Example: 6 students, last i = 5, (5 + 1) % 4 = 2, so 4 - 2 = 2 pad cells; with 8
                // students (8 % 4 = 0) the result is 4, which the next check turns into 0 because
                // the row is already full.
                int missingViews = STUDENTS_PER_ROW - (((i + 1) % STUDENTS_PER_ROW));

                if (missingViews == STUDENTS_PER_ROW)
                    missingViews = 0;

                for (int padIndex = 0; padIndex < missingViews; padIndex++) {
                    // Each pad is an empty view with width 0 and weight 1, so it takes an equal
                    // share of the row's width and the real boxes stay in their columns.
                    View child = new View(mActivity);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams();
                    lp.weight = 1f;
                    lp.width = 0;
                    lp.bottomMargin = mlp.bottomMargin;
                    lp.leftMargin = mlp.leftMargin;
                    lp.rightMargin = mlp.rightMargin;
                    lp.topMargin = mlp.topMargin;
                    child.setLayoutParams(lp);
                    row.addView(child);
                }
            }
        }
    }

    private TableRow createTableRow() {
        TableRow row = new TableRow(mActivity);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
        row.setLayoutParams(lp);
        // Turning off baseline alignment lets cells line up by their bounds rather than by text
        // baseline when boxes wrap to different line counts.
        row.setBaselineAligned(false);
        return row;
    }

    /**
     * The AttendancyData is stored as the view's tag; onClick, updateTextView and the popup all
     * read the student's state back from it.
     */
    private TextView addSelectableTextView(AttendancyData data, TableRow row) {
        // Inflated with the row as parent but not attached, so the box gets TableRow layout params
        // and is added explicitly after styling.
        TextView txt = (TextView) mInflater.inflate(R.layout.view_recipient_box, row, false);
        txt.setText(data.name);
        txt.setTag(data);
        txt.setOnClickListener(this);

        updateTextView(txt);

        row.addView(txt);

        return txt;
    }

    /**
     * Restyles a box from the state in its tag; called once on creation and again after each
     * successful truancy report or cancel.
     */
    private void updateTextView(TextView txt) {
        AttendancyData data = (AttendancyData) txt.getTag();

        txt.setBackgroundResource(data.getAbsentBackgroundResource());
        txt.setTextColor(data.getAbsentTextColor(mActivity));
    }

    @Override
    public void onClick(View v) {
        // Only the student boxes register this fragment as click listener, so a TextView here
        // carries an AttendancyData tag.
        if (v instanceof TextView) {
            AttendancyData data = (AttendancyData) v.getTag();
            showStudentActionPopup((TextView) v, data);
        }
    }

    private void showStudentActionPopup(final TextView txt, final AttendancyData data) {
        LinearLayout layoutExtraInfo = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_teacher_student_report_popup_extra_info, null);
        final DialogExtraInfoViewHolder vh = DialogExtraInfoViewHolder.create(layoutExtraInfo);

        AbsentType absentType = data.getAbsentType();

        // Three cases: no absence shows only the report-truant and behaviour buttons; Truant shows
        // cancel and behaviour buttons with the absence info; any other absence type shows the
        // info with no buttons.
        if (absentType == AbsentType.None) {
            vh.btnCancelTruant.setVisibility(View.GONE);
            vh.txtAbsentType.setVisibility(View.GONE);
            vh.txtAbsentComment.setVisibility(View.GONE);
        } else if (absentType == AbsentType.Truant) {
            vh.btnReportTruant.setVisibility(View.GONE);
        } else {
            vh.btnCancelTruant.setVisibility(View.GONE);
            vh.btnReportTruant.setVisibility(View.GONE);
            vh.btnReportBehaviour.setVisibility(View.GONE);
        }

        // A null or empty note hides the comment line; otherwise the note is shown trimmed.
        if (absentType != AbsentType.None) {
            vh.txtAbsentType.setText(data.getAbsentText(mActivity));
            if (!TextUtils.isEmpty(data.note)) {
                vh.txtAbsentComment.setText(data.note.trim());
            } else {
                vh.txtAbsentComment.setVisibility(View.GONE);
            }
        }

        // The shown dialog is kept so each button can dismiss it before starting its action.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(data.name).setView(layoutExtraInfo)
                .show();

        vh.btnReportTruant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reportTruant(txt, data);
            }
        });

        vh.btnCancelTruant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelTruant(txt, data);
            }
        });

        vh.btnReportBehaviour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reportBehavior(data);
            }
        });
    }

    /**
     * On success the shared data is marked truant and keeps the server's reportId, which
     * cancelTruant later needs; on failure the data and box are left unchanged and an alert is
     * shown.
     */
    private void reportTruant(final TextView txt, final AttendancyData data) {
        JsonRequests.reportTruant(mActivity, data.id, new JsonResponseHandler<ReportTruantResponse>(ReportTruantResponse.class) {

            @Override
            public void OnSuccess(ReportTruantResponse response) {
                data.absentType = AttendancyData.ABSENT_TYPE_TRUANT;
                data.reportId = response.reportId;
                mActivity.croutonConfirm(R.string.teacher_student_report_mark_truant_success);
                updateTextView(txt);
            }

            @Override
            public void OnFailure(String error, Throwable tr) {
                mActivity.croutonAlert(R.string.teacher_student_report_error_mark_truant);
            }
        });
    }

    private void cancelTruant(final TextView txt, final AttendancyData data) {
        AbsentType absentType = data.getAbsentType();

        // Cancelling needs both the Truant state and the reportId from a report; if either is
        // missing nothing is sent and no message appears.
        if (absentType == AbsentType.Truant && data.reportId != null) {
            JsonRequests.cancelTruant(mActivity, data.reportId, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {

                @Override
                public void OnSuccess(JsonResponse response) {
                    // Clears the stored absence type, so the restyle below and the next popup read
                    // the changed state.
                    data.absentType = null;
                    mActivity.croutonConfirm(R.string.teacher_student_report_cancel_truant_success);
                    updateTextView(txt);
                }

                @Override
                public void OnFailure(String error, Throwable tr) {
                    mActivity.croutonAlert(R.string.teacher_student_report_error_cancel_truant);
                }
            });
        }
    }

    private void reportBehavior(AttendancyData data) {
        ReportStudentBehaviourDialog.show(mActivity, data.id, data.name);
    }

    @Override
    public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.teacher_student_report, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        // The info action opens the legend; every other item goes to the superclass.
        if (id == R.id.action_info) {
            showLegendDialog();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showLegendDialog() {
        final ESchoolDialog dialog = ESchoolDialog.create(mActivity,
                getString(R.string.teacher_student_report_legend_dialog_title),
                R.layout.dialog_teacher_student_report_legend,
                R.string.dialog_ok_button, null, -1, null, false);
        dialog.show();
        // The positive button's listener is attached after show(), the same order the behaviour
        // dialog uses in initAfterShow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Bundles the five popup views looked up once in create, so the visibility rules and button
     * listeners reach them through fields.
     */
    private static class DialogExtraInfoViewHolder {
        private DialogExtraInfoViewHolder(TextView txtAbsentType, TextView txtAbsentComment, Button btnReportTruant, Button btnCancelTruant,
                Button btnReportBehaviour) {
            this.txtAbsentType = txtAbsentType;
            this.txtAbsentComment = txtAbsentComment;
            this.btnReportTruant = btnReportTruant;
            this.btnCancelTruant = btnCancelTruant;
            this.btnReportBehaviour = btnReportBehaviour;
        }

        public static DialogExtraInfoViewHolder create(LinearLayout layoutExtraInfo) {
            TextView txtAbsentType = (TextView) layoutExtraInfo.findViewById(R.id.txtAbsentType);
            TextView txtAbsentComment = (TextView) layoutExtraInfo.findViewById(R.id.txtAbsentComment);
            Button btnReportTruant = (Button) layoutExtraInfo.findViewById(R.id.btnReportTruant);
            Button btnCancelTruant = (Button) layoutExtraInfo.findViewById(R.id.btnCancelTruant);
            Button btnReportBehaviour = (Button) layoutExtraInfo.findViewById(R.id.btnReportBehaviour);
            return new DialogExtraInfoViewHolder(txtAbsentType, txtAbsentComment, btnReportTruant, btnCancelTruant, btnReportBehaviour);
        }

        public final TextView txtAbsentType;
        public final TextView txtAbsentComment;
        public final Button btnReportTruant;
        public final Button btnCancelTruant;
        public final Button btnReportBehaviour;
    }

    /**
     * Standalone dialog that collects a star rating and a required comment and sends one
     * commentStudent request for a single student. The static show builds it, shows it and then
     * wires listeners, because the positive button is looked up only after showing.
     */
    public static class ReportStudentBehaviourDialog {

        private final BaseActivity mActivity;
        private final ESchoolDialog mDialog;

        private final int mStudentId;

        /**
         * Guards against duplicate submits: set before the request is sent, cleared in OnFinish.
         */
        private boolean mReportInProgress = false;

        // Views.
        private LinearLayout vLayoutReportStudentBehaviour;

        private RatingBar vRbStars;
        private EditText vEdtComment;

        // Progress views.
        private LinearLayout vLayoutStatus;
        private TextView vTxtStatusMessage;

        public static ReportStudentBehaviourDialog show(BaseActivity activity, int studentId, String studentName) {
            ReportStudentBehaviourDialog result = new ReportStudentBehaviourDialog(activity, studentId, studentName);
            result.show();
            result.initAfterShow();
            return result;
        }

        private ReportStudentBehaviourDialog(BaseActivity activity, int studentId, String studentName) {
            FrameLayout rootView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_report_student_behaviour, null);
            mActivity = activity;
            mStudentId = studentId;

            // The title is formatted with the student's name; the positive button is labelled with
            // the report text.
            mDialog = ESchoolDialog.create(activity,
                    activity.getString(R.string.report_student_behaviour_dialog_title_format, studentName),
                    rootView, R.string.report_student_behaviour_dialog_button_report, null);

            findViews(mDialog.getRootView());
            findProgressViews(mDialog.getRootView());

            // Keyboard focus starts in the comment field.
            mDialog.setInitialFocusId(R.id.edtComment);
        }

        public void show() {
            mDialog.show();
        }

        /**
         * Must run after show(); the static show calls it in that order.
         */
        private void initAfterShow() {
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    attemptReportBehaviour();
                }
            });

            vRbStars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user changes are clamped, so the setRating calls below do not clamp
                    // again; e.g. a user rating of 0.5 truncates to 0 and is raised to 1.
                    if (fromUser) {
                        int stars = (int) rating;

                        if (stars < 1) {
                            vRbStars.setRating(1);
                        } else if (stars > 5) {
                            vRbStars.setRating(5);
                        }
                    }
                }
            });
        }

        private void attemptReportBehaviour() {
            // Taps while a request is pending are ignored.
            if (mReportInProgress)
                return;

            // The rating is truncated to whole stars, e.g. 3.5 becomes 3.
            int stars = (int) vRbStars.getRating();
            String comment = vEdtComment.getText().toString().trim();
            // A comment of only whitespace counts as empty after trim; focus goes back to the
            // field and nothing is sent.
            if (TextUtils.isEmpty(comment)) {
                vEdtComment.requestFocus();
                mActivity.croutonAlert(R.string.report_student_behaviour_error_empty_comment);
                return;
            }

            mReportInProgress = true;

            // Show the progress view.
            UIHelper.showProgress(true, vLayoutReportStudentBehaviour, vLayoutStatus);

            // Close the keyboard while the request runs.
            UIHelper.closeKeyboard(mActivity, vEdtComment.getApplicationWindowToken());

            JsonRequests.commentStudent(mActivity, mStudentId, stars, comment, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {

                @Override
                public void OnFinish() {
                    // Resets the guard and hides the progress view so another attempt can be made.
                    mReportInProgress = false;
                    UIHelper.showProgress(false, vLayoutReportStudentBehaviour, vLayoutStatus);
                }

                @Override
                public void OnSuccess(JsonResponse response) {
                    // The dialog closes only on success; on failure it stays open with the typed
                    // comment and the keyboard is shown again.
                    mDialog.dismiss();
                    mActivity.croutonConfirm(R.string.report_student_behaviour_success);
                }

                @Override
                public void OnFailure(String error, Throwable tr) {
                    mActivity.croutonAlert(R.string.report_student_behaviour_error);
                    UIHelper.showKeyboard(vEdtComment);
                }

            });
        }

        private void findProgressViews(View rootView) {
            vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
            vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
        }

        private void findViews(View rootView) {
            vLayoutReportStudentBehaviour = (LinearLayout) rootView.findViewById(R.id.layoutReportStudentBehaviour);
            vRbStars = (RatingBar) rootView.findViewById(R.id.rbStars);
            vEdtComment = (EditText) rootView.findViewById(R.id.edtComment);
        }

    }

    private void findProgressViews(View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(View rootView) {
        vLayoutClassSpinner = (LinearLayout) rootView.findViewById(R.id.layoutClassSpinner);
        vSpnClass = (Spinner) rootView.findViewById(R.id.spnClass);
        vTxtEmpty = (TextView) rootView.findViewById(R.id.txtEmpty);
        vLayoutRecipientPicker = (TableLayout) rootView.findViewById(R.id.layoutRecipientPicker);
    }

}
