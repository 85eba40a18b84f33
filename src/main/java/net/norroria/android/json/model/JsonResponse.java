/*
 * Base response with success, error and message fields; _received runs the overridable onReceive
 * hook with the originating request, and toString serializes through the shared Gson.
 */
package net.norroria.android.json.model;

import net.norroria.android.json.JsonClient;

public class JsonResponse
{
	@SuppressWarnings( "unused" )
	public Boolean success;
	@SuppressWarnings( "unused" )
	public String error;
	@SuppressWarnings( "unused" )
	public String message;

	public void onReceive( JsonRequest request )
	{

	}

	public final void _received(JsonRequest request )
	{
		onReceive( request );
	}

	@Override
	public String toString()
	{
		return JsonClient.gson.toJson( this );
	}
}
