/*
 * Carries an array of teacher comments, each with an editor, a timestamp, a name, the comment text
 * and an integer rate.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.json.model.JsonResponse;

public class GetTodayTeacherCommentResponse extends JsonResponse {
	public TeacherComment[]	data;
	
	public static class TeacherComment {
		public String	editor;
		public long		timestamp;
		public String	name;
		public String	comment;
		public int		rate;
	}
}
