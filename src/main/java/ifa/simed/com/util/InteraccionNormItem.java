/*
 * Plain holder of one interaction row: an id and three strings that the setters fill, with the id
 * at zero and the strings null until then.
 */
package ifa.simed.com.util;

public class InteraccionNormItem {
	private int id;
	private String nombre;
	private String valor;
	private String lcm;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getLcm() {
		return lcm;
	}

	public void setLcm(String lcm) {
		this.lcm = lcm;
	}
}
