/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.elrero.overrapid;

@SuppressWarnings({"unused"})

public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE = "com.elrero.overrapid.permission.C2D_MESSAGE";
	}
}
