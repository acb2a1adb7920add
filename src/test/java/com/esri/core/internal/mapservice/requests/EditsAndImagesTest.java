/*
 * Tests, without Robolectric, of the REST tasks that change or draw data, run against one
 * StandInServer shared by the class. Each test builds a task's parameters, calls the task and
 * checks the decoded answer: applyEdits result arrays, attachment add, query and delete results,
 * exported map and image pictures read with ImageIO, and tiles fetched by TileKey. Failures are
 * expected as EsriServiceException carrying the HTTP code or the service's message.
 */
package com.esri.core.internal.mapservice.requests;

import static org.junit.Assert.*;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.Graphic;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.MosaicRule;
import com.esri.core.map.RenderingRule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** Feature edits, attachments, exported images and tiles against the stand-in server. */
public class EditsAndImagesTest {

	/**
	 * One server for the whole class; tests that edit data all work on this same instance.
	 */
	private static StandInServer server;
	private static String services;

	@BeforeClass
	public static void start() throws Exception {
		server = StandInServer.start(0);
		services = server.url() + "/ArcGIS/rest/services";
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void applyEditsAddsUpdatesAndDeletesInOneCall() throws Exception {
		ApplyEditsParams p = new ApplyEditsParams();
		p.setUrl(services + "/Campus/FeatureServer/0");
		p.setSpatialReference(SpatialReference.create(3414));
		// One add, two updates and two deletes. The update of OBJECTID 500 and the delete of 999
		// name features the server does not hold, so both must fail.
		p.adds = new Graphic[] { new Graphic(new Point(21600, 32500), null, Map.of("NAME", "Kiosk", "TYPE", 1), null) };
		p.updates = new Graphic[] { new Graphic(new Point(21700, 32600), null, Map.of("OBJECTID", 2, "NAME", "Renamed"), null),
				new Graphic(null, null, Map.of("OBJECTID", 500), null) };
		p.deletes = new int[] { 3, 999 };
		// The result holds three arrays in the order adds, deletes, updates: r[1] carries the
		// delete of 3 and r[2] the update of 2.
		FeatureEditResult[][] r = new ApplyEditsTask(p, null).call();

		assertEquals(1, r[0].length);
		assertTrue(r[0][0].isSuccess());
		// The server gives the new feature objectId 13.
		assertEquals(13, r[0][0].getObjectId());
		assertTrue(r[2][0].isSuccess());
		assertEquals(2, r[2][0].getObjectId());
		assertFalse(r[2][1].isSuccess());
		assertEquals(3, r[1][0].getObjectId());
		assertTrue(r[1][0].isSuccess());
		// A failed delete still reports the objectId asked for and carries an error with a
		// message.
		assertFalse(r[1][1].isSuccess());
		assertEquals(999, r[1][1].getObjectId());
		assertNotNull(r[1][1].getError().getMessage());
	}

	@Test
	public void attachmentsAreAddedListedAndDeleted() throws Exception {
		// A temporary file removed when the JVM exits; its name and length must come back from the
		// attachment query.
		File file = File.createTempFile("note", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "Opening hours 8am to 6pm");
		AttachmentParams a = new AttachmentParams();
		a.setUrl(services + "/Campus/FeatureServer/0");
		// For these tasks the attachment ID parameter holds the feature's object ID, here feature
		// 1.
		a.setAttachmentId(1);
		a.setFile(file);
		FeatureEditResult added = (FeatureEditResult) new AddAttachmentTask(a, null).call();
		assertTrue(added.isSuccess());

		AttachmentInfo[] infos = new QueryAttachmentsTask(a).call();
		assertEquals(1, infos.length);
		// The listing holds only the new attachment, with the ID the add returned.
		assertEquals(added.getObjectId(), infos[0].getId());
		assertEquals(file.getName(), infos[0].getName());
		assertEquals(file.length(), infos[0].getSize());

		AttachmentParams other = new AttachmentParams();
		other.setUrl(a.getUrl());
		other.setAttachmentId(4);
		// Feature 4 has no attachments.
		assertEquals(0, new QueryAttachmentsTask(other).call().length);

		// setAttachmentIds lists the IDs to delete. 77 is not an attachment of feature 1, so its
		// result fails while the first succeeds, and the feature ends with none.
		a.setAttachmentIds(new int[] { added.getObjectId(), 77 });
		FeatureEditResult[] deleted = new DeleteAttachmentsTask(a, null).call();
		assertTrue(deleted[0].isSuccess());
		assertFalse(deleted[1].isSuccess());
		assertEquals(0, new QueryAttachmentsTask(a).call().length);
	}

	@Test
	public void exportMapGivesImageOfAskedSizeOrJson() throws Exception {
		// A 1000 by 1000 extent in wkid 3414 drawn at 320 by 240 pixels; the decoded image must
		// have exactly that size.
		ExportMapParams p = new ExportMapParams(services + "/basemap/MapServer", new Envelope(21000, 32000, 22000, 33000),
				SpatialReference.create(3414), 320, 240);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(new ExportMapTask(p).execute()));
		assertEquals(320, image.getWidth());
		assertEquals(240, image.getHeight());

		// With returnJson set, the task returns the service's JSON description, which echoes the
		// width, the extent and the spatial reference.
		p.setReturnJson(true);
		String json = new String(new ExportMapTask(p).execute(), "UTF-8");
		assertTrue(json, json.contains("\"width\":320") && json.contains("\"xmin\":21000.0") && json.contains("\"wkid\":3414"));
		// the layers set are the ones drawn; a blank list draws none
		p.setLayers("0");
		// Layer IDs become show:0; a blank list becomes show:-1, which names no layer.
		assertEquals("show:0", p.getQueryParams().get("layers"));
		p.setLayers(" ");
		assertEquals("show:-1", p.getQueryParams().get("layers"));
	}

