/*
 * Checks that PopupInfoUtil.setLayer copies into a PopupInfo the fields of a layer read from a
 * StandInServer, in their order, its types keyed by name and its type ID field. It also checks
 * that unbinding with a null layer keeps what was copied, and that a null PopupInfo is ignored.
 * The server is stopped in finally even when an assert fails.
 */
package com.esri.core.map.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.esri.core.internal.mapservice.requests.LayerInfoTask;
import com.esri.core.internal.model.LayerInfo;

import java.util.List;

import org.junit.Test;

import standin.StandInServer;

public class PopupInfoUtilTest {

	@Test
	public void setLayerBindsFieldsTypesAndTypeIdFieldOfTheLayerRead() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			LayerInfo layer = new LayerInfoTask(server.url() + "/ArcGIS/rest/services/Campus/FeatureServer/0").execute();
			PopupInfo info = new PopupInfo();
			PopupInfoUtil.setLayer(info, layer);
			// The key order must follow the layer's field order.
			assertEquals(List.of("OBJECTID", "NAME", "CATEGORY", "TYPE", "BLOCK", "IDENTITY"), List.copyOf(PopupInfoUtil.getFields(info).keySet()));
			assertEquals("Name", PopupInfoUtil.getFields(info).get("NAME").getAlias());
			assertEquals(layer.getTypes().length, PopupInfoUtil.getTypes(info).size());
			assertEquals(2, PopupInfoUtil.getTypes(info).get("Dining").getId());
			assertEquals("TYPE", PopupInfoUtil.getTypeIdField(info));

			// A null layer is unbound but leaves what the last one bound; a null popup info is ignored.
			PopupInfoUtil.setLayer(info, null);
			assertNull(PopupInfoUtil.getLayer(info));
			assertEquals("TYPE", PopupInfoUtil.getTypeIdField(info));
			assertEquals(6, PopupInfoUtil.getFields(info).size());
			PopupInfoUtil.setLayer(null, layer);
			assertNull(PopupInfoUtil.getFields(null));
		} finally {
			server.stop();
		}
	}
}
