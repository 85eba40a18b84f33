/*
 * Static entry points for the server calls: each method builds one request object from its
 * arguments and hands it, with the caller's Context and handler, to JsonClient.POST. Calls that
 * need nothing beyond the login token use AuthenticatedJsonRequest with a literal action name,
 * while calls with parameters use a dedicated request class. The handler's type argument names the
 * response class the caller expects back. DeviceType supplies the numeric kind sent when a device
 * token is registered or removed.
 */
package net.norroria.android.json.model;

import android.content.Context;

import java.util.Date;
import java.util.Set;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.json.JsonClient;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.request.AddFeedbackRequest;
import net.norroria.android.json.model.request.CancelTruantRequest;
import net.norroria.android.json.model.request.CheckNewVersionRequest;
import net.norroria.android.json.model.request.CommentStudentRequest;
import net.norroria.android.json.model.request.DeleteDeviceTokenRequest;
import net.norroria.android.json.model.request.GetAvatarRequest;
import net.norroria.android.json.model.request.GetHomeworkRequest;
import net.norroria.android.json.model.request.GetInboxMessageRequest;
import net.norroria.android.json.model.request.GetNoticeRequest;
import net.norroria.android.json.model.request.GetTodayTeacherCommentRequest;
import net.norroria.android.json.model.request.GetWeekplanRequest;
import net.norroria.android.json.model.request.ListAttendancyRequest;
import net.norroria.android.json.model.request.ListInboxRequest;
import net.norroria.android.json.model.request.ListPersonsRequest;
import net.norroria.android.json.model.request.LoginRequest;
import net.norroria.android.json.model.request.ReplyMessageRequest;
import net.norroria.android.json.model.request.ReportFreeRequest;
import net.norroria.android.json.model.request.ReportSickRequest;
import net.norroria.android.json.model.request.ReportTruantRequest;
import net.norroria.android.json.model.request.ResetPasswordRequest;
import net.norroria.android.json.model.request.SendMessageRequest;
import net.norroria.android.json.model.request.SubmitDeviceTokenRequest;
import net.norroria.android.json.model.request.UpdatePasswordRequest;
import net.norroria.android.json.model.request.UpdatePrivacySettingRequest;
import net.norroria.android.json.model.request.UpdateSelfInfoRequest;
import net.norroria.android.json.model.response.CheckNewVersionResponse;
import net.norroria.android.json.model.response.GetAvatarResponse;
import net.norroria.android.json.model.response.GetHomeworkResponse;
import net.norroria.android.json.model.response.GetInboxMessageResponse;
import net.norroria.android.json.model.response.GetNoticeResponse;
import net.norroria.android.json.model.response.GetPrivacySettingResponse;
import net.norroria.android.json.model.response.GetSelfInfoResponse;
import net.norroria.android.json.model.response.GetTodayLunchResponse;
import net.norroria.android.json.model.response.GetTodayTeacherCommentResponse;
import net.norroria.android.json.model.response.GetWeekplanResponse;
import net.norroria.android.json.model.response.LatestNewsResponse;
import net.norroria.android.json.model.response.ListAttendancyResponse;
import net.norroria.android.json.model.response.ListChildrenResponse;
import net.norroria.android.json.model.response.ListClassNamesResponse;
import net.norroria.android.json.model.response.ListHomeworkRequest;
import net.norroria.android.json.model.response.ListHomeworkResponse;
import net.norroria.android.json.model.response.ListInboxResponse;
import net.norroria.android.json.model.response.ListMyTeachingClassResponse;
import net.norroria.android.json.model.response.ListNoticeResponse;
import net.norroria.android.json.model.response.ListPersonsResponse;
import net.norroria.android.json.model.response.LoginResponse;
import net.norroria.android.json.model.response.ReportTruantResponse;
import net.norroria.android.model.Message;
import net.norroria.android.model.Person;

public class JsonRequests
{
	/**
	 * Device kinds sent with the token requests; of these, only the two Android kinds are used by
	 * the methods in this class.
	 */
	public enum DeviceType
	{
		IPHONE( 1 ),
		ANDROID_GCM( 2 ),
		ANDROID_IGETUI( 6 );

		DeviceType( int id )
		{
			typeId = id;
		}

		/**
		 * Kept as an explicit id rather than ordinal(): the ids are 1, 2 and 6 while the ordinals
		 * are 0, 1 and 2, so ANDROID_IGETUI would go out as 2 instead of 6 if ordinal were used.
		 */
		public final int typeId;
	}

