/*
 * Holds the SharedPreferences file name and entry keys that AtlDataBaseManager reads and writes,
 * plus the database name DAO opens and the version that getDatabase compares against.
 */
package ifa.simed.com.util;

public class Constants {
	public static final String NAME_SHAREDPREFERENCES_DB = "PREFERENCES_DB";
	public static final String DB_PREFERENCE_UPDATE_FROM_DB_ONLINE = "DB_ONLINE_UPDATE";
	public static final String DB_PREFERENCE_HASHFILE = "DB_HASHFILE";
	public static final String DB_PREFERENCE_LAST_UPDATE_TIME = "DB_LAST_UPDATE_TIME"; 
	public final static int BD_VERSION = 3;
	public final static String BD_NAME = "ifa";
	public static final String URL_VE = "http://www.health-portal.example";
	public static final String URL_UCB = "http://www.company-site.example";

}
