package es.qualavex.libraries.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Limitaciones: 
 * - Si ya existe una URL en el MAP de archivos, y luego deja de existir, al volver a aparecer no se
 * 	ejecuta el primer caso y devuelve el archivo que se encuentre en la memoria
 */
public class AtlCacheUtil 
{
	/** Nombre de la ubicación de descarga dentro de la SD */
	private String PATH_SD;
	/** URL base de ubicacion de los archivos */
	private String PATH_URL;
	/** Identificador de log */
	private final String LOG_TAG = "AtlCacheUtil";
	/** Tiempo de caducidad de datos en la SD, en minutos */
	private int caducidad;
	/** MAP de archivos descargados */
	private final Map<String, Long> archivosMap = new HashMap<String, Long>();
	/** MAP de cambios de extensiones entre ficheros */
	private Map<String, String> extensiones;
	
	/**
	 * Blocks creation without the two paths.
	 */
	@SuppressWarnings("unused")
	private AtlCacheUtil(){}
	
	/** 
	 * Constructor.
	 * @param downloadPath: Nombre de la ubicación de descarga dentro de la SD
	 * @param urlPath: URL base de ubicacion de los archivos */
	public AtlCacheUtil(final String downloadPath, final String urlPath)
	{
		// No separator is added after downloadPath. PATH_SD + id in saveContentById therefore
		// needs either a trailing "/" here or a leading "/" in id.
		this.PATH_SD = Environment.getExternalStorageDirectory() + "/" + downloadPath;
	    this.PATH_URL = urlPath;
	    this.caducidad = 10;
	    // 1 - Inicializa las posibles extensiones que pueden tener los archivos de internet
	    this.inicializaExtensiones();
	    // 2 - Actualiza los archivos existentes dentro del ARCHIVOmAP
	    this.actualizaMap();
	}
	
	/** Inicializa las posibles extensiones de los archivos obtenidos desde internet. Extensiones deben tener 4 caracteres */
	private void inicializaExtensiones()
	{
		// Keys and values are all exactly four characters including the dot, because callers take
		// the last four characters of a name. Values are distinct, so getKeyByValue can map a
		// stored name back. Example: "a.png" is written as "a.npg".
		this.extensiones = new HashMap<String, String>();
		this.extensiones.put(".jpg", ".pjj");
		this.extensiones.put(".png", ".npg");
		this.extensiones.put(".txt", ".xxt");
		this.extensiones.put(".bmp", ".pmp");
		this.extensiones.put(".gif", ".ffg");
		this.extensiones.put(".rtf", ".rrt");
	}
	
	/**
	 * Obtiene una imagen a partir de una URL
	 * @param nombreURL URL de la imagen
	 * @param numReintentos Numero de  reintentos a la hora de descargarla
	 * @param forceCheckFile Si coinciden la version del archivo local y el remoto se devuelve el archivo local
	 */
	public AtlImageItem getImageItem(final String nombreURL, int numReintentos, boolean forceCheckFile)
	{
		// inSampleSize 1 decodes the image at full size.
		return this.getImageItem(nombreURL, numReintentos, 1 ,forceCheckFile);
	}
	
