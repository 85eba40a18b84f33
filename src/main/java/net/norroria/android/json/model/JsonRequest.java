/*
 * Base request holding an action name and a language string; the language is looked up once,
 * cached in a static field, and reused by later requests.
 */
package net.norroria.android.json.model;

import net.norroria.android.ESchoolApplication;

@SuppressWarnings( "unused" )
public class JsonRequest
{
	public JsonRequest( String action )
	{
		this.action = action;

		if ( sLanguage == null )
			sLanguage = ESchoolApplication.getLanguageString();

		this.language = sLanguage;
	}

	private static String sLanguage = null;
	public final String action;
	public final String language;
}
