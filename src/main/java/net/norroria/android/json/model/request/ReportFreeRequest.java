/*
 * Builds an authenticated "reportFree" request covering a date range, a note and an optional
 * student id.
 */
package net.norroria.android.json.model.request;

import java.util.Date;

import net.norroria.android.Helpers;
import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class ReportFreeRequest extends AuthenticatedJsonRequest {

    public final String start;
    public final String end;
    public final String note;
    public final Integer studentId;

    public ReportFreeRequest(Date start, Date end, String note, Integer studentId) {
        super("reportFree");
        // A null date stays null; otherwise the result of Helpers.formatTimestampDateForJson is
        // stored in its toString form.
        this.start = (start != null) ? Helpers.formatTimestampDateForJson(start).toString() : null;
        // The end date follows the same null rule as start; nothing checks that end comes after
        // start.
        this.end = (end != null) ? Helpers.formatTimestampDateForJson(end).toString() : null;
        this.note = note;
        this.studentId = studentId;
    }

}
