/*
 * Dialog fragment that shows a DatePickerDialog opened on a preset date and passes the first
 * chosen date to an optional listener. Callers use setDate and setOnDateSetListener before the
 * dialog is created; the fragment itself receives the dialog's callback and forwards it.
 */
package net.norroria.android.ui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSetListener mListener;
    /**
     * Starts as the current date and time; only setDate changes it, and onCreateDialog reads it
     * when the dialog is built.
     */
    private Calendar mCalendar = Calendar.getInstance();

    // Ensures the listener is notified only once
    private boolean mFired = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so March is passed as 2 with
        // no adjustment.
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * A null date keeps the previous date, which by default is today.
     */
    public void setDate(Date date) {
        if (date != null) {
            mCalendar.setTime(date);
        }
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        mListener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Once set, the flag stays true for this instance, so later callbacks are dropped whether
        // or not a listener was present.
        if (!mFired) {
            mFired = true;
            if (mListener != null) {
                mListener.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }
    }
}