	/**
	 * Obtiene una imagen a partir de una URL
	 * @param nombreURL URL de la imagen
	 * @param numReintentos Numero de  reintentos a la hora de descargarla
	 * @param inSampleSize Factor de reduccion aplicado al decodificar la imagen
	 * @param forceCheckFile Si coinciden la version del archivo local y el remoto se devuelve el archivo local
	 */
	public AtlImageItem getImageItem(final String nombreURL, int numReintentos, int inSampleSize, boolean forceCheckFile)
	{	
		AtlImageItem ait = null;
		try
		{
			Log.d(LOG_TAG, "Obteniendo imagen:" + nombreURL);
			// Stays 0 in the first-download branch, so the map entry and the file timestamp are
			// both 0 until a forced check stores the server date.
			long fechaMod = 0l;
			URL u = null;
			HttpURLConnection c = null;
			
			
			if (!archivosMap.containsKey(nombreURL))
			{
				Log.d(LOG_TAG, "Descargando imagen");
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bm = AtlFileUtil.getBitmap(nombreURL, numReintentos, inSampleSize);
				
				if (bm != null)
				{
					String nombrePath = this.getSDPathFileFromUrl(nombreURL);
					this.SaveSD(bm, nombrePath, fechaMod);
					// The returned bytes are the bitmap re-encoded as JPEG quality 90, the same
					// format SaveSD writes. Callers therefore get alike data from cache and from
					// network.
					bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
					ait = new AtlImageItem(baos.toByteArray());
					// Recycle only after both compress calls; the bitmap cannot be used
					// afterwards.
					bm.recycle();
					archivosMap.put(nombreURL, fechaMod);
					Log.d(LOG_TAG, "imagen " + nombreURL + " descargada y almacenada");
				}
			}
			else
			{
				if (forceCheckFile)
				{
					try
					{
						//TODO Parametros especiales y control de excepciones y bucles
						u = new URL(nombreURL);						
						c = (HttpURLConnection) u.openConnection();
		                c.setRequestMethod("GET");
		                c.connect();

		                // When Last-Modified is absent, the current time is returned. That never
		                // equals a stored date, so such files are downloaded on every forced
		                // check.
		                fechaMod = c.getHeaderFieldDate("last-modified", new Date().getTime()) ; // TODO buscar un metodo mas directo
		                c.disconnect();
						
		                Log.d(LOG_TAG,"Fecha de modificacion del archivo remoto = " + fechaMod);
						
						// archivosMap.get returns Long; against a primitive long it is unboxed, so
						// values are compared, not references. containsKey above guarantees it is
						// not null.
						if (archivosMap.get(nombreURL) != fechaMod)
						{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							Bitmap bm = AtlFileUtil.getBitmap(nombreURL, numReintentos, inSampleSize);
							
							if (bm != null)
							{
								String nombrePath = this.getSDPathFileFromUrl(nombreURL);
								this.SaveSD(bm, nombrePath, fechaMod);
								bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
								ait = new AtlImageItem(baos.toByteArray());
								bm.recycle();
								Log.d(LOG_TAG, "imagen " + nombreURL + " descargada y almacenada");
								archivosMap.remove(nombreURL);
								archivosMap.put(nombreURL, fechaMod);
							}
						}
						else
						{
							Log.d(LOG_TAG, "Devolviendo la imagen almacenada en la SD");
							RandomAccessFile f = new RandomAccessFile(this.getSDPathFileFromUrl(nombreURL), "r");
							byte[] b = new byte[(int) f.length()];
							f.read(b);
							f.close();
							ait = new AtlImageItem(b);
						}
					}
					catch (ConnectException ce)
					{
						Log.e("LOG_TAG", "No ha sido posible conectar con el servidor");
						ait = null;
					}
				}
				else
				{
					Log.d(LOG_TAG, "Devolviendo la imagen almacenada en la SD");
					RandomAccessFile f = new RandomAccessFile(this.getSDPathFileFromUrl(nombreURL), "r");
					byte[] b = new byte[(int) f.length()];
					f.read(b);
					f.close();
					ait = new AtlImageItem(b);
				}
				
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "obtenerImagen failed", e);
			ait = null;
		}
		return ait;
	}
	
