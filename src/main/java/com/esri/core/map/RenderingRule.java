package com.esri.core.map;

import com.esri.core.internal.util.JsonUtil;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * A raster function an image service applies before it exports an image, with its arguments.
 */
public class RenderingRule implements Serializable {

    private static final long serialVersionUID = 1L;
    private String rasterFunction;
    private final Map<String, Object> arguments = new LinkedHashMap<String, Object>();

    public RenderingRule(String rasterFunction) {
        this.rasterFunction = rasterFunction;
    }

    /** Numbers and booleans are written as JSON numbers and booleans, anything else as text. */
    public void setArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public String toJson() throws Exception {
        StringWriter writer = new StringWriter();
        JsonGenerator g = JsonUtil.createGenerator(writer);
        g.writeStartObject();
        g.writeStringField("rasterFunction", rasterFunction);
        if (!arguments.isEmpty()) {
            g.writeObjectFieldStart("rasterFunctionArguments");
            for (Map.Entry<String, Object> e : arguments.entrySet()) {
                g.writeFieldName(e.getKey());
                writeValue(g, e.getValue());
            }
            g.writeEndObject();
        }
        g.writeEndObject();
        g.close();
        return writer.toString();
    }

    private static void writeValue(JsonGenerator g, Object value) throws Exception {
        if (value instanceof Number)
            g.writeNumber(((Number) value).doubleValue());
        else if (value instanceof Boolean)
            g.writeBoolean((Boolean) value);
        else if (value == null)
            g.writeNull();
        else
            g.writeString(value.toString());
    }
}
