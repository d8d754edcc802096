/*
 * Holds one image, either as encoded bytes or as a resource id plus Resources, and decodes it when
 * asked. When bytes are set they take precedence; otherwise every access decodes the resource.
 * Width and height are worked out lazily by a full decode and then cached.
 */
package es.qualavex.libraries.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class AtlImageItem {	
	private Resources resources;
	private int resource;
	/**
	 * Null here means the resource id is the image source.
	 */
	private byte[] imagen = null;
	/**
	 * 0 means the value has not been computed yet. An image that fails to decode stays at 0 and is
	 * decoded again on each call.
	 */
	private int width;
	private int height;

	public AtlImageItem () {}
	
	public AtlImageItem (Resources resources, int resource) {
		this.resources = resources;
		this.resource = resource;
		this.imagen = null;
		this.width = 0;
		this.height = 0;
	}
	
	public AtlImageItem(byte[] image) {
		this.imagen = image;
		this.width = 0;
		this.height = 0;
	}

	public Bitmap getBitmap(){
		return imagen!=null?BitmapFactory.decodeStream(new ByteArrayInputStream(imagen)):BitmapFactory.decodeResource(resources, resource);
	}

	/**
	 * For a resource, the image is re-encoded as JPEG at quality 100 on every call, and the result
	 * is not stored.
	 */
	public byte[] getByteArray(){
		if (imagen!=null)
			return imagen;
		else{
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resource);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, 100, stream);  
			return stream.toByteArray();
		}
	}
	
	/**
	 * getWidth and getHeight each decode the whole image on first use, so calling both decodes the
	 * image twice.
	 */
	public int getWidth(){
		if (this.width==0){
			if (this.imagen!=null) {
				Bitmap bitmap=BitmapFactory.decodeStream(new ByteArrayInputStream(imagen));
				this.width=bitmap!=null?bitmap.getWidth():0;
			} else{
				Bitmap bitmap=BitmapFactory.decodeResource(resources, resource);
				if (bitmap!=null)
					this.width=bitmap.getWidth();
				else
					this.width=0;	
			}
		}
		return this.width;
	}
	
	public int getHeight(){
		if (this.height==0){
			if (this.imagen!=null) {
				Bitmap bitmap=BitmapFactory.decodeStream(new ByteArrayInputStream(imagen));
				this.height=bitmap!=null?bitmap.getHeight():0;
			} else{
				Bitmap bitmap=BitmapFactory.decodeResource(resources, resource);
				if (bitmap!=null)
					this.height=bitmap.getHeight();
				else
					this.height=0;	
			}
		}
		return this.height;
	}
}
