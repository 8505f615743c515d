/*
 * Reads the app's manifest meta-data bundle once through a lazily built singleton and exposes
 * named string entries through static getters. Each getter goes through getMetaString, which logs
 * a warning and returns an empty string when the key is absent or its value is null, so callers
 * never receive null.
 */
package jp.garlarel.api;

import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.garlarel.MainApplication;
import jp.garlarel.util.Logger;

/**
 * アプリのMetaデータ
 */
public class AppMetaData {
	/**
	 * Built on the first getInstance call and kept for the rest of the process.
	 */
	private static AppMetaData ourInstance;

	private Bundle metaData;

	private AppMetaData() {
		try {
			// PackageManager.GET_META_DATA is needed, or the returned ApplicationInfo carries no
			// meta-data bundle.
			this.metaData = MainApplication.getAppContext().getPackageManager().getApplicationInfo(
					MainApplication.getAppContext().getPackageName()
					, PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// 想定できない
			this.metaData = new Bundle();
		}
	}

	/**
	 * synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized static AppMetaData getInstance() {
		if (ourInstance == null) {
			ourInstance = new AppMetaData();
		}
		return ourInstance;
	}

	/* ***** こっからMetaデータ一覧 ***** */
	final public static String getApiKey() {
		return getMetaString("apiKey");
	}
	final public static String getApiV2Key() {
		return getMetaString("apiV2Key");
	}
	final public static String getAppsFlyerKey() {
		return getMetaString("appsFlyerKey");
	}
	final public static String getFbGrAccessKey() {
		return getMetaString("fbGrAccessKey");
	}

	final private static String getMetaString(String key) {
		Bundle metaData = getInstance().metaData;
		if (!metaData.containsKey(key)) {
			Logger.logWarning("Meta data not contains key '" + key + "'.");
			return "";
		}
		String value = metaData.getString(key);
		if (value == null) {
			Logger.logWarning("Meta data of Key '" + key + "' is null.");
			return "";
		}
		return value;
	}
}
