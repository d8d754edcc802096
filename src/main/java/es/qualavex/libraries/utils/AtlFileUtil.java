/*
 * Static helpers that move bytes and images between HTTP URLs, app assets, memory and external
 * storage. The network readers (getFile, getByteArray, getBitmap, getBitmapForSize) share one
 * retry pattern: open an HttpURLConnection, read or decode the body, and on failure try again
 * until numReintentos attempts are used. They differ in what they return when every attempt fails.
 * getImageItem and getImageItemForSize wrap the decoded bitmaps as JPEG bytes in AtlImageItem. The
 * writers (downloadFileFromUrl, SaveBitmap, the asset copiers, copyDataBaseFromData) make the
 * parent folders first, often through createDirectories, then write the target, and mostly report
 * failure as false rather than throwing.
 */
package es.qualavex.libraries.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import es.qualavex.libraries.activities.AtlActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

import org.apache.http.util.ByteArrayBuffer;

public class AtlFileUtil {
	private static final String LOG_TAG = "AtlFileUtil";

	/**
	 * Returns true once the whole body has been saved to path+nombreFichero. The two strings are
	 * joined with no separator, so path must end in one. Any existing file is deleted and
	 * recreated first. A malformed URL is also an IOException, so it too ends in false.
	 */
	public static boolean downloadFileFromUrl(String urlfichero, String path, String nombreFichero){
		Log.v(LOG_TAG,"Descargando fichero: "+urlfichero);
		try {
			URL url=new URL(urlfichero);
			File file = new File(path+nombreFichero);
			// createDirectories gets the file's own path but drops the last component, so only the
			// parent folders are made.
			createDirectories(file.getAbsolutePath());
			//eliminamos si ya existiera
			file.delete();

			file.createNewFile();
			Log.i(LOG_TAG,"filePath: "+file.getAbsolutePath());

			//Tiempo de comienzo
			long startTime = System.currentTimeMillis();
			Log.i(LOG_TAG, "download begining");
			Log.i(LOG_TAG, "download url:" + url);
			Log.i(LOG_TAG, "downloaded file name:" + nombreFichero);
			// Abrir una conexion URL
			URLConnection ucon=url.openConnection();
			//Definir buffer de entrada
			InputStream is=ucon.getInputStream();
			BufferedInputStream bis=new BufferedInputStream(is);
			// leer bytes y almacenar en un array de  bytes
			ByteArrayBuffer baf=new ByteArrayBuffer(50);
			int actual=0;
			while ((actual=bis.read())!=-1)
			{
				baf.append((byte) actual);//append byte to the array	
			}
			bis.close();
			//abrir stream de escritura para guardar archivo
			FileOutputStream fos=new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				//flush al stream y escribimos los datos al SDcard
				fos.close();
			}
			// The elapsed milliseconds are integer-divided by 1000, so 2500 ms is logged as 2 sec.
			Log.i(LOG_TAG, "download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");
			return true;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error", e);
			return false;
		}
	}

	/**
	 * Tries up to numReintentos times and returns the body of the first successful attempt. Any
	 * exception, including a malformed URL, only counts as one failed attempt. When all attempts
	 * fail, or numReintentos is 0 or negative, it returns an empty array, never null.
	 */
	public static byte[] getFile(String url, int numReintentos){
		int intentos = 0;
		while (intentos < numReintentos){
			try {
				HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
				
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				ByteArrayOutputStream baos = new  ByteArrayOutputStream();
				// The body is read in 4 KB chunks, and only the leidos bytes actually filled in
				// each chunk are written.
				byte[] chunk = new byte[4096];
				int leidos;
				while ((leidos = input.read(chunk)) != -1)
					baos.write(chunk, 0, leidos);
				input.close();
				connection.disconnect();
				return baos.toByteArray();
			} catch (Exception e) {
				Log.e(LOG_TAG,"Error",e);
				intentos++;
			}
		}
		return new byte[0];
	}
	
	public static AtlImageItem getImageItem(String nombreURL, int numReintentos){
		// A sample size of 1 decodes at full resolution.
		return getImageItem(nombreURL, numReintentos, 1);
	}
	
	/**
	 * Downloads and decodes the image, then re-encodes it as JPEG at quality 90, so the item holds
	 * compressed bytes rather than a Bitmap. The bitmap is recycled once encoded. Returns null
	 * when every attempt fails or the data cannot be decoded.
	 */
	public static AtlImageItem getImageItem(String nombreURL, int numReintentos, int inSampleSize){
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = getBitmap(nombreURL,numReintentos, inSampleSize);
			if (bitmap!=null){
				bitmap.compress(CompressFormat.JPEG, 90, baos);
				AtlImageItem ai = new AtlImageItem(baos.toByteArray());
				bitmap.recycle();
				return ai;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "obtenerImagen failed", e);
		}  
		return null;
	}

	/**
	 * Same as getImageItem, but getBitmapForSize picks the sample size by halving the image until
	 * it fits maxWidth by maxHeight.
	 */
	public static AtlImageItem getImageItemForSize(String nombreURL, int numReintentos, int maxWidth, int maxHeight){
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = getBitmapForSize(nombreURL,numReintentos, maxWidth, maxHeight);
			if (bitmap!=null){
				bitmap.compress(CompressFormat.JPEG, 90, baos);
				AtlImageItem ai = new AtlImageItem(baos.toByteArray());
				bitmap.recycle();
				return ai;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "obtenerImagen failed", e);
		}  
		return null;
	}

	/**
	 * A malformed URL returns null at once, since retrying cannot help. An IOException moves on to
	 * the next attempt, up to numReintentos. If decodeStream returns null because the data is not
	 * an image, that null is returned without a retry.
	 */
	public static Bitmap getBitmap(String myImage, int numReintentos, int inSampleSize) {
		int intentos = 0;
		HttpURLConnection connection = null;
		Bitmap myBitmap;
		while (intentos < numReintentos){
			try {
				URL myImageURL = new URL(myImage);
				connection = (HttpURLConnection) myImageURL.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				BitmapFactory.Options options=new BitmapFactory.Options();
				// For example, inSampleSize 2 takes every second pixel in each direction, which
				// gives a quarter of the pixels.
				options.inSampleSize = inSampleSize;
				myBitmap = BitmapFactory.decodeStream(input,null,options);
				if ( input != null )
					input.close();
				return myBitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();				
			} finally{
				// The finally runs on every path, including the return, so each attempt's
				// connection is disconnected.
				if (connection != null){
					connection.disconnect();
				}
			}
			intentos++;
		}
		return null;            
	}    

	/**
	 * Works like getFile, but returns null rather than an empty array when all attempts fail, and
	 * a malformed URL returns null at once without retrying.
	 */
	public static byte[] getByteArray(String myImage, int numReintentos) {
		int intentos = 0;
		HttpURLConnection connection = null;
		byte[] buffer;
		while (intentos < numReintentos){
			try {
				URL myImageURL = new URL(myImage);
				connection = (HttpURLConnection) myImageURL.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int leidos;
				while ((leidos = input.read(chunk)) != -1)
					baos.write(chunk, 0, leidos);
				buffer = baos.toByteArray();
				if ( input != null )
					input.close();
				return buffer;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();				
			}finally{
				if (connection != null){
					connection.disconnect();
				}
			}
			intentos++;
		}
		return null;            
	}

	
	/**
	 * Fetches the image twice. The first request decodes only the size, and the second decodes the
	 * pixels with the chosen sample size, because the bounds pass has already consumed the first
	 * stream. Returns null on a malformed URL or after numReintentos failed attempts.
	 */
	public static Bitmap getBitmapForSize(String myImage, int numReintentos, int maxWidth, int maxHeight) {
		Bitmap resultadoFinal = null;
		int intentos = 0;
		HttpURLConnection connection = null;
		HttpURLConnection connection2 = null;
		while (intentos < numReintentos){
			try {
				URL myImageURL = new URL(myImage);
				connection = (HttpURLConnection) myImageURL.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				
				//Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so
				// the decodeStream call below returns no bitmap, by design.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(input, null, o);
				int width_tmp=o.outWidth;
				int height_tmp=o.outHeight;
				int scale=1;

				// Halves both sides and doubles scale until each side fits. For 1000x600 within
				// 300x300 this gives 500x300 with scale 2, then 250x150 with scale 4, which fits.
				while(width_tmp>maxWidth || height_tmp>maxHeight){
					width_tmp/=2;
					height_tmp/=2;
					scale*=2;
				}

				//decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize=scale;
				
				connection2 = (HttpURLConnection) myImageURL.openConnection();
				connection2.setDoInput(true);
				connection2.connect();
				
				InputStream input2 = connection2.getInputStream();

				resultadoFinal = BitmapFactory.decodeStream(input2, null, o2);
				return resultadoFinal;

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return resultadoFinal;
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// Both connections are disconnected after every attempt, including the successful
				// return.
				if (connection != null){
					connection.disconnect();
				}
				if (connection2 != null){
					connection2.disconnect();
				}
			}
			intentos++;
		}
		return resultadoFinal;            
	}  

	/**
	 * Writes the bitmap as JPEG at quality 90 to fileName, replacing any existing file, after
	 * making its parent folders. The bitmap is not recycled; the caller still owns it.
	 */
	public static boolean SaveBitmap(Bitmap myBitmap, String fileName){
		try {
			File file = new File (fileName);
			// createDirectories returns false only when it threw, so that is the only case that
			// reaches the false branch.
			if (createDirectories(fileName)){
				OutputStream fOut = new FileOutputStream(file);
				try {
					myBitmap.compress(CompressFormat.JPEG, 90, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				return true;
			}else{
				return false;
			}
					
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error salvando en SD", e);
			return false;
		}
	}

	/**
	 * Creates each parent folder of pathCompleto and leaves out the last component as the file
	 * name. For example, "/sdcard/app/img/a.jpg" splits into "", "sdcard", "app", "img" and
	 * "a.jpg". The empty part is skipped, and mkdirs runs for /sdcard, /sdcard/app and
	 * /sdcard/app/img. Parts are always joined with a leading slash, so a relative path is treated
	 * as rooted at /. The mkdirs results are not checked, so true means only that no exception was
	 * thrown.
	 */
	public static boolean createDirectories(String pathCompleto) {
		try{
			String[] directorios = pathCompleto.split("/");
			String directorio = "";
			for (int i=0; i < directorios.length-1 ;i++){
				if (directorios[i].length()>0)
					directorio += "/" + directorios[i];
				(new File(directorio)).mkdirs();
			}
			return true;
		}catch(Exception e){
			Log.e(LOG_TAG, "Error creando directorios", e);
			return false;
		}

	}

	/**
	 * Copies each file listed under pathAssets to external storage under pathSD and skips targets
	 * that already exist. Names containing ".jpg" or ".png" are decoded and re-encoded; other
	 * entries are copied byte by byte. An exception stops the loop and returns false, and files
	 * already copied stay.
	 */
	public static boolean moveFromAssetsToSD(AtlActivity myActivity, String pathSD, String pathAssets){
		try{
			String [] list;  
			list=myActivity.getApplicationContext().getAssets().list(pathAssets);  
			String pathFile, fileName;
			for(int i=0;i<list.length;i++)  
			{  
				Log.d(LOG_TAG, "Guardando de assets la imagen " + list[i]);

				// Each entry is opened by its path inside the assets
				pathFile = pathAssets.length() > 0 ? pathAssets + "/" + list[i] : list[i];
				// Solo comprobamos que no sea un directorio
				if (myActivity.getApplicationContext().getAssets().list(pathFile).length > 0) continue;
				// pathSD is joined straight to the asset name, so it needs a trailing slash. The
				// target sits under the external storage root.
				fileName = Environment.getExternalStorageDirectory() + "/" +pathSD + list[i];
				File file = new File(fileName);
				// Targets that already exist are kept, so a rerun copies only the missing files.
				if (!file.exists()){ 
					// contains matches the text anywhere in the name, so a name such as
					// "a.jpg.txt" also takes the image path.
					if (list[i].contains(".jpg") || list[i].contains(".png")){
						InputStream input;
						input = myActivity.getApplicationContext().getAssets().open(pathFile);  
						BitmapFactory.Options options=new BitmapFactory.Options();  
						// The image is decoded and encoded again, so the output is a fresh
						// compression of the picture, not the asset's exact bytes.
						Bitmap myBitmap = BitmapFactory.decodeStream(input,null,options);
						input.close();
						Log.d(LOG_TAG, "Guardandola en "+fileName);
						file.getParentFile().mkdirs();
						file.createNewFile();

						OutputStream fOut = new FileOutputStream(fileName);
						// Names with .jpg are written as JPEG at quality 90; all other images are
						// written as PNG, which is lossless and ignores the quality value.
						if (list[i].contains(".jpg"))
							myBitmap.compress(CompressFormat.JPEG, 90, fOut);
						else
							myBitmap.compress(CompressFormat.PNG, 90, fOut);
						fOut.flush();
						fOut.close();
					}else{
						InputStream is = myActivity.getApplicationContext().getAssets().open(pathFile);
						BufferedInputStream bis=new BufferedInputStream(is);
						// leer bytes y almacenar en un array de  bytes
						ByteArrayBuffer baf=new ByteArrayBuffer(50);
						int actual=0;
						while ((actual=bis.read())!=-1)
						{
							baf.append((byte) actual);//append byte to the array	
						}
						bis.close();
						file.getParentFile().mkdirs();
						file.createNewFile();
						FileOutputStream fos=new FileOutputStream(file);
						fos.write(baf.toByteArray());
						fos.close();
					}
				}					 
			}
			return true;
		}catch(Exception e){
			Log.e("Error","Error obteniendo archivos de assets",e);
			return false;
		}
	}

	/**
	 * Works like the other overload, but it copies only assets whose names contain typeFiles and
	 * skips the rest. For example, a typeFiles of ".png" copies only names containing .png, and
	 * those are re-encoded as PNG.
	 */
	public static boolean moveFromAssetsToSD(AtlActivity myActivity, String pathSD, String pathAssets, String typeFiles){
		try {
			String [] list;  
			list=myActivity.getApplicationContext().getAssets().list(pathAssets);
			String pathFile, fileName;  
			for(int i=0;i<list.length;i++)  
			{  
				Log.d(LOG_TAG, "Guardando de assets la imagen " + list[i]);

				// Each entry is opened by its path inside the assets
				pathFile = pathAssets.length() > 0 ? pathAssets + "/" + list[i] : list[i];
				// Solo comprobamos que no sea un directorio
				if (myActivity.getApplicationContext().getAssets().list(pathFile).length > 0) continue;
				fileName = Environment.getExternalStorageDirectory() + "/" + pathSD + list[i];
				// Parent folders are made before the existence check, even for assets that the
				// typeFiles filter then skips.
				createDirectories(fileName);
				File file = new File(fileName);
				Log.d(LOG_TAG, "Ya existe el fichero? "+ file.exists());
				if (!file.exists()) {
					if (list[i].contains(typeFiles)) {
						// Non-images are copied as raw bytes. createDirectories has already made
						// the folders, so this branch does no mkdirs.
						if (!list[i].contains(".jpg") && !list[i].contains(".png")){
							InputStream is = myActivity.getApplicationContext().getAssets().open(pathFile);
							BufferedInputStream bis=new BufferedInputStream(is);
							// leer bytes y almacenar en un array de  bytes
							ByteArrayBuffer baf=new ByteArrayBuffer(50);
							int actual=0;
							while ((actual=bis.read())!=-1)
							{
								baf.append((byte) actual);//append byte to the array	
							}
							bis.close();
							FileOutputStream fos=new FileOutputStream(file);
							fos.write(baf.toByteArray());
							fos.close();
						}else{
							InputStream input;
							input = myActivity.getApplicationContext().getAssets().open(pathFile);  
							BitmapFactory.Options options=new BitmapFactory.Options();  
							Bitmap myBitmap = BitmapFactory.decodeStream(input,null,options);
							input.close();
							Log.d(LOG_TAG, "Guardandola en "+fileName);
							file.getParentFile().mkdirs();
							file.createNewFile();
							OutputStream fOut = new FileOutputStream(fileName);
							if (list[i].contains(".jpg"))
								myBitmap.compress(CompressFormat.JPEG, 90, fOut);
							else
								myBitmap.compress(CompressFormat.PNG, 90, fOut);
							fOut.flush();
							fOut.close();
						}	
					}
				}
			}
			return true;
		}catch(Exception e){
			Log.e("Error","Error obteniendo archivos de assets",e);
			return false;
		}
	}

	/**
	 * Encodes as JPEG at quality 90 and leaves the bitmap unrecycled for the caller.
	 */
	public static byte[] bitmapToByteArray (Bitmap bitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 90, stream);  
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	/**
	 * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. The drawable's
	 * own bitmap is recycled after encoding, so that bitmap cannot be used afterwards.
	 */
	public static byte[] drawableToByteArray (Drawable drawable){
		Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.JPEG, 90, stream);  
		byte[] byteArray = stream.toByteArray();
		bmp.recycle();
		return byteArray;
	}

	/**
	 * Extraer ficheros de la base de datos del package definido y la copiamos en Sdcard
	 * @param packageName
	 * @param databaseName
	 */
	public static boolean copyDataBaseFromData(String packageName, String databaseName){
		try {       
			String db_path = ("data/data/"+packageName+"/databases/"+databaseName);
			// The copy lands at the external storage root as databaseName plus ".db", so "app"
			// becomes app.db there.
			String pathToCopy = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+databaseName+".db";
			Log.d("Copy DB", "db_path="+db_path);
			Log.d("Copy DB", "pathToCopy="+pathToCopy);
			//Abrimos la base de datos como entrada
			File currentDB = new File(db_path);
			File backupDB = new File(pathToCopy);
			// Returns false without touching the destination when the source file is missing.
			if (!currentDB.exists()){
				Log.d("Copy DB", "No existe la base de datos!");
				return false;
			}else{
				createDirectories(pathToCopy);
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				try {
					// Opening the FileOutputStream has already truncated any old backup.
					// transferFrom then copies src.size() bytes, starting at position 0 of the
					// destination, and the finally closes both channels even if the transfer
					// throws.
					dst.transferFrom(src, 0, src.size());
				} finally {
					src.close();
					dst.close();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("BBDD", "Error en copyDataBaseFromData", e);
			return false;
		}
	} 
}
