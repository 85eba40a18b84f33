/*
 * Lists homework, either for the signed-in student or, for other roles, for a class picked from a
 * spinner. While attached, the fragment is registered on the application event bus, so any
 * ListHomeworkResponse posted there rebuilds the list. Selecting a class stores it and calls
 * onRefresh, which requests the homework list and then rebuilds the adapter from local data after
 * success or failure. The list is always built from the controller, never from the response
 * itself. mIsStudent, set in initViews, chooses both the request's class id and the local query.
 */
package net.norroria.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.ListHomeworkResponse;
import net.norroria.android.model.Homework;
import net.norroria.android.model.UserRole;
import net.norroria.android.model.interfaces.SchoolClass;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.BaseListFragment;
import net.norroria.android.ui.ESchoolSuperListView;
import net.norroria.android.ui.UIHelper;
import net.norroria.android.ui.adapters.ClassSpinnerAdapter;
import net.norroria.android.ui.adapters.HomeworkAdapter;

public class HomeworkListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	public static HomeworkListFragment newInstance() {
		return new HomeworkListFragment();
	}

	private Spinner vSpnClass;

	/**
	 * The class whose homework is shown. It stays null for students, and for other roles until a
	 * class is selected.
	 */
	private SchoolClass mClass;

	private HomeworkAdapter mAdapter;
	private ClassSpinnerAdapter mChildClassAdapter;

	private LinearLayout vLayoutStatus;
	private TextView vTxtStatusMessage;

	private ESchoolSuperListView vList;
	private LinearLayout vLayoutClassSpinner;
	/**
	 * Set from the current role each time the views are created.
	 */
	private boolean mIsStudent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration is paired with unregistration in onDetach, so posted events reach the
		// fragment only while it is attached.
		ESchoolApplication.eventBus.register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ESchoolApplication.eventBus.unregister(this);
	}

	/**
	 * The event's contents are not used; the list is rebuilt from local data.
	 */
	public void onEvent(ListHomeworkResponse event) {
		populateList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_homework);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_homework_list, container, false);

		// findViews must run before initViews, which uses the spinner, its container and the list.
		findViews(rootView);
		findProgressViews(rootView);
		initViews();

		return rootView;
	}

	private void initViews() {
		mIsStudent = UserRole.getCurrentRole().isStudent();

		if (mIsStudent) {
			vLayoutClassSpinner.setVisibility(View.GONE);
			// Students have no class to choose, so a refresh with no class starts at once.
			classSelected(null);
		} else {
			mChildClassAdapter = new ClassSpinnerAdapter(mActivity);

			vSpnClass.setAdapter(mChildClassAdapter);
			vSpnClass.setOnItemSelectedListener(this);

			// With exactly one class it is selected at once and the spinner stays hidden. With two
			// or more, the spinner is shown and its listener makes the choice. With none, the
			// spinner is hidden and nothing is requested until a class exists.
			int classCount = mChildClassAdapter.getCount();
			if (classCount == 1) {
				classSelected(mChildClassAdapter.getItem(0));
			}
			vLayoutClassSpinner.setVisibility(classCount > 1 ? View.VISIBLE : View.GONE);
		}

		vList.setOnItemClickListener(this);
		vList.setRefreshListener(this);
		BaseListFragment.initList(vList);
	}

	@Override
	public void onRefresh() {
		// With no class there is nothing to fetch, and the pull ends.
		if (!mIsStudent && mClass == null) {
			vList.getSwipeToRefresh().setRefreshing(false);
			return;
		}
		UIHelper.showProgress(true, vList, vLayoutStatus);

		// Students send a null class id. Other roles send the selected class's id, and the check
		// above guarantees mClass is set.
		Integer classId = mIsStudent ? null : mClass.getId();
		JsonRequests.listHomework(mActivity, classId, new JsonResponseHandler<ListHomeworkResponse>(ListHomeworkResponse.class) {
			@Override
			public void OnFailure(String error, Throwable tr) {
				// On failure the list is still rebuilt, so whatever is stored locally is shown.
				populateList();
			}

			@Override
			public void OnFinish() {
				UIHelper.showProgress(false, vList, vLayoutStatus);
			}

			@Override
			public void OnSuccess(ListHomeworkResponse response) {
				populateList();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter most recently set by populateList.
		Homework item = mAdapter.getItem(position);
		HomeworkItemFragment.newInstance(item.id).addToActivity(mActivity);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Only other roles reach this, because the listener is set only in the non-student branch
		// of initViews.
		SchoolClass item = mChildClassAdapter.getItem(position);
		classSelected(item);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Every selection, including the null one for students, starts a new request.
	 */
	private void classSelected(SchoolClass item) {
		mClass = item;
		onRefresh();
	}

	private void populateList() {
		// When mActivity is null, a late event or network callback skips the rebuild.
		if (mActivity != null) {
			if (mIsStudent) {
				// Students see all stored homework ordered by timestamp. Other roles see only
				// entries carrying the selected class's id.
				mAdapter = new HomeworkAdapter(mActivity, Controllers.homework.getAllSorted("timestamp", false));
			} else {
				mAdapter = new HomeworkAdapter(mActivity, Controllers.homework.getWithClassId(mClass.getId()));
			}
			vList.setAdapter(mAdapter);
		}
	}

	private void findProgressViews(View rootView) {
		vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
		vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
	}

	private void findViews(View rootView) {
		vLayoutClassSpinner = (LinearLayout) rootView.findViewById(R.id.layoutClassSpinner);
		vSpnClass = (Spinner) rootView.findViewById(R.id.spnClass);
		vList = (ESchoolSuperListView) rootView.findViewById(R.id.list);
	}
}