	/**
	 * Obtiene una imagen a partir de una URL
	 * @param nombreURL URL de la imagen
	 * @param numReintentos Numero de  reintentos a la hora de descargarla
	 * @param maxWidth Se posiciona sobre el tamaño del canvas de la vista
	 * @param maxHeight Se posiciona sobre el tamaño del canvas de la vista
	 * @param forceCheckFile Si coinciden la version del archivo local y el remoto se devuelve el archivo local
	 */
	public AtlImageItem getImageItemForSize(final String nombreURL, int numReintentos, int inSampleSize, int maxWidth, int maxHeight, boolean forceCheckFile)
	{
		try
		{
			AtlImageItem ait = null;
			Log.d(LOG_TAG, "Obteniendo imagen:" + nombreURL);
			long fechaMod = 0l;
			
			// The server date is fetched only when forcing or when the URL is not cached yet; in
			// the latter case it becomes the stored date.
			if (forceCheckFile || !archivosMap.containsKey(nombreURL))
			{
				
				//TODO Parametros especiales y control de excepciones y bucles
				URL u;
				try {
					u = new URL(nombreURL);
					HttpURLConnection c = (HttpURLConnection) u.openConnection();

					c.setRequestMethod("GET");
					c.connect();

					fechaMod = c.getHeaderFieldDate("last-modified", new Date().getTime()); 						
					c.disconnect();

					Log.d(LOG_TAG, "Fecha de modificacion del archivo remoto = "
							+ fechaMod);
				} catch (ConnectException e) {
					// On connection failure fechaMod stays 0. A forced call then serves the cached
					// file only if its stored date is 0; otherwise it downloads.
					Log.e("LOG_TAG", "No ha sido posible conectar con el servidor");
				}
			}

			if (archivosMap.containsKey(nombreURL)
					&& (!forceCheckFile || archivosMap.get(nombreURL) == fechaMod))
			{
				Log.d(LOG_TAG, "Devolviendo la imagen almacenada en la SD");
				RandomAccessFile f = new RandomAccessFile(
						this.getSDPathFileFromUrl(nombreURL), "r");
				byte[] b = new byte[(int) f.length()];
				f.read(b);
				f.close();
				ait = new AtlImageItem(b);
			}
			else
			{
				Log.d(LOG_TAG, "Descargando imagen");
				// Removed before downloading, so any exception below leaves the URL uncached and
				// the next call downloads again.
				archivosMap.remove(nombreURL);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bm = AtlFileUtil.getBitmapForSize(nombreURL,
						numReintentos, maxWidth, maxHeight);
				String nombrePath = this.getSDPathFileFromUrl(nombreURL);
				this.SaveSD(bm, nombrePath, fechaMod);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				ait = new AtlImageItem(baos.toByteArray());
				bm.recycle();

				archivosMap.put(nombreURL, fechaMod);
				Log.d(LOG_TAG, "imagen " + nombreURL
						+ " descargada y almacenada");

			}
			return ait;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "obtenerImagen failed", e);
			return null;
		}
	}
	
	public File getFileFromUrl(final String nombreURL, boolean forceCheckFile)
	{
		Log.d(LOG_TAG, "Obteniendo archivo:" + nombreURL);
		
		try
		{
			long fechaModificacion = 0l;
			
			if (forceCheckFile || !archivosMap.containsKey(nombreURL))
			{
				try
				{
					URL u = new URL(nombreURL);
					HttpURLConnection c = (HttpURLConnection) u.openConnection();
	                c.setRequestMethod("GET");
	                c.connect();
	                
	                fechaModificacion = c.getHeaderFieldDate("last-modified", new Date().getTime()) ; // TODO buscar un metodo mas directo
	                c.disconnect();
	                
	                Log.d(LOG_TAG,"Fecha de modificacion del archivo remoto = " + fechaModificacion);
				}
				catch (ConnectException e)
				{
					Log.e("LOG_TAG", "No ha sido posible conectar con el servidor");
				}
			}
			
			String pathLocal = this.getSDPathFileFromUrl(nombreURL);
			
			// && binds before ||: download when not cached, or when forced and the dates differ.
			if (!archivosMap.containsKey(nombreURL) || forceCheckFile && (archivosMap.get(nombreURL) != fechaModificacion))
			{
				String[] aux = pathLocal.split("/");
				String nombreFichero = aux[aux.length-1]; 
				String extension = nombreFichero.substring(nombreFichero.length()-4, nombreFichero.length());
				if (this.extensiones.containsKey(extension))
				{
					nombreFichero.replace(extension, this.extensiones.get(extension));
				}
				// Removing the file name leaves the directory part, with its trailing "/".
				String path = pathLocal.replace(nombreFichero, "");
				this.archivosMap.remove(nombreURL);
				
				if (AtlFileUtil.downloadFileFromUrl(nombreURL, path, nombreFichero))
				{
					File file = new File(pathLocal);
					// Keeps the server date on the file, for the same reason as in SaveSD.
					file.setLastModified(fechaModificacion);
					this.archivosMap.put(nombreURL, fechaModificacion);
					
					return file;
				}
					
			}
			else
			{
				Log.d(LOG_TAG, "Devolviendo el archivo almacenado en la SD");
				return new File(this.getSDPathFileFromUrl(nombreURL));
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Error obteniendo el archivo "+ nombreURL, e);
		}
		return null;
	}
	
	/**
	 * @param caducidad the caducidad to set
	 */
	public void setCaducidad(int caducidad)
	{
		this.caducidad = caducidad;
	}
	
	/**
	 * Guarda los datos en el archivo
	 * @param id Identificador del archivo
	 * @param contenido Contenido a insertar
	 * @return True si se ha insertado con extio o false si ha tenido un error
	 */
	public boolean saveContentById(String id, String contenido)
	{
		try
		{
			// Text content always uses ".xxt", the stored form of ".txt".
			String fileName = PATH_SD + id + ".xxt";
			File archivo = new File(fileName);
			  
			if(creaDirectorios(fileName)) 
			{
				BufferedWriter flujo = new BufferedWriter(new FileWriter(archivo));  
			  	flujo.write(contenido);  
			  	flujo.flush();
			  	flujo.close();
			  	
			  	archivosMap.put(PATH_URL + id + ".txt", new Date().getTime());
				
			  	return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Error salvando en SD", e);
		}
		return false;
	}
	
	/**
	 * Obtiene el contenido de un archivo a partir de su identificador
	 * @param id Id del archivo
	 * @return El contenido del archivo, o null en caso de error o intervalo erroneo
	 */
	public String getContentById(String id)
	{
		String content = null;
		int intervalo = 0;
		try
		{
			Date current = new Date();

			if (archivosMap.containsKey(PATH_URL + id + ".txt"))
			{
				
				try
				{
					Date other = new Date(archivosMap.get(PATH_URL + id + ".txt"));
					intervalo = (int) ((current.getTime() - other.getTime()) / (60 * 1000));
				}
				catch (Exception e)
				{
					Log.e("Error", "Error obteniendo fecha", e);
				}
				Log.d("Cacheo", "key =" + archivosMap.get(PATH_URL + id + ".txt") + "\tintervalo = " + intervalo);
				
				String fileName = PATH_SD + id + ".xxt";
				File archivo = new File(fileName);
				  
				if ((intervalo<this.caducidad) && (creaDirectorios(fileName))) 
				{
					
					StringBuilder text = new StringBuilder();
				    try 
				    {
				        BufferedReader br = new BufferedReader(new FileReader(archivo));
				        String line;

				        while ((line = br.readLine()) != null) 
				        {
				            text.append(line);
				            text.append('\n');
				        }
				        br.close();
				        // Every line gets a trailing '\n', so an empty file yields "" and a file
				        // without a final newline gains one. The result stays null when id is not
				        // in archivosMap, the interval check fails or reading fails.
				        content = text.toString();
				    }
				    catch (IOException e) 
				    {
				    	Log.e("Error", "Error leyendo archivo", e);
				    }
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("Error", "Error buscando pagina", e);
		}
		
		return content;
	}
	
	/**
	 * Comprueba la version de todos los archivo dentro del ARCHIVOmAP
	 */
	public boolean updateAll()
	{
		boolean ok = true;
		// Keys are treated as URLs and values as the last known Last-Modified date.
		for(Map.Entry<String, Long> keyValue : new HashMap<String, Long>(this.archivosMap).entrySet())
		{	
			try
			{
				String url = keyValue.getKey();
				long fechaModificacion = keyValue.getValue(); 
				Log.d(LOG_TAG,"Comprobando version de archivo " + url);
				URL u = new URL(url);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
	            c.setRequestMethod("GET");
	            c.connect();
	            long fechaModificacionNueva = c.getHeaderFieldDate("last-modified", new Date().getTime()) ; // TODO buscar un metodo mas directo
	            c.disconnect();
	            
	            Log.d(LOG_TAG,"Fecha de modificacion del archivo local  = " + fechaModificacion);
				Log.d(LOG_TAG,"Fecha de modificacion del archivo remoto = " + fechaModificacionNueva);
				
				if (fechaModificacion != fechaModificacionNueva)
				{
					String pathLocal = this.getSDPathFileFromUrl(url);
					if (url.endsWith("jpg") || url.endsWith("png"))
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Five retries, decoded at full size.
						Bitmap bm = AtlFileUtil.getBitmap(url, 5, 1);
						bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
						Log.d(LOG_TAG, "Descargando imagen");
						
						long tamano = this.SaveSD(bm, pathLocal, fechaModificacionNueva);
			            if (bm != null && tamano != -1)
			            {
			            	Log.d(LOG_TAG, "got a thumbnail drawable");
			            }
			            else
			            {
			            	Log.e(LOG_TAG, "could not get thumbnail for image " + url);
			            }
			            bm.recycle();
					}
					else
					{
						String[] aux = pathLocal.split("/");
						String nombreFichero = aux[aux.length-1]; 
						String path = pathLocal.replace(nombreFichero, "");
						this.archivosMap.remove(url);
						if (AtlFileUtil.downloadFileFromUrl(url, path, nombreFichero))
						{
							File file = new File(pathLocal);
							file.setLastModified(fechaModificacionNueva);
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Error en updateAll", e);
				// One failing entry makes the result false, but the loop goes on with the rest.
				ok = false;
			}
		}
		// The map is rebuilt from the files on disk, whose timestamps now hold the new server
		// dates.
		archivosMap.clear();
		this.actualizaMap();
		return ok;
	}
		
	/**
	 * Actualiza la lista de nombres al archivo ARCHIVOmAP
	 */
	private void actualizaMap()
	{			
		try
		{
			File dir= new File(this.PATH_SD);
			this.obtieneFiles(dir);
			
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.toString());
		}
	}
	
	
	/**
	 * Carga, introduciendo como KEY la URL del archivo, en el ARCHIVOmAP los archivos contenidos en la SD
	 * @param f Cualquier objeto File sobre el que quiera obtener sus componentes
	 */
	private void obtieneFiles(File f)
	{   	
		// A missing PATH_SD is neither directory nor file, so the map stays empty.
		if(f.isDirectory())
	    {
			Log.d(LOG_TAG,"Directorio: "+f.getName());
	        File[] files = f.listFiles();
	        for (int i = 0; i < files.length; i++)
	        {
	            obtieneFiles(files[i]);
	        }
	    }
	    else
	    {
	        if (f.isFile())
	        {
	            Log.d(LOG_TAG,"Archivo: "+f.getName());
	            String nombrePath = f.getAbsolutePath();
	            String nombreFile = nombrePath.replace(this.PATH_SD, this.PATH_URL);
	            String extension = nombrePath.substring(nombrePath.length()-4, nombrePath.length());
	            if (this.extensiones.containsValue(extension))
	            {
	            	nombreFile = nombreFile.replace(extension, this.getKeyByValue(this.extensiones, extension));
	            }
	            
	           this.archivosMap.put(nombreFile, f.lastModified());
	           Log.e("---", "---" + archivosMap);
	        }	            
	    }
	}
	
	/**
	 * Obtiene la key de un valor del MAP
	 * @param map Map con el que esta relacionado el valor
	 * @param value Valor del MAP
	 * @return Clave de value
	 */
	private <T, E> T getKeyByValue(Map<T, E> map, E value)
	{
		// Returns the first key whose value matches, or null when none does.
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Obtiene el nombre del archivo dentro de la SD a partir de su URL, sustituyendo su extension
	 * por la equivalente usada en la SD
	 * @param fileURL URL que contiene la dirección con el nombre del archivo
	 */
	private String getSDPathFileFromUrl(final String fileURL)
	{
		Log.d(LOG_TAG, "Cambia extension. Antes:   " + fileURL);
		String fileChanged = fileURL;

		String extension = fileURL.substring(fileURL.length()-4, fileURL.length());
        if (this.extensiones.containsKey(extension))
        {
        	fileChanged = fileURL.replace(extension, this.extensiones.get(extension));
        }
        Log.d(LOG_TAG, "Cambia extension. Despues: " + fileChanged);
        return fileChanged.replace(this.PATH_URL, this.PATH_SD);
	}
	
	/**
	 * Crea los directorios padre del path indicado
	 * @param pathCompleto Path completo del archivo cuyos directorios se quieren crear
	 * @return True si no se ha producido ningun error
	 */
	private boolean creaDirectorios(String pathCompleto)
    {
		try
		{
	    	// Example: "/sdcard/app/x.xxt" splits into "", "sdcard", "app", "x.xxt". The loop
	    	// creates "/", "//sdcard" (which File treats as "/sdcard") and "//sdcard/app"; the
	    	// last part, the file name, is skipped.
	    	String [] directorios = pathCompleto.split("/");
	    	String directorio = "";
	    	for (int i=0;i<directorios.length-1;i++) 
	    	{
	    		directorio += "/"+directorios[i];
	    		new File(directorio).mkdirs();
	    	}
	    	
	    	return true;
		}
		catch (Exception e)
		{
			Log.e("Error","Error creando directorios", e);
		}
		return false;
    }
	
	/**
	 * Permite salvar un bitmap en la SD
	 * @param myBitmap - Bitmap a salvar
	 * @param fileName - Ruta completa del archivo a crear  
	 * @param lastModified - Si se sabe su fecha de modificacion se introduce para no perderla
	 * @return - Devuelve el tamaño del archivo guardado o -1 si no lo ha salvado
	 */
	public long SaveSD(Bitmap myBitmap, String fileName, long lastModified)
	{
		try
		{
			Log.d(LOG_TAG, "Cambia extension. Antes:   " + fileName);
			String extension = fileName.substring(fileName.length()-4, fileName.length());
			if (this.extensiones.containsKey(extension))
	        {
				fileName = fileName.replace(extension, this.extensiones.get(extension));
	        }
			Log.d(LOG_TAG, "Cambia extension. Despues: " + fileName);
			 
		    File archivo = new File(fileName);
		 
		    if(creaDirectorios(fileName)) 
		    {
		        OutputStream fOut = new FileOutputStream(archivo);
		        // Always encoded as JPEG quality 90, whatever extension the file name carries.
		        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		        fOut.flush();
		        fOut.close();
		        
		        // Stores the remote date as the file timestamp. This lets obtieneFiles rebuild
		        // archivosMap with the same values after a restart.
		        archivo.setLastModified(lastModified);
		        return archivo.length(); 
		    }
		    else
		    {
		        return -1;
		    }
		 
		}
		catch (Exception e)
		{
		    Log.e("Cacheo","Error salvando en SD", e);
		    return -1;
		}
	}
}
