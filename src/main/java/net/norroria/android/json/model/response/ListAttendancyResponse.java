/*
 * Carries a class attendance list with one entry per student and maps each entry's absence string
 * to drawable, color and string resources for display. getAbsentType turns the raw string into an
 * enum, and the three resource getters switch on that enum. An unknown or null string therefore
 * gets the default background and color and the "none" text. The receive hook stores nothing.
 */
package net.norroria.android.json.model.response;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import net.norroria.android.R;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;

public class ListAttendancyResponse extends JsonResponse {
	public AttendancyData[]	data;
	
	@Override
	public void onReceive(JsonRequest request) {
	}
	
	public static class AttendancyData {
		public int 				id;
		public String			gender;
		public String			name;
		/**
		 * Integer rather than int, so an entry without a report id stays null instead of becoming
		 * 0.
		 */
		public Integer			reportId;
		@SerializedName("absentType")
		public String			absentType;
		public String			note;

        /**
         * These are the raw absentType values that getAbsentType recognizes. Matching is exact and
         * case-sensitive, so "Sick" maps to None.
         */
        public static final String    ABSENT_TYPE_TRUANT  = "truant";
        public static final String    ABSENT_TYPE_HOLIDAY = "holiday";
        public static final String    ABSENT_TYPE_SICK  = "sick";
		
		public enum AbsentType {
			Truant,
			Sick,
			Holiday,
			None
		}
		
		/**
		 * equals is called on the constants, so a null absentType returns None without a
		 * NullPointerException, as does any other unmatched string.
		 */
		public AbsentType getAbsentType() {
            if (ABSENT_TYPE_HOLIDAY.equals(absentType))
            {
                return AbsentType.Holiday;
            } else if (ABSENT_TYPE_TRUANT.equals(absentType)) {
                return AbsentType.Truant;
            } else if (ABSENT_TYPE_SICK.equals(absentType)) {
                return AbsentType.Sick;
            } else {
                return AbsentType.None;
            }
		}
		
		/**
		 * Returns a drawable resource id. Both None and any unmatched value get the default box
		 * background.
		 */
		public int getAbsentBackgroundResource() {
			switch (getAbsentType()) {
			case Truant:
				return R.drawable.student_box_bg_truant;
			case Sick:
				return R.drawable.student_box_bg_sick;
			case Holiday:
				return R.drawable.student_box_bg_holiday;
			default:
				return R.drawable.student_box_bg_default;
			}
		}
		
		/**
		 * Returns a resolved color value, not a resource id, so it needs a Context to look the
		 * color up.
		 */
		public int getAbsentTextColor(Context context) {
			final Resources res = context.getResources();
			
			switch (getAbsentType()) {
			case Truant:
				return res.getColor(R.color.teacher_student_report_text_truant);
			case Sick:
				return res.getColor(R.color.teacher_student_report_text_sick);
			case Holiday:
				return res.getColor(R.color.teacher_student_report_text_holiday);
			default:
				return res.getColor(R.color.teacher_student_report_text_default);
			}
		}
		
		/**
		 * None has its own string here. The default branch runs only if the enum gains a new
		 * value, and then it returns an empty string.
		 */
		public CharSequence getAbsentText(Context context) {
			switch (getAbsentType()) {
			case Truant:
				return context.getString(R.string.teacher_student_report_absence_type_truant);
			case Sick:
				return context.getString(R.string.teacher_student_report_absence_type_sick);
			case Holiday:
				return context.getString(R.string.teacher_student_report_absence_type_holiday);
			case None:
				return context.getString(R.string.teacher_student_report_absence_type_none);
			default:
				return "";
			}
		}
	}
}
