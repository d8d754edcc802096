/*
 * Checks the file helpers of AtlFileUtil against a local HTTP server and the emulated external
 * storage. Each test gets a fresh LoopbackServer, which serves a 40×20 PNG built by Fixtures and a
 * three-byte binary, and tearDown stops it. The tests cover downloads, retries, bitmap decoding
 * and scaling, saving and encoding, directory creation, asset copying and database copying. Each
 * result is verified by reading back the bytes that land under the storage root. Paths passed to
 * the helpers are built on that root so that card() can read them back relative to it.
 */
package es.qualavex.libraries.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import es.qualavex.libraries.Fixtures;
import es.qualavex.libraries.LoopbackServer;
import es.qualavex.libraries.activities.AtlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtlFileUtilTest {

	private LoopbackServer server;
	/**
	 * The image is 40 pixels wide and 20 high, and the scaling checks below depend on this 2:1
	 * ratio.
	 */
	private final byte[] image = Fixtures.png(40, 20);
	/**
	 * This is the root of the emulated external storage, and every path written by the helpers
	 * under test is built on it.
	 */
	private final File sd = Environment.getExternalStorageDirectory();

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		// Only these two paths are served. The retry test depends on requests to any other path
		// failing while the server still counts each one.
		server.serve("/a.png", image);
		server.serve("/datos.bin", new byte[] { 5, 6, 7 });
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The bytes of a file on the card. */
	private byte[] card(String path) throws Exception {
		// The path is resolved against the storage root, so callers pass names such as
		// "descargas/d.bin" without the root.
		return Files.readAllBytes(new File(sd, path).toPath());
	}

	private static Bitmap decode(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void downloadsFilesAndBytes() throws Exception {
		// The folder ends with a slash and the file name is passed separately. The test never
		// creates "descargas", so the download has to make it.
		assertTrue(AtlFileUtil.downloadFileFromUrl(server.url("/datos.bin"), sd + "/descargas/", "d.bin"));
		assertArrayEquals(new byte[] { 5, 6, 7 }, card("descargas/d.bin"));
		// A string that is not a URL makes the call return false instead of throwing.
		assertFalse(AtlFileUtil.downloadFileFromUrl("no es una url", sd + "/descargas/", "e.bin"));

		// The second argument is the number of attempts, and with a working URL the first attempt
		// succeeds.
		assertArrayEquals(new byte[] { 5, 6, 7 }, AtlFileUtil.getFile(server.url("/datos.bin"), 3));
		assertArrayEquals(image, AtlFileUtil.getByteArray(server.url("/a.png"), 1));
	}

	@Test
	public void failedAttemptsAreRetriedUpToTheGivenNumber() {
		// Three attempts at an unserved path return an empty array, not null, and the server sees
		// exactly three requests.
		assertArrayEquals(new byte[0], AtlFileUtil.getFile(server.url("/no"), 3));
		assertEquals(3, server.count("/no"));
		// The second argument is the attempt count, so the server sees two requests, and the third
		// argument is the sample size. On failure the result is null.
		assertNull(AtlFileUtil.getBitmap(server.url("/tampoco"), 2, 1));
		assertEquals(2, server.count("/tampoco"));
		// getImageItem also returns null when the download fails.
		assertNull(AtlFileUtil.getImageItem(server.url("/tampoco"), 1));
	}

	@Test
	public void imagesAreDecodedAndScaledToFit() {
		Bitmap full = AtlFileUtil.getBitmap(server.url("/a.png"), 1, 1);
		assertEquals(40, full.getWidth());
		assertEquals(20, full.getHeight());
		// A sample size of 2 halves each side, so the width of 40 becomes 20.
		assertEquals(20, AtlFileUtil.getBitmap(server.url("/a.png"), 1, 2).getWidth());

		// Fitting into 10×10 keeps the 2:1 ratio, so the width limit decides. Scaling 40×20 by
		// 10/40 gives 10×5.
		Bitmap fit = AtlFileUtil.getBitmapForSize(server.url("/a.png"), 1, 10, 10);
		assertEquals(10, fit.getWidth());
		assertEquals(5, fit.getHeight());
		// When the target is exactly the image size, the image is returned at full size.
		assertEquals(40, AtlFileUtil.getBitmapForSize(server.url("/a.png"), 1, 40, 20).getWidth());

		AtlImageItem item = AtlFileUtil.getImageItem(server.url("/a.png"), 1);
		assertEquals(40, item.getWidth());
		assertEquals(20, item.getHeight());
		// Fitting into 20×20 scales by 20/40, which gives 20×10.
		AtlImageItem small = AtlFileUtil.getImageItemForSize(server.url("/a.png"), 1, 20, 20);
		assertEquals(20, small.getWidth());
		assertEquals(10, small.getHeight());
		// Bytes that are no image have no size.
		AtlImageItem broken = new AtlImageItem("no es una imagen".getBytes());
		assertEquals(0, broken.getWidth());
		assertEquals(0, broken.getHeight());
	}

	@Test
	public void bitmapsAreSavedAndEncoded() throws Exception {
		Bitmap bitmap = decode(image);
		// The test does not create the folders in this path, so SaveBitmap has to make them before
		// writing.
		String path = sd + "/fotos/2024/a.jpg";
		assertTrue(AtlFileUtil.SaveBitmap(bitmap, path));
		assertEquals(40, decode(Files.readAllBytes(new File(path).toPath())).getWidth());

		// Encoding and then decoding keeps the 20-pixel height.
		assertEquals(20, decode(AtlFileUtil.bitmapToByteArray(bitmap)).getHeight());
		BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
		assertEquals(40, decode(AtlFileUtil.drawableToByteArray(drawable)).getWidth());
		// After these calls the shared bitmap is recycled, so nothing after them may draw or
		// encode it.
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void createDirectoriesBuildsEveryFolderButTheLast() {
		// The last path segment is taken as a file name, so only "a/b" is created and true is
		// returned.
		assertTrue(AtlFileUtil.createDirectories(sd + "/a/b/c.txt"));
		assertTrue(new File(sd, "a/b").isDirectory());
		assertFalse(new File(sd, "a/b/c.txt").exists());
	}

	/** The bytes of an asset, as the app reads it. */
	private static byte[] asset(AtlActivity activity, String name) throws Exception {
		// try-with-resources closes the asset stream even if reading fails.
		try (InputStream in = activity.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void assetsAreMovedToTheCard() throws Exception {
		// A fully set-up activity is needed because the helper reads the assets through it.
		AtlActivity activity = Robolectric.buildActivity(AtlActivity.class).setup().get();
		// The expected content is read straight from the assets, so the test does not depend on
		// the file's bytes.
		byte[] asset = asset(activity, "ifaa.sqlite");

		// This copies from the assets root into "copia/" with the ".sqlite" suffix argument. The
		// file keeps its name under the storage root.
		assertTrue(AtlFileUtil.moveFromAssetsToSD(activity, "copia/", "", ".sqlite"));
		assertArrayEquals(asset, card("copia/ifaa.sqlite"));

		// The root, where the host lists its own files by their paths inside the assets.
		assertTrue(AtlFileUtil.moveFromAssetsToSD(activity, "raiz/", ""));
		assertArrayEquals(asset, card("raiz/ifaa.sqlite"));

		// Subfolders that the host ships: one of images, one of other files, each into a folder of another name.
		assertTrue(AtlFileUtil.moveFromAssetsToSD(activity, "fotos/", "images"));
		assertEquals(decode(asset(activity, "images/clock_font.png")).getWidth(), decode(card("fotos/clock_font.png")).getWidth());
		// Only the destination folder is used, and no folder named after the asset subfolder
		// appears on the card.
		assertFalse(new File(sd, "images").exists());

		byte[] leeme = asset(activity, "geoid_map/README.md");
		// The same subfolder is copied with and without the suffix argument, and both copies give
		// the same README.
		assertTrue(AtlFileUtil.moveFromAssetsToSD(activity, "mapa/", "geoid_map", ".md"));
		assertArrayEquals(leeme, card("mapa/README.md"));
		assertTrue(AtlFileUtil.moveFromAssetsToSD(activity, "geoide/", "geoid_map"));
		assertArrayEquals(leeme, card("geoide/README.md"));
	}

	@Test
	public void databaseIsCopiedFromDataToTheCard() throws Exception {
		// The test writes the database, relative to the working directory, where
		// copyDataBaseFromData reads it for this package name.
		File db = new File("data/data/ifa.simed.com/databases/copia");
		db.getParentFile().mkdirs();
		Files.write(db.toPath(), new byte[] { 9, 8, 7 });

		assertTrue(AtlFileUtil.copyDataBaseFromData("ifa.simed.com", "copia"));
		// The copy lands at the storage root with ".db" appended to the database name.
		assertArrayEquals(new byte[] { 9, 8, 7 }, card("copia.db"));
		// When the source database does not exist, the result is false.
		assertFalse(AtlFileUtil.copyDataBaseFromData("ifa.simed.com", "ninguna"));
	}
}
