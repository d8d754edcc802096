/*
 * Sends HttpUtil's instance and static GET and POST calls to a LoopbackServer that serves
 * "respuesta" at "/api". What arrived is then read from server.requests in arrival order. Bodies
 * are decoded as ISO-8859-1, which maps every byte to one char, so binary multipart parts can be
 * compared as strings.
 */
package es.qualavex.libraries.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.qualavex.libraries.LoopbackServer;
import es.qualavex.libraries.LoopbackServer.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private LoopbackServer server;

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		server.serve("/api", "respuesta".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The arguments are taken as key/value pairs, and LinkedHashMap keeps them in order. An
		// odd count makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	private static String body(Request request) {
		return new String(request.body, StandardCharsets.ISO_8859_1);
	}

	/** The text of the multipart part of that name. */
	private static String part(Request request, String name) {
		String body = body(request);
		// The part's header is found by its name attribute, and the blank line ending the headers
		// is skipped (4 chars). For name="texto", the content starts right after the "\r\n\r\n"
		// that follows that header.
		int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
		// The part ends where a CRLF is followed by the next boundary's dashes.
		return body.substring(start, body.indexOf("\r\n--", start));
	}

	@Test
	public void getSendsTheQueryString() throws Exception {
		// The StringBuilder holds the raw query, which is sent as it is.
		assertEquals("respuesta", new HttpUtil().get(server.url("/api"), new StringBuilder("a=1&b=dos")).toString());
		assertEquals("a=1&b=dos", server.requests.get(0).uri.getRawQuery());

		new HttpUtil().get(server.url("/api"), new StringBuilder());
		// An empty builder adds no "?", so the raw query is null.
		assertEquals(null, server.requests.get(1).uri.getRawQuery());
	}

	@Test
	public void postSendsEachValueAsATextPart() throws Exception {
		assertEquals("respuesta", new HttpUtil().post(server.url("/api"), map("nombre", "Ana", "ciudad", "Sevilla")));
		Request request = server.requests.get(0);
		assertEquals("POST", request.method);
		assertTrue(request.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
		assertEquals("Ana", part(request, "nombre"));
		assertEquals("Sevilla", part(request, "ciudad"));
	}

	@Test
	public void staticGetSendsUserAgentHeadersAndTheParametersAsQuery() throws Exception {
		// Entries of the headers map go out as request headers, and null parameters give no query
		// at all.
		assertEquals("respuesta", HttpUtil.get("AgenteIFA/1.0", map("X-Clave", "abc"), server.url("/api"), null));
		Request request = server.requests.get(0);
		assertEquals("GET", request.method);
		assertEquals("AgenteIFA/1.0", request.headers.getFirst("User-Agent"));
		assertEquals("abc", request.headers.getFirst("X-Clave"));
		assertEquals(null, request.uri.getRawQuery());

		assertEquals("respuesta", HttpUtil.get("AgenteIFA/1.0", null, server.url("/api"), map("fae", "Ácido valproico", "dosis", "1&2")));
		// Parameters are URL-encoded as UTF-8 in map order, with spaces as "+". "Á" becomes %C3%81
		// and the "&" inside a value becomes %26.
		assertEquals("fae=%C3%81cido+valproico&dosis=1%262", server.requests.get(1).uri.getRawQuery());
	}

	@Test
	public void staticPostSendsTextPartsAndTheDataAsSource() throws Exception {
		// The 0xff byte is included so that a lossy text conversion would change the compared
		// string.
		byte[] data = { 1, 2, 3, (byte) 0xff };
		assertEquals("respuesta", HttpUtil.post("AgenteIFA/1.0", map("X-Clave", "abc"), server.url("/api"),
				map("texto", "hola"), data));
		Request request = server.requests.get(0);
		assertEquals("AgenteIFA/1.0", request.headers.getFirst("User-Agent"));
		assertEquals("abc", request.headers.getFirst("X-Clave"));
		assertEquals("hola", part(request, "texto"));
		// The byte array is sent as a file part with a fixed part name and file name.
		assertTrue(body(request).contains("name=\"source\"; filename=\"photo.jpeg\""));
		assertEquals(new String(data, StandardCharsets.ISO_8859_1), part(request, "source"));
	}
}
