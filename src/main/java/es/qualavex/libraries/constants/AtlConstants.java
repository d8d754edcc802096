package es.qualavex.libraries.constants;

/**
 * Constantes genéricas usadas en diferentes clases tanto de Entities como de Requests o Utils.
 */
public class AtlConstants  {

	/**
	 * AtlDataBaseManager and LocalDatabaseHelper both open this preferences file, so they share
	 * the update flag and the hash only while the name matches.
	 */
	public static final String NAME_SHAREDPREFERENCES_DB = "PREFERENCES_DB";
	
	/* Preferencias con contenido de la BD de descargas * */
	public static final String DB_PREFERENCE_LAST_UPDATE_TIME = "DB_LAST_UPDATE_TIME"; // Preferencia con la ultima hora de actualizacion de la bd
	/**
	 * Set to true once the downloaded parts are renamed; LocalDatabaseHelper clears it before
	 * copying them into the database.
	 */
	public static final String DB_PREFERENCE_UPDATE_FROM_DB_ONLINE = "DB_UPDATE"; // Preferencia con boolean de si esta bd ha sido descargada
	/**
	 * Compared with the server's HashFile or etag header; read with "0" as the default when
	 * nothing is saved.
	 */
	public static final String DB_PREFERENCE_HASHFILE = "DB_HASHFILE"; // Preferencia con el hashfile de la bd descargada

	/* Trazas * */
	public static final boolean TRAZAS_DEBUG = true; // Activar o Desactivar trazas Log Debug
	public static final boolean TRAZAS_VERBOSE = true;// Activar o Desactivar trazas Log Verbose
	public static final boolean TRAZAS_INFO = true;// Activar o Desactivar trazas Log Info
	public static final boolean TRAZAS_WARNING = true;// Activar o Desactivar trazas Log Warning
	public static final boolean TRAZAS_ERROR = true;// Activar o Desactivar trazas Log Error

	public static final int CONFIG_TEMP = 0;// Persistencia de la configuracion temporal
	public static final int CONFIG_PERSIST = 1;// Persistencia de la configuracion almacenada
	
    public static final String TAG_CONFIG_LOCATION = "estaLocalizado";
    
    
	
	// Extras y result codes de FB.
	
	public static final int FB_AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	public static final int FB_PICK_EXISTING_PHOTO_RESULT_CODE = 1;
	public static final int FB_PICK_PHOTO_TEXT = 2;
	public static final int FB_PICK_PHOTO_CANCEL = 3;
	public static final int FB_UPDATE_STATUS = 4;
	
	public static final String FB_IMAGEN = "fb_imagen";
	public static final String FB_TEXTO = "fb_texto";
	public static final String FB_PHOTO_TEXT = "photo_text";
	
	// Datos para twitter.
	
	public static final String TWITTER_TEXTO = "twitter_texto";
	public static final String TWITTER_CONSUMERKEY = "twitter_key";
	public static final String TWITTER_CONSUMERSECRET = "twitter_secret";
	
	public static final String TAG_LOCATION = "location";
}
