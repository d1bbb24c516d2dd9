/*
 * Looks up a resource id by name and type inside the app's own package at run time.
 * Resources.getIdentifier returns 0 when nothing matches, so a mistyped name fails only where the
 * id is used. For example, getString then throws Resources.NotFoundException.
 */
package com.lormebex.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so the SDK needs no generated R class.
 */
public class ResourceUtil {
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
