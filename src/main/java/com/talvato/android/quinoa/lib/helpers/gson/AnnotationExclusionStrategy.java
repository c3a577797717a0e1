/*
 * Skips a field when looking up Exclude on its attributes gives a non-null result, and never skips
 * a whole class.
 */
package com.talvato.android.quinoa.lib.helpers.gson;

import b.a.d.b_2;
import b.a.d.c_2;

public class AnnotationExclusionStrategy implements b_2
{
	@Override
	public boolean shouldSkipField(c_2 fieldAttributes)
	{
		Exclude exclude = fieldAttributes.a(Exclude.class);
		return exclude != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> aClass)
	{
		return false;
	}
}
