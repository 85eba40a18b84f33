package net.norroria.android.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.Base64;

import net.norroria.android.Helpers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetAvatarResponse;
import net.norroria.android.model.Avatar;

/**
 * Serves avatars from the Avatar table, refreshing from the server once a cached one is older than
 * SECONDS_BEFORE_STALE (300 seconds).
 */
public class AvatarController extends BaseController<Avatar> {

	// store avatars for 5 minutes, then check for new ones in the background
	public static final long SECONDS_BEFORE_STALE = 60L * 5;

	public AvatarController() {
		super(Avatar.class);
	}

	public interface AvatarCallbacks {
		void avatarReceived(int userId, Bitmap avatarBitmap);
		void noAvatar(int userId);
	}

	/**
	 * Pass an image to the callbacks for given userId. Image may come from
	 * cache or from the server.
	 * 
	 * @param context
	 * @param userId id of the user whose avatar to return
	 * @param callbacks
	 */
	public void retrieveAvatar(Context context, int userId,
			AvatarCallbacks callbacks) {
		Avatar a = getFromId(userId);
		// A fresh cache hit calls back synchronously; a miss or stale entry calls back later from
		// the request handler.
		if (a == null || Helpers.isStale(a.timestamp, SECONDS_BEFORE_STALE)) {
			// if no image in db or image is stale, request a new one
			JsonRequests.getAvatar(context, userId,
					new JsonResponseHandler<GetAvatarResponse>(
							GetAvatarResponse.class) {
						@Override
						public void OnSuccess(GetAvatarResponse response) {

							Avatar a = new Avatar();
							a.image = Base64.decode(response.image, Base64.DEFAULT);
							a.userId = userId;
							// Stamped with the fetch time so calls within the next 300 seconds use
							// the cache.
							a.timestamp = Helpers.getCurrentTimestamp();
							AvatarController.this.saveOrUpdate(a);
							callbackImage(userId, a.image, callbacks);

						}

						@Override
						public void OnFailure(String message, Throwable error) {
							// A stale cached image is not offered as a fallback here.
							callbacks.noAvatar(userId);
						}
					});
		} else {
			// yay, cached and fresh enough
			callbackImage(userId, a.image, callbacks);
		}
	}

	private void callbackImage(int userId, byte[] imageData,
			AvatarCallbacks callbacks) {
		// decodeByteArray returns null for data it cannot decode, so avatarReceived may get a null
		// bitmap.
		Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0,
				imageData.length);
		callbacks.avatarReceived(userId, bm);
	}

}