	/**
	 * The handler is typed to the plain JsonResponse, so only its success, error and message
	 * fields are read from the reply.
	 */
	public static void addFeedback( Context context, String content, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new AddFeedbackRequest( content ), handler );
	}

	/**
	 * The id is forwarded unchanged; nothing in this class checks it.
	 */
	public static void cancelTruant( Context context, int id, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new CancelTruantRequest( id ), handler );
	}

	/**
	 * Sends a rating and comment text for the student with the given id; rate is passed as is,
	 * with no range check here.
	 */
	public static void commentStudent( Context context, int id, int rate, String comments, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new CommentStudentRequest( id, rate, comments ), handler );
	}

	/**
	 * The version number is taken from ESchoolApplication at call time, so callers supply only the
	 * Context and handler.
	 */
	public static void checkNewVersion( Context context, final JsonResponseHandler<CheckNewVersionResponse> handler )
	{
		JsonClient.POST( context, new CheckNewVersionRequest( ESchoolApplication.getVersionNumber() ), handler );
	}

	/**
	 * The GCM and IGetUI variants differ only in the DeviceType they pass; pair each delete with
	 * the submit of the same kind further down.
	 */
	public static void deleteGCMDeviceToken( Context context, String token, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new DeleteDeviceTokenRequest( DeviceType.ANDROID_GCM, token ), handler );
	}

	public static void deleteIGetUIDeviceToken( Context context, String token, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new DeleteDeviceTokenRequest( DeviceType.ANDROID_IGETUI, token ), handler );
	}

	/**
	 * Like the next three getters, wraps a single int id in its own request class and expects a
	 * response class specific to that call.
	 */
	public static void getAvatar( Context context, int id, final JsonResponseHandler<GetAvatarResponse> handler )
	{
		JsonClient.POST( context, new GetAvatarRequest( id ), handler );
	}

	public static void getHomework( Context context, int id, final JsonResponseHandler<GetHomeworkResponse> handler )
	{
		JsonClient.POST( context, new GetHomeworkRequest( id ), handler );
	}

	public static void getInboxMessage( Context context, int id, final JsonResponseHandler<GetInboxMessageResponse> handler )
	{
		JsonClient.POST( context, new GetInboxMessageRequest( id ), handler );
	}

	public static void getNotice( Context context, int id, final JsonResponseHandler<GetNoticeResponse> handler )
	{
		JsonClient.POST( context, new GetNoticeRequest( id ), handler );
	}

	/**
	 * Parameterless calls send only the base fields plus the token; the action string is the only
	 * thing telling them apart, and nothing at compile time ties it to the handler's response
	 * type.
	 */
	public static void getPrivacySetting( Context context, final JsonResponseHandler<GetPrivacySettingResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "getPrivacySetting" ), handler );
	}

	public static void getSelfInfo( Context context, final JsonResponseHandler<GetSelfInfoResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "getSelfInfo" ), handler );
	}

	public static void getTodayLunch( Context context, final JsonResponseHandler<GetTodayLunchResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "getTodayLunch" ), handler );
	}

	public static void getTodayTeacherComment( Context context, int id, final JsonResponseHandler<GetTodayTeacherCommentResponse> handler )
	{
		JsonClient.POST( context, new GetTodayTeacherCommentRequest( id ), handler );
	}

	/**
	 * The id is a boxed Integer, so the signature accepts null and passes it straight to
	 * GetWeekplanRequest.
	 */
	public static void getWeekplan( Context context, Integer id, final JsonResponseHandler<GetWeekplanResponse> handler )
	{
		JsonClient.POST( context, new GetWeekplanRequest( id ), handler );
	}

	public static void latestNews( Context context, final JsonResponseHandler<LatestNewsResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "latestNews" ), handler );
	}

	public static void listAttendancy( Context context, int id, final JsonResponseHandler<ListAttendancyResponse> handler )
	{
		JsonClient.POST( context, new ListAttendancyRequest( id ), handler );
	}

	public static void listChildren( Context context, final JsonResponseHandler<ListChildrenResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "listChildren" ), handler );
	}

	public static void listClassNames( Context context, final JsonResponseHandler<ListClassNamesResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "listClassNames" ), handler );
	}

	/**
	 * Same nullable Integer id as getWeekplan.
	 */
	public static void listHomework( Context context, Integer id, final JsonResponseHandler<ListHomeworkResponse> handler )
	{
		JsonClient.POST( context, new ListHomeworkRequest( id ), handler );
	}

	/**
	 * Always passes null to ListInboxRequest, so callers have no way to set that constructor
	 * argument through this method.
	 */
	public static void listInbox( Context context, final JsonResponseHandler<ListInboxResponse> handler )
	{
		JsonClient.POST( context, new ListInboxRequest( null ), handler );
	}

	public static void listMyTeachingClass( Context context, final JsonResponseHandler<ListMyTeachingClassResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "listMyTeachingClass" ), handler );
	}

	public static void listNotice( Context context, final JsonResponseHandler<ListNoticeResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "listNotice" ), handler );
	}

	/**
	 * typeId is a primitive and so always has a value, while classId may be null.
	 */
	public static void listPersons( Context context, int typeId, Integer classId, final JsonResponseHandler<ListPersonsResponse> handler )
	{
		JsonClient.POST( context, new ListPersonsRequest( typeId, classId ), handler );
	}

	/**
	 * The token-carrying request classes read the stored token when they are constructed, so a
	 * token saved after login only reaches requests built afterwards.
	 */
	public static void login( Context context, String username, String password, final JsonResponseHandler<LoginResponse> handler )
	{
		JsonClient.POST( context, new LoginRequest( username, password ), handler );
	}

	/**
	 * Built like the parameterless reads, so the token sent is whatever was stored when this
	 * object was created.
	 */
	public static void logout( Context context, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new AuthenticatedJsonRequest( "logout" ), handler );
	}

	/**
	 * The original Message object is handed over whole rather than as an id.
	 */
	public static void replyMessage( Context context, Message origMsg, String content, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new ReplyMessageRequest( origMsg, content ), handler );
	}

	/**
	 * Argument order differs: this method takes childId first, but ReportFreeRequest takes it
	 * last, after startTime, endTime and reason; keep this mapping intact when editing either
	 * side.
	 */
	public static void reportFree( Context context, Integer childId, Date startTime, Date endTime, String reason, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new ReportFreeRequest( startTime, endTime, reason, childId ), handler );
	}

	/**
	 * Same reordering as reportFree: childId moves from first parameter to last constructor
	 * argument.
	 */
	public static void reportSick( Context context, Integer childId, Date startTime, Date endTime, String reason, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new ReportSickRequest( startTime, endTime, reason, childId ), handler );
	}

	/**
	 * Unlike reportFree and reportSick, childId is a primitive int here and the handler expects
	 * ReportTruantResponse instead of the plain JsonResponse.
	 */
	public static void reportTruant( Context context, int childId, final JsonResponseHandler<ReportTruantResponse> handler )
	{
		JsonClient.POST( context, new ReportTruantRequest( childId ), handler );
	}

	public static void resetPassword( Context context, String email, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new ResetPasswordRequest( email ), handler );
	}

	/**
	 * Recipients arrive as a Set, so entries that are equal under Person's equals appear only once
	 * before SendMessageRequest sees them.
	 */
	public static void sendMessage( Context context, Set<Person> recipients, String subject, String content, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new SendMessageRequest( recipients, subject, content ), handler );
	}

	/**
	 * Registers the token under ANDROID_GCM (id 2); submitIGetUIDeviceToken does the same under
	 * ANDROID_IGETUI (id 6).
	 */
	public static void submitGCMDeviceToken( Context context, String token, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new SubmitDeviceTokenRequest( DeviceType.ANDROID_GCM, token ), handler );
	}

	public static void submitIGetUIDeviceToken( Context context, String token, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new SubmitDeviceTokenRequest( DeviceType.ANDROID_IGETUI, token ), handler );
	}

	/**
	 * Only the new password is passed; this method takes no old password or confirmation.
	 */
	public static void updatePassword( Context context, String password, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new UpdatePasswordRequest( password ), handler );
	}

	/**
	 * Parameters are reordered: the method takes email, phone, address, but the constructor
	 * receives address, email, phone. For example, updatePrivacySetting(ctx, true, false, false,
	 * h) builds UpdatePrivacySettingRequest(false, true, false).
	 */
	public static void updatePrivacySetting( Context context, boolean privateEmail, boolean privatePhone, boolean privateAddress, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new UpdatePrivacySettingRequest( privateAddress, privateEmail, privatePhone ), handler );
	}

	/**
	 * All nine profile fields are passed positionally in declaration order; most are Strings, so
	 * swapping two of them would still compile.
	 */
	public static void updateSelfInfo( Context context, String address, String city, Date birthDate, String email, String firstname, String gender, String mobile, String phone, String zipCode, final JsonResponseHandler<JsonResponse> handler )
	{
		JsonClient.POST( context, new UpdateSelfInfoRequest(
				address, city, birthDate, email, firstname, gender, mobile, phone, zipCode ), handler );
	}
}
