/*
 * Carries one week plan for a class, identified by year and week number, with an overview text and
 * one text field for each of day1 to day5.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.json.model.JsonResponse;

public class GetWeekplanResponse extends JsonResponse {
	public Weekplan	data;
	
	public static class Weekplan {
		public int		id;
		public int		classId;
		public int		year;
		public int		week;
		public String	editor;
		public long		timestamp;
		public String	overview;
		public String	day1;
		public String	day2;
		public String	day3;
		public String	day4;
		public String	day5;
	}
}
