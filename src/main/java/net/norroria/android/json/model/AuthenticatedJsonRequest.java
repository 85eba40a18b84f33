/*
 * Adds the stored login token to the base request; the token is read from settings each time a
 * request object is built, with null passed as the fallback.
 */
package net.norroria.android.json.model;

import net.norroria.android.controller.Controllers;
import net.norroria.android.model.Setting;

public class AuthenticatedJsonRequest extends JsonRequest
{
	public AuthenticatedJsonRequest( String action )
	{
		super( action );
	}

	@SuppressWarnings( "unused" )
	public String token = Controllers.settings.getString( Setting.LOGIN_TOKEN, null );
}
