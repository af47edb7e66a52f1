package com.dorretec.android.helper;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Looks up the host application's R.styleable entries by name at run time, since the library
 * is built without the application's R class.
 */
public class ParcelHelper {

	private static final String TAG = "ParcelHelper";

	private Context mContext;
	private String packageName;

	// An empty packageName means the context's own package.
	public ParcelHelper(String packageName, Context context) {
		mContext = context;
		if (packageName == null || packageName.length() == 0) {
			this.packageName = context.getPackageName();
		} else {
			this.packageName = packageName;
		}
	}

	// R.styleable.<name>, or null when it cannot be found.
	public int[] getStyleableArray(String name) {
		try {
			Field field = getStyleableClass().getField(name);
			return (int[]) field.get(null);
		} catch (Exception e) {
			Log.e(TAG, "Fail getStyleableArray " + name, e);
		}
		return null;
	}

	// R.styleable.<styleable>_<attr>, the attribute's index in the styleable array, or -1.
	public int getStyleableId(String styleable, String attr) {
		try {
			Field field = getStyleableClass().getField(styleable + "_" + attr);
			return field.getInt(null);
		} catch (Exception e) {
			Log.e(TAG, "Fail getStyleableId " + styleable + "_" + attr, e);
		}
		return -1;
	}

	private Class<?> getStyleableClass() throws ClassNotFoundException {
		return Class.forName(packageName + ".R$styleable", true, mContext.getClassLoader());
	}
}