	@Test
	public void exportImageAppliesServiceParametersAndRejectsText() throws Exception {
		ExportImageParams p = new ExportImageParams(services + "/CampusImagery/ImageServer");
		// A 400 by 300 extent drawn at 40 by 30 pixels as PNG, with bands 2, 1, 0, a Grayscale
		// rendering rule and a Center mosaic rule.
		p.setBbox(new Envelope(21000, 32000, 21400, 32300));
		p.setBboxSR(SpatialReference.create(3414));
		p.setWidth(40);
		p.setHeight(30);
		ImageServiceParameters isp = new ImageServiceParameters();
		isp.setFormat(ImageServiceParameters.IMAGE_FORMAT.PNG);
		isp.setBandIds(new int[] { 2, 1, 0 });
		isp.setRenderingRule(new RenderingRule("Grayscale"));
		isp.setMosaicRule(new MosaicRule(MosaicRule.METHOD.Center));
		p.setParameters(isp);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(new ExportImageTask(p).execute()));
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
		// getRGB packs blue in the low byte, green in the next and red above it; equal bytes at
		// pixel 5, 5 show the grayscale rule was applied.
		int rgb = image.getRGB(5, 5);
		assertTrue((rgb & 0xff) == ((rgb >> 8) & 0xff) && (rgb & 0xff) == ((rgb >> 16) & 0xff));

		// The service answers an unknown raster function with a text error instead of an image.
		isp.setRenderingRule(new RenderingRule("NoSuchFunction"));
		// fail() is reached only if the task accepts the text answer; the exception must say it
		// expected an image.
		try {
			new ExportImageTask(p).execute();
			fail();
		} catch (EsriServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Requested an image but received content type text"));
		}
	}

	@Test
	public void tileKeyTakesColumnBeforeRowWhileThePathIsLevelRowColumn() throws Exception {
		String url = services + "/basemap/MapServer";
		// Level 1 (4 m a pixel, 1024 m a tile from 20000, 34000): column 3, row 2 lies in the full extent.
		BufferedImage tile = ImageIO.read(new ByteArrayInputStream(new GetTileTask(new TileKey(url, 1, 3, 2)).execute()));
		// With 1024 m tiles from 20000, 34000, column 3 covers x 23072 to 24096 and row 2 covers y
		// 32976 down to 31952; the tile comes back 256 pixels wide.
		assertEquals(256, tile.getWidth());
		// Column 2, row 3 lies south of it, and level 9 is not in the tiling scheme.
		for (TileKey outside : new TileKey[] { new TileKey(url, 1, 2, 3), new TileKey(url, 9, 3, 2) }) {
			// Swapping the two gives column 2, row 3: x 22048 to 23072 and y 31952 down to 30928.
			// That key and level 9 must each fail with a 404.
			try {
				new GetTileTask(outside).execute();
				fail();
			} catch (EsriServiceException e) {
				assertEquals(404, e.getCode());
			}
		}
	}
}
