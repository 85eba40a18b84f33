/*
 * Builds an authenticated "commentStudent" request that pairs a student id with a numeric rate and
 * a free-text comment.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class CommentStudentRequest extends AuthenticatedJsonRequest {

    public int studentId;
    public int rate;
    public String comment;

    /**
     * Rate and comment are stored as given, with no range or null check.
     */
    public CommentStudentRequest(int studentId, int rate, String comment) {
        super("commentStudent");
        this.studentId = studentId;
        this.rate = rate;
        this.comment = comment;
    }

}
