/*
 * Shows one week's plan, loaded from the server, for a school class. Non-student users pick the
 * class from a spinner. onCreateView binds the views and then calls initViews. For students,
 * initViews requests at once with no class. For everyone else it fills a ClassSpinnerAdapter, and
 * a request starts when the spinner reports a selection or when the adapter holds exactly one
 * class. classSelected shows the progress state and calls JsonRequests.getWeekplan. Its callbacks
 * pass the result, or null on failure, to renderWeekplan, which fills or clears the text views.
 * initViews sets mIsStudent and mChildClassAdapter, and the later selection and request code reads
 * both.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.Helpers;
import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetWeekplanResponse;
import net.norroria.android.model.UserRole;
import net.norroria.android.model.interfaces.SchoolClass;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;
import net.norroria.android.ui.adapters.ClassSpinnerAdapter;

public class WeekplanFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    public static WeekplanFragment newInstance() {
        return new WeekplanFragment();
    }

    private ClassSpinnerAdapter mChildClassAdapter;
    private boolean mIsStudent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_weekplan);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView =
                inflater.inflate(R.layout.fragment_weekplan, container, false);
        // Both lookups must run before initViews, because initViews may call classSelected right
        // away, and that touches vScrollBody and vLayoutStatus.
        findViews(rootView);
        findProgressViews(rootView);
        initViews();
        return rootView;
    }

    private void initViews() {
        // The role is read once per view creation. classSelected relies on this flag to decide
        // whether its class argument may be null.
        mIsStudent = UserRole.getCurrentRole().isStudent();
        if (mIsStudent) {
            vSpnClass.setVisibility(View.GONE);
            // Students pass null. This works only because classSelected skips cls.getId() when
            // mIsStudent is true.
            classSelected(null);
        } else {
            mChildClassAdapter = new ClassSpinnerAdapter(mActivity);
            vSpnClass.setAdapter(mChildClassAdapter);
            vSpnClass.setOnItemSelectedListener(this);
            // With exactly one class there is nothing to choose, so the plan for that class is
            // requested immediately.
            if (mChildClassAdapter.getCount() == 1) {
                ESchoolApplication.LogVerbose("Only 1 class %s",
                        mChildClassAdapter.getItem(0));
                classSelected(mChildClassAdapter.getItem(0));
            }
            // The spinner shows only when there are two or more classes. With zero classes no
            // request starts, and the loading state set below stays on screen.
            vSpnClass.setVisibility(mChildClassAdapter.getCount() > 1 ? View.VISIBLE
                    : View.GONE);
        }

        // Every branch ends in the loading state: body hidden and status visible. Only a finished
        // request changes this.
        vScrollBody.setVisibility(View.GONE);
        vLayoutStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view,
            final int position,
            final long id) {
        // The spinner position indexes straight into the adapter. For example, position 2 selects
        // the adapter's third class.
        classSelected(mChildClassAdapter.getItem(position));
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    private void classSelected(final SchoolClass cls) {
        ESchoolApplication.LogInfo("ClassSelected: %s", cls);
        UIHelper.showProgress(true, vScrollBody, vLayoutStatus);

        // A non-student who picks a class whose getId() is 7 sends 7. Students always send null.
        final Integer classId = mIsStudent ? null : Integer.valueOf(cls.getId());
        JsonRequests.getWeekplan(mActivity, classId,
                new JsonResponseHandler<GetWeekplanResponse>(GetWeekplanResponse.class) {
                    @Override
                    public void OnFailure(final String message, final Throwable throwable) {
                        // The answer can arrive after the screen was left, when mActivity is null.
                        if (mActivity != null)
                            mActivity.croutonInfo(R.string.weekplan_info_no_data);
                        // On failure the views are cleared, so the plan of a previously chosen
                        // class does not stay on screen.
                        renderWeekplan(cls, null);
                    }

                    @Override
                    public void OnFinish() {
                        // Runs after either outcome and swaps the status layout back out for the
                        // body.
                        UIHelper.showProgress(false, vScrollBody, vLayoutStatus);
                    }

                    @Override
                    public void OnSuccess(final GetWeekplanResponse response) {
                        // The body becomes visible before the mActivity check, so it is shown even
                        // when the result is not rendered.
                        vScrollBody.setVisibility(View.VISIBLE);
                        // The answer can arrive after the screen was left, when mActivity is null.
                        if (mActivity != null)
                            renderWeekplan(cls, response.data);
                    }
                });
    }

    /**
     * A null plan blanks all eight text views. Otherwise the header is built from the format
     * string with year and week, and the details line is the editor followed by a space and the
     * formatted timestamp. The overview and the five day texts are copied as they are.
     */
    private void renderWeekplan(final SchoolClass cls, final GetWeekplanResponse.Weekplan wp) {
        if (wp == null) {
            vTxtYearWeek.setText("");
            vTxtDetails.setText("");
            vTxtOverview.setText("");
            vTxtDay1.setText("");
            vTxtDay2.setText("");
            vTxtDay3.setText("");
            vTxtDay4.setText("");
            vTxtDay5.setText("");
        } else {
            vTxtYearWeek.setText(getString(R.string.weekplan_header_year_week_format, wp.year,
                    wp.week));
            vTxtDetails.setText(String.format("%s %s", wp.editor,
                    Helpers.formatTimestamp(wp.timestamp)));
            vTxtOverview.setText(wp.overview);

            vTxtDay1.setText(wp.day1);
            vTxtDay2.setText(wp.day2);
            vTxtDay3.setText(wp.day3);
            vTxtDay4.setText(wp.day4);
            vTxtDay5.setText(wp.day5);
        }
    }

    // #region Views
    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;
    private Spinner vSpnClass;
    private ScrollView vScrollBody;
    private TextView vTxtYearWeek;
    private TextView vTxtDetails;
    private TextView vTxtOverview;
    private TextView vTxtDay1;
    private TextView vTxtDay2;
    private TextView vTxtDay3;
    private TextView vTxtDay4;
    private TextView vTxtDay5;

    /**
     * The layout must contain layoutStatus and txtStatusMessage. The casts must match their
     * element types, or view creation throws ClassCastException.
     */
    private void findProgressViews(final View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    /**
     * Each cast must match the element type in fragment_weekplan, otherwise onCreateView fails
     * with ClassCastException.
     */
    private void findViews(final View rootView) {
        vSpnClass = (Spinner) rootView.findViewById(R.id.spnClass);
        vScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
        vTxtYearWeek = (TextView) rootView.findViewById(R.id.txtYearWeek);
        vTxtDetails = (TextView) rootView.findViewById(R.id.txtDetails);
        vTxtOverview = (TextView) rootView.findViewById(R.id.txtOverview);
        vTxtDay1 = (TextView) rootView.findViewById(R.id.txtDay1);
        vTxtDay2 = (TextView) rootView.findViewById(R.id.txtDay2);
        vTxtDay3 = (TextView) rootView.findViewById(R.id.txtDay3);
        vTxtDay4 = (TextView) rootView.findViewById(R.id.txtDay4);
        vTxtDay5 = (TextView) rootView.findViewById(R.id.txtDay5);
    }
    // #endregion
}
