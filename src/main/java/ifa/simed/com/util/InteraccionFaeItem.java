/*
 * Plain holder of eight package-visible String fields; it declares no methods.
 */
package ifa.simed.com.util;

public class InteraccionFaeItem{
	String nombre;
	String union;
	String ruta;
	String imagen;
	String indicacion;
	String dosis;
	String mecanismo;
	String metabolismo;

}
