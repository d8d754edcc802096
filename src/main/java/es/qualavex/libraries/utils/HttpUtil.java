package es.qualavex.libraries.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HttpUtil. Envía Http get y post.
 */
public class HttpUtil {

	public HttpUtil() {

	}

	/**
	 * Realiza una petición GET y devuelve el cuerpo de la respuesta.
	 * 
	 * @param direccion
	 *            Dirección a la que conectar.
	 * @param parametros
	 *            Cadena de consulta que se añade tras "?", o null.
	 * @return Respuesta del servidor.
	 * @throws Exception
	 *             Si falla la conexión o la lectura.
	 */
	public StringBuilder get(String direccion, StringBuilder parametros) throws Exception {

		// The query string is appended verbatim after "?", so parametros must already be
		// URL-encoded. A null or empty value leaves direccion untouched. For example, "a=1&b=2"
		// gives direccion + "?a=1&b=2".
		URL url;
		if (parametros == null || parametros.toString().equals("")) {
			url = new URL(direccion);
		} else {
			StringBuilder sbUrl = new StringBuilder().append(direccion).append("?")
					.append(parametros);
			url = new URL(sbUrl.toString());
		}

		URLConnection connection = url.openConnection();

		// Leemos y construimos la cadena con la salida recibida
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

		StringBuilder resultado = new StringBuilder();

		// Reads one char at a time until read() returns -1 at end of stream. InputStreamReader
		// without a charset decodes with the platform default.
		try {
			int intObtenido = in.read();
			while (intObtenido != -1) {
				resultado.append((char) intObtenido);
				intObtenido = in.read();
			}
		} finally {
			in.close();
		}

		return resultado;
	}

	/**
	 * Realiza una llamada post y recibe su resultado. Envía los parámetros como
	 * MultipartEntity.
	 * 
	 * @param direccion
	 *            De la web a la que se conecta.
	 * @param parametros
	 *            Pares clave-valor enviados como partes de texto, o null.
	 * @return Respuesta del servidor, o null si no hay respuesta o falla la conexión.
	 */
	public String post(String direccion, Map<String, String> parametros) {
		// Stays null when the response has no entity or an IOException is caught.
		String resultado = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(direccion);
		HttpContext localContext = new BasicHttpContext();

		try {

			// A null map sends the POST with no body. An empty map sends an empty multipart
			// entity.
			if (parametros != null) {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				Iterator<String> iterator = parametros.keySet().iterator();

				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = parametros.get(key);

					// Each value becomes a text part named by its key. Parts follow the map's key
					// iteration order.
					entity.addPart(key, new StringBody(value));
				}

				httpPost.setEntity(entity);
			}

			HttpResponse response = httpClient.execute(httpPost, localContext);
			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				resultado = EntityUtils.toString(resEntity);
				// The body has already been read fully into resultado before the entity is
				// released.
				resEntity.consumeContent();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally on success and on failure. Each call builds its own client, so calls
			// never share connections.
			httpClient.getConnectionManager().shutdown();
		}

		return resultado;

	}

	/**
	 * Sends a GET with the given user agent and extra headers and returns the body. Returns null
	 * when there is no entity or an IOException is caught. Other exceptions reach the caller.
	 */
	public static String get(String userAgent, Map<String, String> headerParams, String direccion,
			Map<String, String> parametros) throws Exception {
		String resultado = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(direccion);

		// Agregamos el user agent
		httpClient.getParams().setParameter("http.useragent", userAgent);

		// Agregamos los header params
		if (headerParams != null) {

			Iterator<String> iterator = headerParams.keySet().iterator();

			while (iterator.hasNext() == true) {
				String key = iterator.next();
				String value = headerParams.get(key);

				httpGet.addHeader(key, value);
			}
		}

		HttpContext localContext = new BasicHttpContext();

		// Setting GET params: sent URL-encoded as the query string
		List<NameValuePair> query = new ArrayList<NameValuePair>();

		try {

			if (parametros != null) {

				Iterator<String> iterator = parametros.keySet().iterator();

				while (iterator.hasNext() == true) {
					String key = iterator.next();
					String value = parametros.get(key);

					query.add(new BasicNameValuePair(key, value));
				}

				httpGet.setURI(new URI(direccion + "?" + URLEncodedUtils.format(query, "UTF-8")));
			}

			HttpResponse response = httpClient.execute(httpGet, localContext);
			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				resultado = EntityUtils.toString(resEntity);

				resEntity.consumeContent();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return resultado;
	}

	/**
	 * Sends a multipart POST with the given user agent and headers. Text parts come from
	 * parametros, and data goes in a part named "source". Returns null when there is no entity or
	 * an IOException is caught.
	 */
	public static String post(String userAgent, Map<String, String> headerParams,
			String direccion, Map<String, String> parametros, byte[] data) throws Exception {
		String resultado = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(direccion);

		// Agregamos el user agent
		httpClient.getParams().setParameter("http.useragent", userAgent);

		// Agregamos los header params
		if (headerParams != null) {

			Iterator<String> iterator = headerParams.keySet().iterator();

			while (iterator.hasNext() == true) {
				String key = iterator.next();
				String value = headerParams.get(key);

				httpPost.addHeader(key, value);
			}
		}

		HttpContext localContext = new BasicHttpContext();

		try {

			// The entity is built only if at least one of parametros or data is present. With both
			// null the POST has no body.
			if (parametros != null || data != null) {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				if (parametros != null) {

					Iterator<String> iterator = parametros.keySet().iterator();

					while (iterator.hasNext() == true) {
						String key = iterator.next();
						String value = parametros.get(key);

						entity.addPart(key, new StringBody(value));
					}
				}

				if (data != null) {
					InputStream in = new ByteArrayInputStream(data);
					// The bytes are always labelled image/jpeg with file name photo.jpeg, whatever
					// they contain.
					ContentBody mimePart = new InputStreamBody(in, "image/jpeg", "photo.jpeg");
					entity.addPart("source", mimePart);
				}

				httpPost.setEntity(entity);
			}

			// Exceptions other than IOException propagate, but the finally still shuts the client
			// down first.
			HttpResponse response = httpClient.execute(httpPost, localContext);
			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				resultado = EntityUtils.toString(resEntity);
				resEntity.consumeContent();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return resultado;
	}
}
