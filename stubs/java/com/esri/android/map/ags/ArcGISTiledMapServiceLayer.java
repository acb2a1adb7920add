/*
 * Stand-in for the map SDK's tiled map-service layer: reads its service description (f=json) over
 * java.net on a background thread, so the JVM's proxy settings apply, and takes the spatial
 * reference and extents from it. It draws no tiles.
 */
package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class ArcGISTiledMapServiceLayer extends Layer {

    private final String url;

    public ArcGISTiledMapServiceLayer(String url) {
        this.url = url;
        Thread t = new Thread(this::load, "tiled-layer");
        t.setDaemon(true);
        t.start();
    }

    private void load() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "f=json").openConnection();
            JsonNode json;
            try (InputStream in = c.getInputStream()) {
                json = new ObjectMapper().readTree(in);
            }
            if (json.get("error") != null || json.get("spatialReference") == null)
                throw new IllegalStateException("No service description at " + url);
            initialized(SpatialReference.fromJson(start(json.get("spatialReference"))), extent(json.get("fullExtent")),
                    extent(json.get("initialExtent")));
        } catch (Exception e) {
            Log.e("ArcGISTiledMapServiceLayer", "Cannot read " + url, e);
            initializationFailed();
        }
    }

    private static JsonParser start(JsonNode node) throws Exception {
        JsonParser p = node.traverse();
        p.nextToken();
        return p;
    }

    private static Envelope extent(JsonNode node) throws Exception {
        return node == null ? null : (Envelope) GeometryEngine.jsonToGeometry(start(node)).getGeometry();
    }
}
