/*
 * Holds one map point's coordinates in degrees plus its title, id and info text. It computes
 * distances to other positions in kilometres and caches the last result in distancia.
 */
package es.qualavex.libraries.maps;

import android.location.Location;

public class AtlMapPoint {
	private String titulo;
	private String id;
	private String info;
	/**
	 * Stays 0 until setDistancia or getDistanciaFromPoint runs, and each of them overwrites it
	 * with its latest result.
	 */
	private float distancia = 0;
	private double latitude;
	private double longitude;

	public AtlMapPoint(double newLatitude, double newLongitude)
	{
		this.latitude = newLatitude;
		this.longitude = newLongitude;
		
	}

    
    public Location getLocation()
    {
    	// A new Location is built on each call, so changing it does not move the point.
    	Location pointLocation = new Location("");
		pointLocation.setLongitude(longitude);
		pointLocation.setLatitude(latitude);
		
    	return pointLocation;
    }
	
	public void setDistancia(Location myLocation)
	{
		Location pointLocation = new Location("");
		pointLocation.setLongitude(longitude);
		pointLocation.setLatitude(latitude);
		// distanceTo returns metres, which are divided by 1000 for kilometres: 2500 m is stored as
		// 2.5.
		distancia = ( pointLocation.distanceTo(myLocation) / 1000 );
	}
	/**
	 * Obtiene la distancia entre dos puntos
	 * @param point Punto con el cual calcular la distancia
	 * @return distancia en km
	 */
	public float getDistanciaFromPoint(AtlMapPoint point)
	{
		Location pointLocationActual = new Location("");
		pointLocationActual.setLongitude(longitude);
		pointLocationActual.setLatitude(latitude);
		
		Location pointLocationComparacion = new Location("");
		pointLocationComparacion.setLongitude(point.getLongitude());
		pointLocationComparacion.setLatitude(point.getLatitude());
		// Besides returning the value, this overwrites the cached distance that getDistancia
		// reads.
		distancia =  pointLocationActual.distanceTo(pointLocationComparacion) / 1000;
		return distancia;
	}
	
	
	public String getTitulo() 
	{
		return titulo;
	}
	
	public void setTitulo(String newTitulo)
	{
		this.titulo = newTitulo;
	}
	public String getId() 
	{
		return id;
	}

	public void setId(String newId) 
	{
		this.id = newId;
	}
	public String getInfo() 
	{
		return info;
	}

	public void setInfo(String newInfo) 
	{
		this.info = newInfo;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public float getDistancia() {
		return distancia;
	}
}
