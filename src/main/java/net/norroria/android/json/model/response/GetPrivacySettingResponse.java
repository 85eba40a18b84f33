/*
 * Maps the privacy settings reply: a user id, three hide flags for address, email and telephone,
 * and a signature. It defines no onReceive of its own.
 */
package net.norroria.android.json.model.response;

import com.google.gson.annotations.SerializedName;

import net.norroria.android.json.model.JsonResponse;

public class GetPrivacySettingResponse extends JsonResponse {
	public PrivacySettingData	data;
	
	public static class PrivacySettingData {
		public int	userId;
		@SerializedName("hideAddress")
		public boolean	hideAddress;
		@SerializedName("hideEmail")
		public boolean	hideEmail;
		@SerializedName("hideTelephone")
		public boolean	hideTelephone;
		public String	signature;
	}
}
