/*
 * Builds and sends a leave or sick request, either for the current user or, for a non-student
 * role, for a child picked from a spinner. Start and end dates are chosen in DatePickerFragment
 * dialogs, stored in mStartDate and mEndDate, and shown through updateEdits. The menu's send
 * action posts them with the sick or leave radio choice. The sick today and sick tomorrow buttons
 * send a sick report at once with no end date. attemptSend resolves the child id, picks reportSick
 * or reportFree and shows a progress view, and mSendInProgress blocks another send until the
 * handler's OnFinish clears it. onCreateView calls findViews and findProgressViews before
 * initViews, which reads the role and sets the default start.
 */
package net.norroria.android.ui.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Child;
import net.norroria.android.model.UserRole;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.DatePickerFragment;
import net.norroria.android.ui.UIHelper;
import net.norroria.android.ui.adapters.ChildSpinnerAdapter;

public class AskForLeaveFragment extends BaseFragment implements
        View.OnClickListener {

	/**
	 * Formats both date fields with the default locale's date style.
	 */
	private DateFormat mDateFormat = DateFormat.getDateInstance();
	/**
	 * One calendar is reused for every date pick to build the picked Date from the dialog's year,
	 * month and day.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * mSick holds the radio choice read at send time; mIsStudent is set from the current role in
	 * initViews and decides whether the child spinner is used.
	 */
	private boolean mSick, mIsStudent;
	/**
	 * mEndDate stays null until an end is picked, and a null end goes into the request as it is.
	 */
	private Date mStartDate, mEndDate = null;
	private boolean mSendInProgress = false;
	private String mMessage;

	/**
	 * Created only for non-student roles; for students it stays null, and attemptSend reads it
	 * only when mIsStudent is false.
	 */
	private ArrayAdapter<Child> mStudentAdapter;

	// UI references.
	private TableRow vRowSpnChild;
	private Spinner vSpnChild;
	private EditText vEdtMessage;
	private TextView vEdtStartDate, vEdtEndDate, vTxtStatusMessage;
	private RadioButton vChkLeave, vChkSick;
	private ScrollView vScrollBody;
	private Button vBtnSickToday, vBtnSickTomorrow;
	private LinearLayout vLayoutStatus;

	public static AskForLeaveFragment newInstance() {
		return new AskForLeaveFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_ask_for_leave);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ask_for_leave,
		        container, false);
		findViews(rootView);
		findProgressViews(rootView);
		initViews();

		return rootView;
	}

	@Override
	public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.ask_for_leave_send, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.action_send:
			attemptNormalSend();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void attemptNormalSend() {

		// The menu path checks the flag here, and the sick buttons check it in onClick, so
		// attemptSend itself never sees a send already in progress.
		if (!mSendInProgress) {
			mSick = vChkSick.isChecked();
			attemptSend(mStartDate, mEndDate, mSick);
		}
	}

	/**
	 * sick is final because the anonymous handler reads it to pick the sick or leave wording of
	 * its messages.
	 */
	private void attemptSend(Date startDate, Date endDate, final boolean sick) {
		Integer studentId = null;

		// Students send a null id; other roles send the childId of the item at the spinner's
		// selected position.
		if (!mIsStudent) {
			Child student = mStudentAdapter.getItem(vSpnChild
			        .getSelectedItemPosition());
			studentId = student.childId;
		}

		// The message is read when sending, so edits made up to the press are included.
		mMessage = vEdtMessage.getText().toString();

		JsonResponseHandler<JsonResponse> responseHandler = new JsonResponseHandler<JsonResponse>(
		        JsonResponse.class) {

			@Override
			public void OnFailure(String error, Throwable tr) {

				mActivity
				        .croutonAlert(sick ? R.string.ask_for_leave_sick_request_send_failed
				                : R.string.ask_for_leave_leave_request_send_failed);
			}

			@Override
			public void OnSuccess(JsonResponse response) {

				mActivity
				        .croutonConfirm(sick ? R.string.ask_for_leave_sick_request_sent_successfully
				                : R.string.ask_for_leave_leave_request_sent_successfully);
			}

			@Override
			public void OnFinish() {
				UIHelper.showProgress(false, vScrollBody, vLayoutStatus);
				mSendInProgress = false;
			}
		};

		// The flag is set before the request starts, so a press that arrives while the call runs
		// is ignored.
		mSendInProgress = true;
		UIHelper.closeKeyboard(mActivity, vEdtMessage.getWindowToken());
		UIHelper.showProgress(true, vScrollBody, vLayoutStatus);

		// Both calls take the same arguments; only the endpoint differs between a sick report and
		// a leave request.
		if (sick) {
			JsonRequests.reportSick(mActivity, studentId, startDate, endDate,
			        mMessage, responseHandler);
		} else {
			JsonRequests.reportFree(mActivity, studentId, startDate, endDate,
			        mMessage, responseHandler);
		}
	}

	private void initViews() {
		mIsStudent = UserRole.getCurrentRole().isStudent();

		// The default start is today at 00:00:00.000, no later than a pick of today (00:00:00 and
		// mCalendar's milliseconds), so today is a valid end.
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		mStartDate = today.getTime();
		updateEdits();

		if (mIsStudent) {
			// Students report for themselves, so the child row is removed from the layout.
			vRowSpnChild.setVisibility(View.GONE);
		} else {
			mStudentAdapter = new ChildSpinnerAdapter(mActivity,
			        android.R.layout.simple_spinner_item, true);

			vSpnChild.setAdapter(mStudentAdapter);
		}

		vEdtStartDate.setOnClickListener(this);
		vEdtEndDate.setOnClickListener(this);
		vBtnSickToday.setOnClickListener(this);
		vBtnSickTomorrow.setOnClickListener(this);
	}

	private void updateEdits() {
		// A null date shows as an empty field; the end field stays blank until an end is picked.
		vEdtStartDate.setText(mStartDate == null ? ""
		        : mDateFormat.format(mStartDate));
		vEdtEndDate.setText(mEndDate == null ? "" : mDateFormat
		        .format(mEndDate));
	}

	@Override
	public void onClick(View v) {
		DatePickerFragment newFragment;

		// Both date fields share one picker path, and startDate records which field opened it so
		// the listener updates the right date.
		if (v == vEdtStartDate || v == vEdtEndDate) {
			final boolean startDate = v == vEdtStartDate;
			Date date = startDate ? mStartDate : mEndDate;
			newFragment = new DatePickerFragment();
			newFragment.setDate(date);

			newFragment
			        .setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

				        @Override
				        public void onDateSet(DatePicker view, int year,
				                int monthOfYear, int dayOfMonth) {

					        // monthOfYear is zero-based, as both DatePickerDialog and Calendar
					        // use, so January arrives as 0 and is passed on unchanged.
					        mCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

					        Date newDate = mCalendar.getTime();

					        if (startDate) {
						        // A start after the chosen end is rejected, as the end check does.
						        if (mEndDate != null && newDate.after(mEndDate)) {
							        mActivity
							                .croutonAlert(R.string.ask_for_leave_error_end_date_before_start);
						        } else {
							        mStartDate = newDate;
						        }
					        } else {
						        // The end date is checked against the start, and an equal date is
						        // accepted. A rejected pick keeps the previous end date.
						        if (newDate.before(mStartDate)) {
							        mActivity
							                .croutonAlert(R.string.ask_for_leave_error_end_date_before_start);
						        } else {
							        mEndDate = newDate;
						        }
					        }

					        // Runs on every pick, so after a rejected pick the fields simply show
					        // the unchanged dates again.
					        updateEdits();
				        }
			        });

			newFragment.show(mActivity.getSupportFragmentManager(), null);
		} else if ((v == vBtnSickToday || v == vBtnSickTomorrow) && !mSendInProgress) {

			// The sick start is the current moment, not midnight: at 14:30 "today" sends 14:30
			// today, and "tomorrow" adds one day to give 14:30 the next day.
			Calendar cal = Calendar.getInstance();

			if (v == vBtnSickTomorrow) {
				cal.add(Calendar.DATE, 1);
			}

			Date startDateSick = cal.getTime();

			// Sends a sick report with no end date, whatever the radio buttons show, using the
			// selected child and the typed message.
			attemptSend(startDateSick, null, true);
		}
	}

	private void findProgressViews(View rootView) {
		vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
		vTxtStatusMessage = (TextView) rootView
		        .findViewById(R.id.txtStatusMessage);
	}

	private void findViews(View rootView) {
		vScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
		vRowSpnChild = (TableRow) rootView.findViewById(R.id.rowSpnChild);
		vSpnChild = (Spinner) rootView.findViewById(R.id.spnChild);
		vEdtStartDate = (TextView) rootView.findViewById(R.id.edtStartDate);
		vEdtEndDate = (TextView) rootView.findViewById(R.id.edtEndDate);
		vChkLeave = (RadioButton) rootView.findViewById(R.id.chkLeave);
		vChkSick = (RadioButton) rootView.findViewById(R.id.chkSick);
		vEdtMessage = (EditText) rootView.findViewById(R.id.edtMessage);
		vBtnSickToday = (Button) rootView.findViewById(R.id.btnSickToday);
		vBtnSickTomorrow = (Button) rootView.findViewById(R.id.btnSickTomorrow);
	}
}
