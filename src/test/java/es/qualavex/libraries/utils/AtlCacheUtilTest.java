/*
 * Runs AtlCacheUtil against a LoopbackServer and checks both the files it leaves in the card's
 * cache folder and how many requests each server path receives. Each test starts a server with a
 * 40 by 20 PNG and a short text, both sent with a Last-Modified header, and stops it afterwards;
 * serving a path again replaces its body and header. newCache builds an instance rooted at the
 * server, so a URL's path maps onto the same relative path under cache, and a second instance
 * shows what survives on the card.
 */
package es.qualavex.libraries.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import es.qualavex.libraries.Fixtures;
import es.qualavex.libraries.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtlCacheUtilTest {

	private static final String ENERO = "Wed, 01 Jan 2025 00:00:00 GMT";
	private static final String FEBRERO = "Sat, 01 Feb 2025 00:00:00 GMT";

	private LoopbackServer server;
	/**
	 * The folder under external storage that the cache/ prefix given in newCache points to.
	 */
	private final File cache = new File(Environment.getExternalStorageDirectory(), "cache");
	private final byte[] image = Fixtures.png(40, 20);

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		server.serve("/img/a.png", image, "Last-Modified", ENERO);
		server.serve("/docs/a.txt", "texto".getBytes(), "Last-Modified", ENERO);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AtlCacheUtil newCache() {
		return new AtlCacheUtil("cache/", server.url("/"));
	}

	@Test
	public void imagesAreDownloadedOnceAndServedFromTheCard() {
		String url = server.url("/img/a.png");
		AtlImageItem first = newCache().getImageItem(url, 3, false);
		assertEquals(40, first.getWidth());
		// Stored under a changed extension, never under the URL's own name.
		assertTrue(new File(cache, "img/a.npg").isFile());
		assertFalse(new File(cache, "img/a.png").exists());
		assertEquals(1, server.count("/img/a.png"));

		// A new instance rebuilds its map from the card, swapping the extension back.
		AtlCacheUtil again = newCache();
		assertEquals(20, again.getImageItem(url, 3, false).getHeight());
		// An image already within 100 by 100 keeps its size, and no request is made.
		assertEquals(20, again.getImageItemForSize(url, 3, 1, 100, 100, false).getHeight());
		assertEquals(1, server.count("/img/a.png"));
	}

	@Test
	public void forcedCheckFetchesAgainOnlyWhenLastModifiedChanged() {
		String url = server.url("/img/a.png");
		AtlCacheUtil cacheUtil = newCache();
		cacheUtil.getImageItem(url, 3, false);
		// The first download stored no date, so the first forced check fetches and keeps the server's.
		cacheUtil.getImageItem(url, 3, true);
		// This check cost two requests, taking the count from 1 to 3.
		assertEquals(3, server.count("/img/a.png"));
		assertEquals(40, cacheUtil.getImageItem(url, 3, true).getWidth());
		// With the stored date equal to the server's, a check costs one request and returns the
		// cached image.
		assertEquals(4, server.count("/img/a.png"));

		server.serve("/img/a.png", Fixtures.png(30, 30), "Last-Modified", FEBRERO);
		assertEquals(30, cacheUtil.getImageItem(url, 3, true).getWidth());
		// A new Last-Modified value costs two requests and brings the new 30 by 30 image.
		assertEquals(6, server.count("/img/a.png"));
		assertEquals(30, newCache().getImageItem(url, 3, true).getWidth());
		// A fresh instance makes a single request and returns the new image without downloading it
		// again.
		assertEquals(7, server.count("/img/a.png"));
	}

	@Test
	public void imagesForSizeAreScaledToFit() {
		AtlImageItem item = newCache().getImageItemForSize(server.url("/img/a.png"), 3, 1, 10, 10, false);
		// 40 by 20 in a 10 by 10 box becomes 10 by 5: both sides scaled by a quarter, keeping the
		// ratio.
		assertEquals(10, item.getWidth());
		assertEquals(5, item.getHeight());
		// The download is kept on the card as well.
		assertTrue(new File(cache, "img/a.npg").isFile());
	}

	@Test
	public void filesAreDownloadedWithTheSwappedExtensionAndKept() throws Exception {
		AtlCacheUtil cacheUtil = newCache();
		File file = cacheUtil.getFileFromUrl(server.url("/docs/a.txt"), false);
		assertEquals(new File(cache, "docs/a.xxt"), file);
		assertArrayEquals("texto".getBytes(), Files.readAllBytes(file.toPath()));
		server.serve("/docs/a.txt", "otro".getBytes(), "Last-Modified", FEBRERO);
		// Without a forced check the kept file comes back unchanged, although the server's copy
		// changed.
		assertEquals(file, cacheUtil.getFileFromUrl(server.url("/docs/a.txt"), false));
		assertArrayEquals("texto".getBytes(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void contentIsSavedAndReadBackById() {
		AtlCacheUtil cacheUtil = newCache();
		assertTrue(cacheUtil.saveContentById("notas", "línea 1\nlínea 2"));
		assertTrue(new File(cache, "notas.xxt").isFile());
		// Reading back ends every line with a newline, the last one included.
		assertEquals("línea 1\nlínea 2\n", cacheUtil.getContentById("notas"));
		assertNull(cacheUtil.getContentById("otras"));
		// The next start of the app finds it on the card, until it is older than the expiry time.
		assertEquals("línea 1\nlínea 2\n", newCache().getContentById("notas"));
		// A file eleven minutes old is past the expiry time.
		new File(cache, "notas.xxt").setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		assertNull(newCache().getContentById("notas"));
	}

	@Test
	public void updateAllRefreshesWhatChangedOnTheServer() throws Exception {
		String url = server.url("/img/a.png"), texto = server.url("/docs/a.txt");
		AtlCacheUtil cacheUtil = newCache();
		cacheUtil.getImageItem(url, 3, false);
		cacheUtil.getImageItem(url, 3, true);
		cacheUtil.getFileFromUrl(texto, false);
		int fetched = server.count("/img/a.png");

		assertTrue(cacheUtil.updateAll());
		// With nothing changed, updateAll makes one request for the image.
		assertEquals(fetched + 1, server.count("/img/a.png"));

		server.serve("/img/a.png", Fixtures.png(30, 30), "Last-Modified", FEBRERO);
		server.serve("/docs/a.txt", "otro".getBytes(), "Last-Modified", FEBRERO);
		assertTrue(cacheUtil.updateAll());
		// With both changed, two more image requests, and the new contents reach this instance and
		// a fresh one reading from the card.
		assertEquals(fetched + 3, server.count("/img/a.png"));
		for (AtlCacheUtil instance : new AtlCacheUtil[] { cacheUtil, newCache() }) {
			assertEquals(30, instance.getImageItem(url, 3, false).getWidth());
			assertArrayEquals("otro".getBytes(), Files.readAllBytes(instance.getFileFromUrl(texto, false).toPath()));
		}

		// SaveSD swaps the extension itself, so the getters find what it saved.
		assertTrue(cacheUtil.SaveSD(Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888), cache + "/img/b.png", 0) > 0);
		assertEquals(12, newCache().getImageItem(server.url("/img/b.png"), 3, false).getWidth());
	}
}
