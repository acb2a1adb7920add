/*
 * Holds the inputs of an identify request and turns them into the flat string map that is sent to
 * the service. Callers fill the package-visible fields directly or through the setters. validate()
 * then checks the URL, geometry, extent and image size, and appends "/identify" to the URL when it
 * is missing. generateRequestParams() reads the same fields to build ordered key/value pairs,
 * encoding geometries, layer definitions and the image display as strings. It assumes validate()
 * has already passed, since it dereferences the geometry without a null check.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.http.auth.AuthenticatedHttpBase;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

final class IdentifyParameterState extends com.esri.core.internal.tasks.TaskParameters {
	
  private static final long serialVersionUID = 1L;
	/**
	 * Layer mode codes. generateRequestParams maps 0, 1 and 2 to "all", "visible" and "top", and
	 * any other value falls back to "all".
	 */
	public static final int ALL_LAYERS = 0;
	public static final int VISIBLE_LAYERS = 1;
	public static final int TOP_MOST_LAYER = 2;
	/**
	 * Sent as the "f" parameter, and nothing in this class changes it.
	 */
	String format = "json";
	Geometry geometry;
	Envelope mapExtent;
	
	int layerMode = ALL_LAYERS;
	int[] layers;
	/**
	 * The zero defaults for width, height and dpi make validate() throw until all three are set
	 * above 0.
	 */
	int mapWidth = 0;
	int mapHeight = 0;
	int dpi = 0;
	/**
	 * Search tolerance in pixels, sent as "tolerance"; it defaults to 5.
	 */
	int tolerance = 5;
	boolean returnGeometry = true;
	/**
	 * Only sent when greater than 0, so the default of 0 leaves the parameter out of the request.
	 */
	double maxAllowableOffset = 0;
	/**
	 * Keyed by layer id as a string, and serialized to a JSON object only when it is non-null and
	 * non-empty.
	 */
	HashMap<String, String> layerDefs = new HashMap<String, String>();
	/**
	 * Optional. When it is null, geometries are encoded with a reference created from -1 and no
	 * "sr" parameter is sent.
	 */
	SpatialReference spatialReference;
	
	private static final String KEY_GEOMETRY = "geometry";
	private static final String KEY_GEOMETRY_TYPE = "geometryType";
	private static final String KEY_SR = "sr";
	private static final String KEY_TOLERANCE = "tolerance";
	private static final String KEY_MAP_EXTENT = "mapExtent";
	private static final String KEY_RETURN_GEOMETRY = "returnGeometry";	
	private static final String KEY_LAYER_DEFS = "layerDefs";
    
	
	
  public IdentifyParameterState() {   
    super();
  }
  

  private IdentifyParameterState(String url, Geometry geometry, Envelope mapExtent, SpatialReference spatialReference, int[] layers,
      int mapWidth, int mapHeight, int dpi) {
    super();
    this.url = url;
    this.geometry = geometry;
    this.mapExtent = mapExtent;
    this.layers = layers;
    this.mapWidth = mapWidth;
    this.mapHeight = mapHeight;
    this.dpi = dpi;
    this.spatialReference = spatialReference;
}
  
  /**
   * Same as the other constructor, then registers the credentials against the given URL through
   * AuthenticatedHttpBase.
   */
  private IdentifyParameterState(String url, Geometry geometry, Envelope mapExtent, SpatialReference spatialReference, int[] layers,
      int mapWidth, int mapHeight, int dpi, UserCredentials uc) {
    super();
    this.url = url;
    this.geometry = geometry;
    this.mapExtent = mapExtent;
    this.layers = layers;
    this.mapWidth = mapWidth;
    this.mapHeight = mapHeight;
    this.dpi = dpi;
    this.spatialReference = spatialReference;
    AuthenticatedHttpBase.storeCredentials(url, uc);
}

  
  public final Geometry getGeometry() {
    return geometry;
  }
  
  public final Envelope getMapExtent() {
    return mapExtent;
  }
  
  public final int[] getLayers() {
    return layers;
  }
  
  public final int getMapWidth() {
    return mapWidth;
  }
  
  public final int getMapHeight() {
    return mapHeight;
  }
  
  public final int getDpi() {
    return dpi;
  }
  public final int getLayerMode() {
    return layerMode;
  }
  
  public final int getTolerance() {
    return tolerance;
  }
  
  public final boolean isReturnGeometry() {
    return returnGeometry;
  }
  
 public final HashMap<String, String> getLayerDefs() {
   return layerDefs;
 }
 
 public final void setLayerDefs(HashMap<String, String> layerDefs) {
   this.layerDefs = layerDefs;
 }
 
 public final void setReturnGeometry(boolean returnGeometry) {
   this.returnGeometry = returnGeometry;
 }
 
 public final void setLayerMode(int layerMode) {
  this.layerMode = layerMode;
}
 
 public final void setTolerance(int tolerance) {
   this.tolerance = tolerance;
 }
 
 public final void setGeometry(Geometry geometry) { 
   this.geometry = geometry;
 }
 
 public final void setMapExtent(Envelope mapExtent) {
   this.mapExtent = mapExtent;
 }
 
 public final void setLayers(int[] layers) {
   this.layers = layers;
 }
 
 public final void setMapWidth(int mapWidth) {
   this.mapWidth = mapWidth;
 }
 
 public final void setMapHeight(int mapHeight) {
   this.mapHeight = mapHeight;
 }
 
 
 public final void setDpi(int dpi) {
   this.dpi = dpi;
 }
 
 @Override
 public final boolean validate() {
     // The checks run in order and the first failure throws, so a missing URL is reported before a
     // missing geometry.
     if (this.getUrl() == null) {
         throw new EsriServiceException(
                 "The URL of a service must be provided to the identify task.");
     } else if (!this.getUrl().endsWith("/identify")) {
       // Mutates the stored URL, e.g. ".../MapServer" becomes ".../MapServer/identify". A second
       // call leaves it unchanged because the URL then ends with the suffix.
       this.setUrl(this.getUrl() + "/identify");
     } if (this.geometry == null) {
         throw new EsriServiceException(
                 "A geometry must be provided to the identify task.");
     } else if (this.mapExtent == null) {
         throw new EsriServiceException(
                 "An extent must be provided to the identify task.");
     } else if (this.mapHeight <= 0 || this.mapWidth <= 0 || this.dpi <= 0){
         throw new EsriServiceException(
                 "Height, width and Dot-per-inch (DPI) values must be greater than 0.");
     }        
     return true;

 }
 
 public final SpatialReference getSpatialReference() {
   return spatialReference;
 }

