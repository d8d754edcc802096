/*
 * Holds the fields of one medication record as plain mutable values, with a getter and setter for
 * each and no validation; unset strings are null and unset numbers are 0. The fields are
 * package-private, so classes in this package can also read and write them directly.
 */
package ifa.simed.com.util;

public class MedicamentoItem {
	/**
	 * MedListAdapter returns this value as the row id.
	 */
	int id;
	String nombre;
    String imagen;
    String indicacion;
    String dosis;
    String mecanismo;
    String metabolismo;
    String union;
    String ruta;
    int grupo;
    /**
     * MedListAdapter shows this in parentheses after nombre.
     */
    String nombre_largo;
    String formula;

    /**
     * This constructor leaves every field at its default, so callers fill the item through the
     * setters or directly.
     */
    public MedicamentoItem(){}
    
    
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
	
    public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getIndicacion() {
		return indicacion;
	}

	public void setIndicacion(String indicación) {
		this.indicacion = indicación;
	}


	public String getDosis() {
		return dosis;
	}


	public void setDosis(String dosis) {
		this.dosis = dosis;
	}


	public String getMecanismo() {
		return mecanismo;
	}


	public void setMecanismo(String mecanismo) {
		this.mecanismo = mecanismo;
	}


	public String getMetabolismo() {
		return metabolismo;
	}


	public void setMetabolismo(String metabolismo) {
		this.metabolismo = metabolismo;
	}


	public String getUnion() {
		return union;
	}


	public void setUnion(String union) {
		this.union = union;
	}


	public String getRuta() {
		return ruta;
	}


	public void setRuta(String ruta) {
		this.ruta = ruta;
	}


	public int getGrupo() {
		return grupo;
	}


	public void setGrupo(int grupo) {
		this.grupo = grupo;
	}


	public String getNombre_largo() {
		return nombre_largo;
	}


	public void setNombre_largo(String nombre_largo) {
		this.nombre_largo = nombre_largo;
	}


	public String getFormula() {
		return formula;
	}


	public void setFormula(String formula) {
		this.formula = formula;
	}
	
}
