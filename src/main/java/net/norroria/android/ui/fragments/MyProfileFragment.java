/*
 * Shows the signed-in user's profile, taken from Controllers.selfInfo, as an editable form and
 * sends the edits to the server. onCreateView finds the views, then initViews wires the click
 * listeners and the gender spinner and finally calls updateViews to fill every field from the
 * stored SelfInfo. Tapping the date of birth opens a date picker that writes mDateOfBirth, which
 * the form displays and the update request later sends. The update button runs attemptUpdate,
 * guarded by mUpdateInProgress. On success it writes the same values into the local model, stores
 * it back and reloads the form. The options menu opens the privacy, password and notification
 * settings screens.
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.SelfInfo;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.DatePickerFragment;
import net.norroria.android.ui.UIHelper;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView vScrollBody;
    private EditText vEdtFullName;
    private Spinner vSpnGender;
    private TextView vTxtDateOfBirth;
    private EditText vEdtEmail;
    private EditText vEdtPhone;
    private EditText vEdtMobile;
    private EditText vEdtAddress;
    private EditText vEdtZipCode;
    private EditText vEdtCity;
    private Button vBtnUpdate;

    private ArrayAdapter<String> mGenderAdapter;
    /**
     * Set when a request is sent and cleared only in that request's OnFinish callback; while it is
     * set, further taps on the update button are ignored.
     */
    private boolean mUpdateInProgress = false;
    /**
     * Created in initViews and reused by the date picker callback to build mDateOfBirth, so
     * onClick depends on initViews having run first.
     */
    private Calendar mCalendar;
    private SelfInfo mSelfInfo;
    /**
     * Default-style date format for the current locale, used only to display the date of birth.
     */
    private DateFormat mDateFormat = DateFormat.getDateInstance();
    /**
     * The date of birth being edited: loaded from SelfInfo in updateViews, replaced by the picker,
     * and sent as-is by attemptUpdate; null is shown as empty text.
     */
    private Date mDateOfBirth = null;

    // Progress bar/textview
    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;

    public MyProfileFragment() {
    }

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_my_profile);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        findViews(rootView);
        findProgressViews(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_profile, menu);
    }

    /**
     * Each of the three handled items opens a settings fragment over this one and reports the
     * event as consumed; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_privacy_settings) {
            PrivacySettingsFragment.newInstance().addToActivity(mActivity);
        } else if (item.getItemId() == R.id.action_change_password) {
            ChangePasswordFragment.newInstance().addToActivity(mActivity);
        } else if (item.getItemId() == R.id.action_notification_settings) {
            NotificationSettingsFragment.newInstance().addToActivity(mActivity);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Reads every form field, shows the progress view and sends them all in one update request.
     * Text fields are trimmed and not validated, so empty strings are sent as they are. The date
     * comes from mDateOfBirth, not from the text view.
     */
    private void attemptUpdate() {
        if (mUpdateInProgress) {
            return;
        }

        final String firstname = vEdtFullName.getText().toString().trim();
        // Spinner position 0 (male in initViews) sends "m" and any other position sends "f",
        // mirroring the mapping in updateViews.
        final String gender = (vSpnGender.getSelectedItemPosition() == 0) ? "m" : "f";
        final String email = vEdtEmail.getText().toString().trim();
        final String telephone = vEdtPhone.getText().toString().trim();
        final String mobile = vEdtMobile.getText().toString().trim();
        final String address = vEdtAddress.getText().toString().trim();
        final String zipCode = vEdtZipCode.getText().toString().trim();
        final String city = vEdtCity.getText().toString().trim();

        // Set before the request goes out, so a second tap that arrives before the response
        // returns early at the guard above.
        mUpdateInProgress = true;
        UIHelper.showProgress(true, vScrollBody, vLayoutStatus);

        // All the text arguments are Strings, so their order (address, city, date, email,
        // firstname, gender, mobile, telephone, zipCode) must match updateSelfInfo's parameters; a
        // swap would still compile.
        JsonRequests.updateSelfInfo(
                mActivity,
                address,
                city,
                mDateOfBirth,
                email,
                firstname,
                gender,
                mobile,
                telephone,
                zipCode,
                new JsonResponseHandler<JsonResponse>(JsonResponse.class) {

                    @Override
                    public void OnFailure(String failureMessage, Throwable exception) {
                        mActivity.croutonAlert(R.string.my_profile_update_failed);
                    }

                    // This is the only place the progress view is hidden and the in-progress flag
                    // cleared, so no further update can start until this callback runs.
                    @Override
                    public void OnFinish() {
                        UIHelper.showProgress(false, vScrollBody, vLayoutStatus);
                        mUpdateInProgress = false;
                    }

                    @Override
                    public void OnSuccess(JsonResponse response) {
                        mActivity.croutonConfirm(R.string.my_profile_updated_successfully);

                        // The update update server-side was successful. Update the local model
                        // and re-init the views
                        mSelfInfo.update(address, city, mDateOfBirth, email, firstname, gender, mobile, telephone, zipCode);
                        // Stores the changed model back in the shared controller; updateViews then
                        // reads it back from there, so the form shows exactly what was stored.
                        Controllers.selfInfo.set(mSelfInfo);
                        updateViews();
                    }
                }
        );
    }

    /**
     * Must run after findViews, because it dereferences the found views.
     */
    private void initViews() {
        mCalendar = Calendar.getInstance();

        vTxtDateOfBirth.setOnClickListener(this);
        vBtnUpdate.setOnClickListener(this);

        // init the gender spinner
        String[] genders = {
                getString(R.string.my_profile_gender_male),
                getString(R.string.my_profile_gender_female)
        };

        mGenderAdapter = new ArrayAdapter<String>(
                mActivity,
                android.R.layout.simple_spinner_item,
                android.R.id.text1,
                genders
        );

        mGenderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vSpnGender.setAdapter(mGenderAdapter);

        // Filled after the adapter is set, since setting it resets the spinner selection
        updateViews();
    }

    /**
     * Re-reads mSelfInfo from the controller on every call and resets mDateOfBirth from it, which
     * discards any date picked but not yet saved.
     */
    private void updateViews() {
        mSelfInfo = Controllers.selfInfo.get();
        mDateOfBirth = mSelfInfo.getDateOfBirth();
        vEdtFullName.setText(mSelfInfo.firstname);
        // Only the exact value "f" selects position 1 (female); null or any other value shows
        // male.
        vSpnGender.setSelection("f".equals(mSelfInfo.gender) ? 1 : 0);
        updateDateOfBirth();
        vEdtEmail.setText(mSelfInfo.email);
        vEdtPhone.setText(mSelfInfo.telephone);
        vEdtMobile.setText(mSelfInfo.mobile);
        vEdtAddress.setText(mSelfInfo.address);
        vEdtZipCode.setText(mSelfInfo.zipcode);
        vEdtCity.setText(mSelfInfo.city);
    }

    private void updateDateOfBirth() {
        vTxtDateOfBirth.setText(
                (mDateOfBirth == null) ? "" : mDateFormat.format(mDateOfBirth)
        );
    }

    @Override
    public void onClick(View v) {
        // The picker is seeded with the current mDateOfBirth, which may be null when no date is
        // stored.
        if (v == vTxtDateOfBirth) {
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setDate(mDateOfBirth);
            newFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // DatePicker's monthOfYear is zero-based like Calendar's month field, so it is
                    // passed through unchanged; picking 5 March gives month 2. The time is set to
                    // 00:00:00.
                    mCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    mDateOfBirth = mCalendar.getTime();
                    updateDateOfBirth();
                }
            });
            // Shown with a null tag, so nothing looks this dialog up later.
            newFragment.show(mActivity.getSupportFragmentManager(), null);
        } else if (v == vBtnUpdate) {
            attemptUpdate();
        }
    }

    /**
     * These status views are what UIHelper.showProgress swaps with vScrollBody while a request
     * runs.
     */
    private void findProgressViews(View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(View rootView) {
        vScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
        vEdtFullName = (EditText) rootView.findViewById(R.id.edtFullName);
        vSpnGender = (Spinner) rootView.findViewById(R.id.spnGender);
        vTxtDateOfBirth = (TextView) rootView.findViewById(R.id.txtDateOfBirth);
        vEdtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
        vEdtPhone = (EditText) rootView.findViewById(R.id.edtPhone);
        vEdtMobile = (EditText) rootView.findViewById(R.id.edtMobile);
        vEdtAddress = (EditText) rootView.findViewById(R.id.edtAddress);
        vEdtZipCode = (EditText) rootView.findViewById(R.id.edtZipCode);
        vEdtCity = (EditText) rootView.findViewById(R.id.edtCity);
        vBtnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
    }
}