public final double getMaxAllowableOffset() {
  return maxAllowableOffset;
}

public final void setMaxAllowableOffset(double maxAllowableOffset) {
  this.maxAllowableOffset = maxAllowableOffset;
}

public final void setSpatialReference(SpatialReference spatialReference) {
  this.spatialReference = spatialReference;
}


@Override
 public final Map<String, String> generateRequestParams() {
   // A LinkedHashMap keeps the parameters in insertion order, so the request lists them as they
   // are added.
   HashMap<String, String> params = new LinkedHashMap<String, String>();
   params.put("f", format);
   String layer = "all";
   
   switch(layerMode) {
   case ALL_LAYERS:
     layer = "all";
     break;
   case VISIBLE_LAYERS:
     layer = "visible";
     break;
   case TOP_MOST_LAYER:
     layer = "top";
     break;     
   }
   
   // Explicit layer ids are appended to the mode word. With null or empty ids, only the mode word
   // is sent.
   if (layers != null && layers.length > 0) {
     // E.g. layers {3, 7} in VISIBLE_LAYERS mode: Arrays.toString gives "[3, 7]", removing spaces
     // gives "[3,7]", and cutting the brackets gives "3,7", so "layers" becomes "visible:3,7".
     String ids = Arrays.toString(layers).replaceAll(" ", "");
     ids = ids.substring(1, ids.length()-1);
     params.put("layers", String.format("%1$s:%2$s", layer, ids));
   } else {
     params.put("layers", layer);
   }
     
   // Dereferences geometry, so this must follow a successful validate(); IdentifyRequest ensures
   // that in its constructor.
   params.put(KEY_GEOMETRY_TYPE, JsonUtil.geometryTypeToString(geometry.getType()));
   
   try {
       // If a conversion throws, the stack trace is printed and the affected keys are left out
       // instead of the call failing. A failure on the geometry also skips mapExtent.
       params.put(KEY_GEOMETRY, GeometryEngine.geometryToJson(spatialReference!=null?spatialReference:SpatialReference.create(-1), geometry));
       params.put(KEY_MAP_EXTENT, GeometryEngine.geometryToJson(spatialReference!=null?spatialReference:SpatialReference.create(-1), mapExtent));
   } catch (Exception e) {
      e.printStackTrace();
  }
   
   if (spatialReference != null)
     params.put(KEY_SR, Integer.toString(spatialReference.getID()));
   
   params.put(KEY_TOLERANCE, Integer.toString(tolerance));
   // E.g. width 800, height 600 and dpi 96 give "800,600,96".
   params.put("imageDisplay", String.format("%1$d,%2$d,%3$d", mapWidth, mapHeight, dpi));
   
   if (layerDefs != null && layerDefs.size() > 0) {
     StringWriter sWriter = new StringWriter();
     
     try {
      
       // Writes each entry as a string field, e.g. {"0":"POP > 1000"}. On a generation or I/O
       // error, the trace is printed and layerDefs is omitted.
       JsonGenerator jsonGen = JsonUtil.createGenerator(sWriter);
       jsonGen.writeStartObject();
       for (String key : layerDefs.keySet()) {
         jsonGen.writeStringField(key, layerDefs.get(key));
       }
       
       jsonGen.writeEndObject();
       // Closing the generator flushes its output into the StringWriter before toString reads it.
       jsonGen.close();
       params.put(KEY_LAYER_DEFS, sWriter.toString());
       
     } catch (JsonGenerationException e) {
       e.printStackTrace();
     } catch (IOException e) {
       e.printStackTrace();
     }         
   }
   
   params.put(KEY_RETURN_GEOMETRY, Boolean.toString(returnGeometry));
   if (maxAllowableOffset > 0) {
     params.put("maxAllowableOffset", Double.toString(maxAllowableOffset));
   }
   params.put(KEY_RETURN_GEOMETRY, Boolean.toString(returnGeometry));
   return params;

 }

}
