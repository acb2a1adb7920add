/*
 * Command-line walk through three services on a StandInServer. The words given as arguments, or a
 * default, are geocoded, the first candidate's point is identified on the basemap, and that point
 * is then added to the Campus feature layer. Results are printed, not checked, and the server is
 * stopped in finally.
 */
package com.esri.core.tasks.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.mapservice.requests.ApplyEditsParams;
import com.esri.core.internal.mapservice.requests.ApplyEditsTask;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.geocode.Locator;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

/** Starts the stand-in server, geocodes an address, identifies at the point found and adds a feature there. */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			String services = server.url() + "/ArcGIS/rest/services";
			// Arguments are joined with spaces into one address.
			String address = args.length > 0 ? String.join(" ", args) : "500 Dover Road";
			Locator locator = new Locator(services + "/campus/GeocodeServer");
			for (LocatorGeocodeResult r : locator.geocode(Map.of("Address", address), Arrays.asList("Place"), 3414))
				System.out.println("geocode: " + r);
			// A second geocode with no out fields gives the point; get(0) throws if there is no
			// candidate.
			Point at = locator.geocode(Map.of("Address", address), null, 3414).get(0).getLocation();
			// A 600 by 600 extent around the point matched by a 600 by 600 image at 96 dpi, with a
			// tolerance of 60 pixels for hits.
			IdentifyParameters p = new IdentifyParameters(null, at, new Envelope(at, 600, 600),
					SpatialReference.create(3414), null, 600, 600, 96, true);
			p.setTolerance(60);
			for (IdentifyResult r : new IdentifyTask(services + "/basemap/MapServer").execute(p))
				System.out.println("identify: " + r.getValue() + " " + r.getAttributes());
			ApplyEditsParams edit = new ApplyEditsParams();
			edit.setUrl(services + "/Campus/FeatureServer/0");
			edit.setSpatialReference(SpatialReference.create(3414));
			edit.adds = new Graphic[] { new Graphic(at, null, Map.of("NAME", address, "TYPE", 1), null) };
			// [0][0] is the result of the single add.
			FeatureEditResult added = new ApplyEditsTask(edit, null).call()[0][0];
			System.out.println("edit: added objectId " + added.getObjectId() + ", success " + added.isSuccess());
		} finally {
			server.stop();
		}
	}
}
