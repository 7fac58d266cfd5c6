/*
 * Looks up an id in this package's resources from text written as "R.type.name".
 */
package com.melredor.sdk.utils;

import android.content.Context;

public class ResourceHelper {

	/**
	 * 按"R.类型.名称"取应用资源的id，如"R.drawable.icon"；没有该资源时返回0
	 */
	public static int getIdentifier(Context context, String name) {
		String[] parts = name.split("\\.");
		// "R.drawable.icon" becomes getIdentifier("icon", "drawable", package); fewer than three
		// dot-separated parts throws ArrayIndexOutOfBoundsException, and extra parts are ignored.
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}
}
