package es.qualavex.libraries.adapters;

import es.qualavex.libraries.utils.AtlImageItem;

/**
 * Elemento de AtlListAdapter y AtlGridAdapter: nombre, descripcion, icono, foto por defecto (0: el icono de la libreria), URL
 * de la foto y la imagen ya cargada.
 */
public class AtlListItem {
	private int id;
	private String name;
	private String description;
	private int iconResoureId;
	private int photoResourceId;
	private String photoUrl;
	private AtlImageItem image;

	public AtlListItem(int id, String name, String description, int iconResoureId, String photoUrl) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.iconResoureId = iconResoureId;
		this.photoUrl = photoUrl;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getIconResoureId() {
		return iconResoureId;
	}

	public int getPhotoResourceId() {
		return photoResourceId;
	}

	public void setPhotoResourceId(int photoResourceId) {
		this.photoResourceId = photoResourceId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public AtlImageItem getImage() {
		return image;
	}

	public void setImage(AtlImageItem image) {
		this.image = image;
	}
}
