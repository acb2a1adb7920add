/*
 * Holds the name of a raster function and writes it as a {"rasterFunction":..} object for an image
 * service request.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonUtil;

import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

/**
 * A raster function an image service applies before it exports an image.
 */
public class RenderingRule implements Serializable {

    private static final long serialVersionUID = 1L;
    private String rasterFunction;

    public RenderingRule(String rasterFunction) {
        this.rasterFunction = rasterFunction;
    }

    public String toJson() throws Exception {
        StringWriter writer = new StringWriter();
        JsonGenerator g = JsonUtil.createGenerator(writer);
        g.writeStartObject();
        // A null function name is written as a JSON null value rather than a string.
        g.writeStringField("rasterFunction", rasterFunction);
        g.writeEndObject();
        g.close();
        return writer.toString();
    }
}
