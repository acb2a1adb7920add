package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.http.auth.AuthenticatedHttpBase;
import com.esri.core.io.UserCredentials;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents parameters needed to issue an identify request.
 * <p>
 * A Service URL, a Geometry object, a Envelope map extent object and an image
 * display are required to issue an identify request.
 * </p>
 * 
 */
public class IdentifyParameters {

    /**
     * The integer value used to select All Layers in a Map Service during an identification operation.
     */
    public static final int ALL_LAYERS = 0;

    /**
     * The integer value used to select Visible Layers in a Map Service during an identification operation.
     */
    public static final int VISIBLE_LAYERS = 1;

    /**
     * The integer value used to select the top most layer in a Map Service during an identification operation.
     */
    public static final int TOP_MOST_LAYER = 2;

  
    /**
     * Every getter and setter reads or writes this one state object, so two IdentifyParameters
     * compare equal exactly when their states do. IdentifyTask.execute hands this same object to
     * the request, so changes made here after construction still reach the next request.
     */
    IdentifyParameterState params = new IdentifyParameterState();

    /**
     * Creates a new Identify parameters.
     */
    public IdentifyParameters() {
      
    }

    /**
     * Creates a new Identify parameter object
     * 
     * @param url
     *            The URL of an ArcGIS service.
     * @param geometry
     *            A Geometry Object.
     * @param mapExtent
     *            The current extent of the map as an Envelope.
     * @param spatialReference
     *            The SpatialReference of the map.
     * @param layers
     *            An array of ints. Default is null.
     * @param mapWidth
     *            The width of the map image in pixels.
     * @param mapHeight
     *            The height of the map image in pixels.
     * @param dpi
     *            The DPI of the screen.
     * @param returnGeometry
     *            If true, result will include the geometry. Otherwise, the
     *            result will not include geometry.
     * 
     */
    public IdentifyParameters(String url, Geometry geometry,
            Envelope mapExtent, SpatialReference spatialReference, int[] layers,
            int mapWidth, int mapHeight, int dpi, boolean returnGeometry) {
      // The no-argument constructor only leaves the field initializer's state in place; the fields
      // are then set directly, so the state's defaults (tolerance 5, layer mode all layers) stay
      // for anything not passed.
      this();
        params.setUrl(url);
        params.geometry = geometry;
        params.mapExtent = mapExtent;
        params.layers = layers;
        params.mapWidth = mapWidth;
        params.mapHeight = mapHeight;
        params.dpi = dpi;
        params.spatialReference = spatialReference;
        params.returnGeometry = returnGeometry;
    }

    /**
     *  Creates a new Identify parameter object.
     *  
     * @param url
     *            The URL of an ArcGIS service.
     * @param geometry
     *            A Geometry Object.
     * @param mapExtent
     *            The current extent of the map as an Envelope.
     * @param spatialReference
     *            The SpatialReference of the map.
     * @param layers
     *            An array of ints. Default is null.
     * @param mapWidth
     *            The width of the map image in pixels.
     * @param mapHeight
     *            The height of the map image in pixels.
     * @param dpi
     *            The DPI of the screen.
     * @param returnGeometry
     *            If true, result will include the geometry. Otherwise, the
     *            result will not include geometry.
     * @param userCredentials
     *            The user credentials to access secure protected resources.
     */
    public IdentifyParameters(String url, Geometry geometry,
    		Envelope mapExtent, SpatialReference spatialReference, int[] layers,
    		int mapWidth, int mapHeight, int dpi, boolean returnGeometry, UserCredentials userCredentials) {
      // Credentials are stored only after the state is filled, keyed by the URL exactly as given
      // here; a later setUrl or the task's URL does not move them.
      this(url, geometry, mapExtent, spatialReference, layers, mapWidth, mapHeight, dpi, returnGeometry);
      AuthenticatedHttpBase.storeCredentials(url, userCredentials);
    }

    /**
     * Package-private access to the live state, not a copy, so callers in this package see and
     * change the same object.
     */
    final IdentifyParameterState getParams(){
      return params;
    }
    
    private String getUrl() {
        return params.getUrl();
    }

    /**
     * Package-private; IdentifyTask overwrites the URL before every request, so a URL passed to
     * the constructor is replaced at execute time.
     */
    final void setUrl(String url) {
        params.setUrl(url);
    }

    /**
     * Returns a boolean, indicating whether the geometry is associated with the
     * result.
     * 
     * @return the boolean indicates whether the geometry is returned in
     *         response.
     */
    public boolean getReturnGeometry() {
        return params.returnGeometry;
    }

    /**
     * Sets returnGeometry to true or false
     * 
     * @param returnGeometry
     *            A true or false flag which indicates whether or not the
     *            features geometry is returned with the features.
     */
    public void setReturnGeometry(boolean returnGeometry) {
        params.returnGeometry = returnGeometry;
    }

    /**
     * Gets the maximum allowable offset.
     * 
     * @return the double type max allowable response offset.
     */
    public double getMaxAllowableOffset() {
        return params.maxAllowableOffset;
    }

    /**
     * Sets the max allowable offset which is used to generalize the returned
     * geometries.
     * 
     * @param maxAllowableOffset
     *            The max allowable offset.
     */
    public void setMaxAllowableOffset(double maxAllowableOffset) {
        params.maxAllowableOffset = maxAllowableOffset;
    }

