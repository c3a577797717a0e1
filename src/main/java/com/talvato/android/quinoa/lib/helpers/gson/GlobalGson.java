/*
 * Holds one shared instance, built once in the static initializer from a g_2 builder with
 * AnnotationExclusionStrategy registered, plus reusable reflective Type tokens for string-keyed
 * maps of strings or objects.
 */
package com.talvato.android.quinoa.lib.helpers.gson;

import b.a.d.f_2;
import b.a.d.g_2;
import b.a.d.z.a_2;

import java.lang.reflect.Type;
import java.util.Map;

public final class GlobalGson
{
	public final static f_2 INSTANCE;
	public static final Type MAP_STRING_TO_STRING_TYPE = new a_2<Map<String, String>>() {}.getType();
	public static final Type MAP_STRING_TO_OBJECT_TYPE = new a_2<Map<String, Object>>() {}.getType();

	static
	{
		g_2 gsonBuilder = new g_2();
		gsonBuilder.a(new AnnotationExclusionStrategy());
		INSTANCE = gsonBuilder.a();
	}

	private GlobalGson()
	{

	}
}
