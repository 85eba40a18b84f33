/*
 * Builds an authenticated "getTodayTeacherComment" request that carries one value, the final id of
 * the student whose comment is wanted.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class GetTodayTeacherCommentRequest extends AuthenticatedJsonRequest {

    public final int studentId;

    public GetTodayTeacherCommentRequest(int studentId) {
        super("getTodayTeacherComment");
        this.studentId = studentId;
    }

}