    /**
     * Gets the layerDefs, which allow features to filter based on definitions
     * for individual layers.
     * 
     * @return the hash map contains each layer ids and definitions.
     */
    public Map<String, String> getLayerDefs() {
        // Returns the stored map itself, which may be the caller's own HashMap from setLayerDefs,
        // or null if null was set.
        return params.layerDefs;
    }

    /**
     * Sets the layerDefs, which allow features to filter based on definitions
     * for individual layers.
     * 
     * @param layerDefs
     *            The definition queries.
     */
    public void setLayerDefs(Map<String, String> layerDefs) {
        // A HashMap is kept by reference, so later changes to it by the caller show up in the
        // request; any other Map type is copied once. Null is stored as is, and request generation
        // then writes no layerDefs entry.
        if (layerDefs == null || layerDefs instanceof HashMap) {
            params.layerDefs = (HashMap<String, String>)layerDefs;
        } else {
            params.layerDefs = new HashMap<String, String>(layerDefs);
        }
    }

    /**
     * Sets an Geometry object
     * 
     * @param geometry
     *            The geometry object.
     */
    public void setGeometry(Geometry geometry) {
        params.geometry = geometry;
    }

    /**
     * Gets the geometry of IdentifyParameters
     * 
     * @return the Geometry object
     */
    public Geometry getGeometry() {
        return params.geometry;
    }

    /**
     * Sets the current extent of the map as an Envelope
     * 
     * @param extent
     *            the envelope
     */
    public void setMapExtent(Envelope extent) {
        params.mapExtent = extent;
    }

    /**
     * Gets the map extent as an Envelope.
     * 
     * @return the Envelope object
     */
    public Envelope getMapExtent() {
        return params.mapExtent;
    }

    /**
     * Sets the SpatialReference of the geometry.
     * 
     * @param spatialReference
     *            the spatial reference
     */
    public void setSpatialReference(SpatialReference spatialReference) {
        params.spatialReference = spatialReference;
    }

    /**
     * Gets the SpatialReference associated with the geometry.
     * 
     * @return the SpatialReference object
     */
    public SpatialReference getSpatialReference() {
        return params.spatialReference;
    }

    /**
     * Sets the layer mode.
     * 
     * @param layerMode
     *            should be one of ALL_LAYERS, VISIBLE_LAYERS, or TOP_MOST_LAYER
     */
    public void setLayerMode(int layerMode) {
        // Not checked; a value other than 0, 1 or 2 is sent as "all" because request generation
        // keeps its default.
        params.layerMode = layerMode;
    }

    /**
     * Gets the layer mode for the Identify task.
     * 
     * @return the integer value of the layer mode
     */
    public int getLayerMode() {
        return params.layerMode;
    }

    /**
     * Sets the layers to query for ids.
     * 
     * @param layers
     *            The integer array layers.
     */
    public void setLayers(int[] layers) {
        // Null or an empty array sends only the mode, for example "visible"; ids give
        // "visible:0,3".
        params.layers = layers;
    }

    /**
     * Gets the layers to query.
     * 
     * @return the integer array of layer ids
     */
    public int[] getLayers() {
        return params.layers;
    }

    /**
     * Sets the width of the map image in pixels.
     * 
     * @param width
     *            the integer value
     */
    public void setMapWidth(int width) {
        // Must be above zero along with height and DPI, or validation throws when the request is
        // built rather than here.
        params.mapWidth = width;
    }

    /**
     * Gets the width of the map image in pixels.
     * 
     * @return the integer value
     */
    public int getMapWidth() {
        return params.mapWidth;
    }

    /**
     *  Sets the height of the map image in pixels.
     * 
     * @param height
     *            The height of the map image in pixels.
     */
    public void setMapHeight(int height) {
        params.mapHeight = height;
    }

    /**
     * Gets the height of the map image in pixels.
     * 
     * @return the integer value
     */
    public int getMapHeight() {
        return params.mapHeight;
    }

    /**
     * Sets the DPI of the screen.
     * 
     * @param dpi
     *            The DPI of the screen
     */
    public void setDPI(int dpi) {
        params.dpi = dpi;
    }

    /**
     * Gets the DPI of the screen
     * 
     * @return the integer value
     */
    public int getDPI() {
        return params.dpi;
    }

    /**
     * Sets the tolerance in pixels for searching.
     * 
     * @param tolerance
     *            The tolerance in pixels used to perform the query. [default:
     *            5]
     */
    public void setTolerance(int tolerance) {
        // Not checked; any value is sent unchanged as the tolerance parameter.
        params.tolerance = tolerance;
    }

    /**
     * Gets the tolerance in pixels for searching.
     * 
     * @return the integer tolerance of the query in pixels.
     */
    public int getTolerance() {
        return params.tolerance;
    }

    
    @Override
    public int hashCode() {
      // The state is never null as constructed, so this is 31 plus the state's hash.
      return 31+((params== null) ? 0 : params.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }
        
        IdentifyParameters other = (IdentifyParameters) obj;
        // Delegates equality to the state; the null branch only matters if the state field were
        // cleared.
        if (this.params == null) {
          if (other.params != null){
              return false;
          }
        } else if (!this.params.equals(other.params)){
            return false;
        }
        return true;
    }

    
}
