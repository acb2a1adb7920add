/*
 * Holds one mosaic method, fixed at construction, and writes it as a {"mosaicMethod":..} object
 * through the shared generator factory.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonUtil;

import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

/**
 * How an image service picks and orders the rasters it mosaics into an exported image.
 */
public class MosaicRule implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum METHOD {
        None, Center, NorthWest, Nadir, Viewpoint, Attribute, LockRaster, Seamline;

        @Override
        public String toString() {
            // Prefixes the constant name, so Center gives esriMosaicCenter and LockRaster gives
            // esriMosaicLockRaster.
            return "esriMosaic" + name();
        }
    }

    private final METHOD method;

    public MosaicRule(METHOD method) {
        this.method = method;
    }

    public String toJson() throws Exception {
        StringWriter writer = new StringWriter();
        JsonGenerator g = JsonUtil.createGenerator(writer);
        g.writeStartObject();
        // The method must not be null, since toString is called on it.
        g.writeStringField("mosaicMethod", method.toString());
        g.writeEndObject();
        g.close();
        return writer.toString();
    }
}
