package es.qualavex.libraries.application;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Application que guarda valores de configuracion en memoria
 */
public class AtlApplication extends Application {

	/**
	 * Each type has its own map, so one tag can hold an int and a String at the same time. Values
	 * live only in memory and are lost when the process ends.
	 */
	private Map<String, Integer> intValues = new HashMap<String, Integer>();
	private Map<String, Long> longValues = new HashMap<String, Long>();
	private Map<String, String> stringValues = new HashMap<String, String>();
	private Map<String, Boolean> booleanValues = new HashMap<String, Boolean>();
	private Map<String, Object> objectValues = new HashMap<String, Object>();
	
	/**
	 * Graba un valor Integer en memoria
	 * 
	 * @param tagReference
	 * @param valor
	 */
	public void setIntConfigValue(String tagReference, int valor) {
		intValues.put(tagReference, valor);
	}
	
	/**
	 * Recupera un valor Integer de la memoria
	 * 
	 * @param tagReference
	 * @return valor guardado o -1 si no existe
	 */
	public int getIntConfigValue(String tagReference) {
		// A stored -1 cannot be told apart from a tag that was never set.
		return intValues.containsKey(tagReference) ? intValues.get(tagReference) : -1;
	}

	/**
	 * Graba un valor long en memoria
	 * 
	 * @param tagReference
	 * @param valor
	 */
	public void setLongConfigValue(String tagReference, long valor) {
		longValues.put(tagReference, valor);
	}
	
	/**
	 * Recupera un valor long de la memoria
	 * 
	 * @param tagReference
	 * @return valor guardado o -1 si no existe
	 */
	public long getLongConfigValue(String tagReference) {
		return longValues.containsKey(tagReference) ? longValues.get(tagReference) : -1;
	}
	
	/**
	 * Graba un valor String en memoria
	 * 
	 * @param tagReference
	 * @param valor
	 */
	public void setStringConfigValue(String tagReference, String valor) {
		stringValues.put(tagReference, valor);
	}
	
	/**
	 * Recupera un valor String de la memoria
	 * 
	 * @param tagReference
	 * @return valor guardado o "" si no existe
	 */
	public String getStringConfigValue(String tagReference) {
		// If null was stored for the tag, null is returned, not the empty string.
		return stringValues.containsKey(tagReference) ? stringValues.get(tagReference) : "";
	}

	/**
	 * Graba un valor boolean en memoria
	 * 
	 * @param tagReference
	 * @param valor
	 */
	public void setBooleanConfigValue(String tagReference, boolean valor) {
		booleanValues.put(tagReference, valor);
	}
	
	/**
	 * Recupera un valor boolean de la memoria
	 * 
	 * @param tagReference
	 * @return valor guardado o false si no existe
	 */
	public boolean getBooleanConfigValue(String tagReference) {
		return booleanValues.containsKey(tagReference) ? booleanValues.get(tagReference) : false;
	}

	/**
	 * Graba un valor object en memoria
	 * 
	 * @param tagReference
	 * @param o
	 */
	public void setObjectConfigValue(String tagReference, Object o) {
		objectValues.put(tagReference, o);
	}
	
	/**
	 * Recupera un valor object de la memoria
	 * 
	 * @param tagReference
	 * @return valor guardado o null si no existe
	 */
	public Object getObjectConfigValue(String tagReference) {
		// Returns null both for a missing tag and for a tag stored as null; callers must cast the
		// result to the stored type.
		return objectValues.containsKey(tagReference) ? objectValues.get(tagReference) : null;
	}
	
}
