package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.esri.android.util.MapUtils;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.util.List;

/**
 * Provides method of controlling auto-pan, starting the location service and
 * setting the map location symbol.
 */


public class LocationService
{
	LocationGraphicsLayer layer;
    LocationService(MapView mapView)
    {
        layer = new LocationGraphicsLayer(mapView);
    }

	/**
	 * Start the location service to begin receiving GPS location. If auto-pan is on,
	 * location service will recenter map on current location.
	 */
    public void start()
    {
        layer.start();
    }

	/**
	 * Stops the location service from receiving GPS location.
	 */
	public void stop()
	{
		layer.stop();
	}

	/**
	 * Returns the Location object associated with current GPS location or null.
	 */
    public Location getLocation()
    {
    	return layer.getLastLocation();
    }

	/**
	 * Returns the current location as a point in the map's spatial reference, or null.
	 */
    public Point getPoint()
    {
        return layer.getPoint();
    }

	/**
	 * Returns the active location symbol used to mark the current GPS location.
	 * Returns a default symbol if not previously set by setSymbol()
	 * @see com.esri.android.map.LocationService#setSymbol(Symbol) 
	 * @see com.esri.core.map.Graphic
	 * @see com.esri.core.symbol.Symbol
	 * 
	 */
    public Symbol getSymbol()
    {
        return layer.getSymbol();
    }

	/**
	 * Returns true if the location symbol on the map will rotate according to
	 * direction, if the location service is setup to do so.
	 */
    public boolean isBearingOn()
    {
        return layer.isBearingOn();
    }

	/**
	 * Returns true if the location service has been started to get GPS location.
	 * @see com.esri.android.map.LocationService#start() 
	 */
    public boolean isStarted()
    {
        return layer.isStarted();
    }

	/**
	 * Returns true if the map will auto-pan to current location.
	 */
    public boolean isAutoPan()
    {
        return layer.isAutoPan();
    }

	/**
	 * Returns the Location listener, if set by setLocationListener().
	 * or null 
	 * @see com.esri.android.map.LocationService#setLocationListener(LocationListener)
	 * 
	 */
    public LocationListener getLocationListener()
    {
        return layer.getLocationListener();
    }

	/**
	 * Set the location listener. The listener will get notified of GPS changes.
	 * @param locationListener the location listener.
	 */
    public void setLocationListener(LocationListener locationListener)
    {
        layer.setLocationListener(locationListener);
    }

	/** 
	 * Set auto-pan true to have the map recenter when GPS location updates. 
	 * Auto-pan defaults to true.
	 * @param autoPan true or false
	 */
    public void setAutoPan(boolean autoPan)
    {
        layer.setAutoPan(autoPan);
    }

	/** 
	 * Set bearingOn true to have the location symbol rotate to
	 * the direction of movement.
	 * @param bearingOn true or false
	 */
    public void setBearing(boolean bearingOn)
    {
        layer.setBearingOn(bearingOn);
    }

	/**
	 * Set the location symbol.
	 * @see com.esri.android.map.LocationService#getSymbol()
	 * @see com.esri.core.map.Graphic
	 * @see com.esri.core.symbol.Symbol
	 * 
	 */
    public void setSymbol(Symbol symbol)
    {
        layer.setSymbol(symbol);
    }

	/**
	 * Returns true if the location symbol is 'hit' by the pixel coordinates
	 * @param screenX screen x coordinate
	 * @param screenY screen y coordinate
	 * @param tolerance tolerance in pixel
	 * @return true if location graphic exists at the correspondent pixel with tolerance
	 * @see com.esri.android.map.GraphicsLayer#getGraphicIDs(float, float, int)
	 */
    public boolean isSymbolFound(float screenX, float screenY, int tolerance)
    {
        return layer.hasSymbolAt(screenX, screenY, tolerance);
    }

	/**
	 * Returns true if provider network has been enabled for obtaining location fixes.
	 * @see android.location.LocationManager#requestLocationUpdates(String, long, float, android.location.LocationListener)
	 */
	public boolean isAllowNetworkLocation()
    {
	    return layer.allowNetworkLocation;
    }

	/**
	 * Set true to also obtain location fixes from the network provider. Defaults to true.
	 * Must be set prior to calling start().
	 * @see android.location.LocationManager#requestLocationUpdates(String, long, float, android.location.LocationListener)
	 */
	public void setAllowNetworkLocation(boolean allow)
    {
        layer.allowNetworkLocation = allow;
    }

	/**
	 * Returns true if circle that represents accuracy of location is on.
	 */
	public boolean isAccuracyCircleOn()
    {
        return layer.isAccuracyCircleOn();
    }

	/**
	 * Set circle that represents accuracy of location on or off. Defaults to on.
	 */
	public void setAccuracyCircleOn(boolean accuracyCircleOn)
	{
		layer.setAccuracyCircleOn(accuracyCircleOn);
	}

	/**
	 * Stops GPS updates on the layer; any failure is logged and swallowed so teardown continues.
	 */
	final void recycleLayer()
	{
		if(layer != null)
		{
			try
			{
				layer.recycle();
			}
			catch (Exception e)
			{
				Log.e(MapUtils.PRODUCT_NAME, "Can not shutdown GPS", e);
			}
		}
	}

    /**
     * Graphics layer holding the location marker and accuracy circle, driven by LocationManager
     * updates. Hidden until start() is called.
     */
    final class LocationGraphicsLayer extends GraphicsLayer 
    {

        // whether the network provider is used as well
        boolean allowNetworkLocation = true;
        private  final static int PROVIDER_GPS = 0;
        private  final static int PROVIDER_NETWORK = 1;

        // location update min time
        private int minTime = 0;

        // location update min distance
        private int minDistance = 0;
        
        float bearing = 0f;
        private LocationManager locationManager = null;

        // indicates if user wants the symbol to rotate the direction of
        // travel
        boolean bearingOn = true;

        // true after start until the next location fix arrives
        boolean inactive = false;

        // indicates if the GPS locator is turned on
        boolean started = false;

        // indicates if the map should pan to follow the location
        boolean autoPan = true;

        public LocationGraphicsLayer(MapView mapView)
        {
            // A map with no surface yet gives a native handle of 0.
            super(mapView.mapSurface == null ? 0L : mapView.mapSurface.getNativeHandle());
            this.mapView = mapView;
            setVisible(false);

            if (locationManager == null)
            {
                locationManager = (LocationManager) mapView.getContext().getSystemService(
                        Context.LOCATION_SERVICE);
            }
        }

        Symbol activeSymbol;
        Symbol inactiveSymbol;
        MapView mapView;
        public final Symbol getSymbol()
        {
            // Lazily builds the default blue marker; any marker symbol is rotated to the current
            // bearing on every call.
            if(activeSymbol == null) // if no active symbol was set
                activeSymbol = createGradientSymbol(new int[]{Color.rgb(255, 255, 255), Color.rgb(0, 0, 255), Color.rgb(0, 0, 205)});
            
            if (activeSymbol instanceof MarkerSymbol)
                ((MarkerSymbol)activeSymbol).setAngle(bearing);
            
            return activeSymbol;
        }

    	private Symbol getActiveSymbol()
    	{
    		if(activeSymbol == null) // if no active symbol was set
    			activeSymbol = createGradientSymbol(new int[]{Color.rgb(255, 255, 255), Color.rgb(0, 0, 255), Color.rgb(0, 0, 205)});

    		if (activeSymbol instanceof MarkerSymbol)
    			((MarkerSymbol)activeSymbol).setAngle(bearing);

    		return activeSymbol;
    	}
    	
        private Symbol getInactiveSymbol()
        {

            if(inactiveSymbol == null) // if no inactive symbol was set
                inactiveSymbol = createGradientSymbol(new int[]{Color.rgb(255, 255, 255), Color.rgb(180, 180, 180), Color.rgb(130, 130, 130)});

            if (inactiveSymbol instanceof MarkerSymbol)
                ((MarkerSymbol)inactiveSymbol).setAngle(bearing);

            return inactiveSymbol;
        }
    
        /**
         * Draws a 20x20 radial-gradient oval into a bitmap and wraps it as a picture marker. The
         * oval is offset 2 px down and the bitmap is 2 px taller, giving 20x24 with the oval at
         * rows 2..22.
         */
        private static PictureMarkerSymbol createGradientSymbol(int[] colors)
        {
            final int DELTA = 2;
            final int ovalWidth = 20;
            final int ovalHeight = 20;

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setGradientRadius(9f);
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setGradientCenter(0.5f, 0.2f);
            gradientDrawable.setBounds(0, DELTA, ovalWidth, ovalHeight + DELTA);
            Bitmap bitmap = Bitmap.createBitmap(gradientDrawable.getBounds().width(), gradientDrawable.getBounds().height() + DELTA, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            gradientDrawable.draw(canvas);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            return new PictureMarkerSymbol(bitmapDrawable);
        }

        // whether the accuracy circle is shown
        boolean accuracyCircleOn = true;
        /**
         * Tracks what the circle graphic currently shows, so setGraphicVisible is only called on a
         * change.
         */
        private boolean circleVisible = accuracyCircleOn;
        
        private void setCircleVisible(boolean visible) {
        	if(visible != circleVisible)
        	{
        		setGraphicVisible(accuracyGraphicId, visible);
                circleVisible = visible;
        	}
		}

        // renders the drawable into a bitmap two pixels taller than its bounds
        private static Bitmap drawableToBitmap(Drawable drawable)
        {
            Bitmap bitmap = null;
            if (drawable != null)
            {
                bitmap = Bitmap.createBitmap(drawable.getBounds().width(), drawable.getBounds().height() + 2, Bitmap.Config.ARGB_8888);
                drawable.draw(new Canvas(bitmap));
            }
            return bitmap;
        }

		// accuracy circle geometry
        Geometry accuracyCircle = null;

        // spatial ref to create accuracy circle buffer
        private SpatialReference bufferSpatialRef = null;

        // id of the graphic displaying the shaded accuracy circle
        private int accuracyGraphicId = -1;

        LocationListener locationListener = null;
        GpsLocationListener gpsListener = null;

        /**
         * Never read or written elsewhere in this class.
         */
        long lastFixTime = -1;

        // last location received
        Location lastLocation;

        // last location projected to the map's spatial reference
        Point point;

        int graphicId = -1;

        /**
         * Marks the layer inactive and shows the grey symbol until the next fix clears the flag.
         * With a point from an earlier run, the circle graphic and marker are added if absent and
         * the circle is hidden.
         */
        public final void start()
        {
        	inactive = true;

            // show the inactive symbol until a new GPS reading arrives
            if (graphicId != -1)
            {
                try
                {
                	updateGraphic(graphicId, getInactiveSymbol());
                }
                catch (Exception e)
                {
                    Log.e("LocationService", "Could not update the inactive symbol", e);
                }
            }
            
            // if GPS reading already found
            if (point != null)
            {
                try
                {
                	if(accuracyGraphicId == -1)
                	{
                        var symbol = new SimpleFillSymbol(Color.argb(88, 139, 195, 226));
                        symbol.setOutline(new SimpleLineSymbol(Color.argb(255, 139, 195, 226), 1));
                        // The circle graphic starts as the bare point; updateAccuracyCircle
                        // replaces it with a buffer polygon later.
                        accuracyGraphicId = addGraphic(new Graphic(point, symbol));
                	}

                    if (graphicId == -1)
                    {
                        graphicId = addGraphic(new Graphic(point, getInactiveSymbol()));
                    }
                }
                catch (Exception e)
                {
                    Log.e("LocationService", "Could not add the inactive symbol", e);
                }
            	setCircleVisible(false);
            }
            
            // One listener is reused so stop() can remove the exact instance registered here.
            if (gpsListener == null)
            {
                gpsListener = new GpsLocationListener();
            }
            
        	// network provider
            if (allowNetworkLocation)
            {
                // Network goes first so a cached GPS fix, asked for next, replaces the network one
                // as last location.
                requestLocation(PROVIDER_NETWORK);
            }
        	requestLocation(PROVIDER_GPS);

            setVisible(true);
            
            started = true;
        }

        /**
         * removeUpdates runs even when the map is recycled; only the visibility change needs a
         * live map.
         */
        public final void stop()
        {
            if(!mapView.isRecycled())
                setVisible(false);

            if (gpsListener != null)
                locationManager.removeUpdates(gpsListener);
            started = false;
        }

        final boolean hasSymbolAt(float screenX, float screenY, int tolerance)
        {
            if (point == null)
            {
                return false;
            }
            int[] ids = getGraphicIDs(screenX, screenY, tolerance);
            // The accuracy circle is in the same layer, so only the marker's own graphic counts.
            for (int i = 0; ids != null && i < ids.length; i++)
                if (ids[i] == graphicId)
                    return true;
            return false;
        }

        /**
         * Applies the provider's last known fix right away, then registers for updates only if the
         * device lists that provider. minTime and minDistance of 0 ask for every update.
         */
        final void requestLocation(int provider)
        {
            String s = provider == PROVIDER_NETWORK ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;

            Location lastKnownLocation = locationManager.getLastKnownLocation(s);
            if(lastKnownLocation != null)
            {
                updateLocation(lastKnownLocation);
            }
            final List<String> providers = locationManager.getAllProviders();
            if(providers.contains(s))
            {
                locationManager.requestLocationUpdates(s, minTime, minDistance, gpsListener);
            }
        }

        final class GpsLocationListener implements LocationListener
        {
            /**
             * Order matters: bearing and movement are taken against the previous location before
             * updateLocation overwrites it.
             */
            @Override
            public final void onLocationChanged(Location location)
            {
                // remember if first gpsFix
                boolean firstFix = lastLocation == null;
                boolean moved = false;
                // remember last bearing
                float lastbearing = bearing;
                
                if (lastLocation != null)
                {
                    moved = lastLocation.distanceTo(location) > 0;
                    
                    // set bearing if enabled
                    if(bearingOn)
                    {
                        bearing = lastLocation.bearingTo(location);
                    }
                }

                // store the new location and its projected point
                updateLocation(location);
                
                // updateLocation leaves point unchanged when the map is not loaded, so an earlier
                // point may still be used here.
                if (point == null || point.isEmpty())
                    return;

            	try
            	{
                    updateAccuracyCircle();

                    // if no graphic has been added yet
                    if (graphicId == -1)
                    {
                        // first fix found
                        final Graphic graphic = new Graphic(point, getSymbol());
                        graphicId = addGraphic(graphic);
                    }
                    else 
                    {
                    	// if the point has moved
                    	if(moved)
                    	{
                    		moveGraphic(graphicId, point);
                    	}
                    	if(bearing != lastbearing)
                    	{
                            updateGraphic(graphicId, getSymbol());
                    	}
                    }
                }
				catch(Exception e)
				{
		            Log.e("LocationService", "Could not update the active symbol", e);
				}

                // if first fix or was inactive, pan to it
                if ((inactive || firstFix))
                {
                    if (autoPan)
                    {
                    	mapView.centerAt(point, true);
                    }
                    inactive = false;
                }

                // auto-pan if enabled and location is near map extent edges
                if (autoPan && isNearScreenEdge()) {
                	mapView.centerAt(point, true);
                }

                if (locationListener != null)
                {
                    // lastLocation can differ from the location passed in if the map was not
                    // loaded.
                    locationListener.onLocationChanged(lastLocation);
                }
            }

            @Override
            public final void onProviderDisabled(String provider)
            {
                if (locationListener != null)
                {
                    locationListener.onProviderDisabled(provider);
                }
            }

            @Override
            public final void onProviderEnabled(String provider)
            {
                // Any provider name other than GPS, ignoring case, is treated as the network
                // provider.
                int providerCode = LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider) 
                	? PROVIDER_GPS : PROVIDER_NETWORK;

                // try to request the location again.
                requestLocation(providerCode);

                if (locationListener != null)
                {
                    locationListener.onProviderEnabled(provider);
                }
            }

            @Override
            public final void onStatusChanged(String provider, int status, Bundle extras)
            {
                if (status == LocationProvider.AVAILABLE)
                {
                    int providerCode = LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)
                            ? PROVIDER_GPS : PROVIDER_NETWORK;
                    // try to request the location again.
                    requestLocation(providerCode);
                }
                if (locationListener != null)
                {
                    locationListener.onStatusChanged(provider, status, extras);
                }
            }
        }

        public final Location getLastLocation()
        {
            // Hands out a copy so callers cannot change the stored fix.
            return lastLocation == null ? null : new Location(lastLocation);
        }

        public final Point getPoint()
        {
            return point;
        }

        public final boolean isAccuracyCircleOn()
        {
            return accuracyCircleOn;
        }

        public final void setAccuracyCircleOn(boolean value)
        {
        	accuracyCircleOn = value;

        	// Clearing the spatial reference makes the next circle rebuild it.
        	if(!accuracyCircleOn)
        	{
        		// drop the buffer spatial reference
        		bufferSpatialRef = null;
        	}

        	// if active, apply the visibility right away
        	if(!inactive)
        	{
        		setCircleVisible(value);
        	}
        }

        /**
         * Stores the location and its point in the map's spatial reference
         */
        final void updateLocation(Location location)
        {
            // Fixes that arrive before the map is loaded are dropped entirely, so lastLocation and
            // point stay as before.
            if (mapView.isLoaded() && location != null)
            {
                lastLocation = location;
                Point ptGeo = new Point(lastLocation.getLongitude(), lastLocation.getLatitude());
                // WGS84 (4326) or an unknown map reference uses longitude/latitude as given; other
                // references are projected.
                if (mapView.getSpatialReference() != null && 4326 != mapView.getSpatialReference().getID())
                {
                    point = GeometryEngine.project(ptGeo.getX(), ptGeo.getY(), mapView.getSpatialReference());
                }
                else
                {
                    point = ptGeo;
                }
            }
        }

        private boolean isBearingOn()
        {
            return bearingOn;
        }

        private boolean isStarted()
        {
            return started;
        }

        private boolean isAutoPan()
        {
			return autoPan;
        }

        private GpsStatus getGpsStatus()
        {
            GpsStatus gpsStatus = null;

            if (started && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                    && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                gpsStatus = locationManager.getGpsStatus(null);
            }
            return gpsStatus;
        }

        public final LocationListener getLocationListener()
        {
        	return locationListener;
        }

        private int getMinTime()
        {
        	return minTime;
        }

        private void setMinTime(int minTime)
        {
        	this.minTime = minTime;
        }

        private int getMinDistance()
        {
        	return minDistance;
        }

        private void setMinDistance(int minDistance)
        {
        	this.minDistance = minDistance;
        }

        public final void setLocationListener(LocationListener locationListener)
        {
            this.locationListener = locationListener;
        }

        public final void setAutoPan(boolean autoPan)
        {
        	this.autoPan = autoPan;
        }

        /**
         * Turning bearing off resets the rotation to 0 and redraws; graphicId may still be -1 here
         * if no fix has arrived.
         */
        public final void setBearingOn(boolean bearingOn)
        {
        	this.bearingOn = bearingOn;

            // reset bearing and redraw symbol
            if(!bearingOn && bearing != 0.0f)
            {
                bearing = 0.0f;
                updateGraphic(graphicId, getSymbol());
            }
    	}

        /**
         * While inactive only the stored symbol changes; the graphic picks it up on the next fix.
         */
        public final void setSymbol(Symbol symbol)
        {
        	activeSymbol = symbol;

            // if gps can already be displayed on mapView
            if (!inactive && point != null)
            {
                final Graphic graphic = new Graphic(point, getSymbol());

                if (graphicId == -1) // first fix is here
                {
                    graphicId = addGraphic(graphic);
                }
                else
                {
                    updateGraphic(graphicId, graphic);
                }
            }
        }

        private boolean isAllowNetworkLocation()
        {
        	return allowNetworkLocation;
        }

        public final void setAllowNetworkLocation(boolean allow)
        {
            this.allowNetworkLocation = allow;
        }

        /**
         * True when the symbol's box around the projected point touches or crosses any view edge.
         * An unknown screen point counts as not near.
         */
        final boolean isNearScreenEdge()
        {
            Point screenPoint = mapView.toScreenPoint(point);
            boolean isNear = false;
            if (screenPoint == null || screenPoint.isEmpty())
            {
            	return isNear;
            }
            else
            {
            	// determine if symbol is near the edge of the map
            	// symbol may be marker symbol or text symbol
            	Symbol icon = inactive ? getInactiveSymbol() : getSymbol();
            	int width = 0;
            	int height = 0;
            	if (icon instanceof MarkerSymbol)
            	{
            		var markerSymbol = ((MarkerSymbol)icon);
            		width = (int) markerSymbol.getWidth();
            		height = (int) markerSymbol.getHeight();
            	}
            	else if (icon instanceof TextSymbol)
            	{
            		TextSymbol textSymbol = ((TextSymbol)icon);
            		// estimate text width as text length times text size
            		width = (int)((textSymbol.getText().length() * textSymbol.getSize())); 
            		height = (int) (textSymbol.getSize());
            	}
            		
            	if (		screenPoint.getX() - width/2.0f <= 0.0
            			|| screenPoint.getX() + width/2.0f >= mapView.viewWidth
            			|| screenPoint.getY() - height/2.0f <= 0.0
            			|| screenPoint.getY() + height/2.0f >= mapView.viewHeight)
            		isNear = true;
            }
            return isNear;
        }

        /**
         * Update the graphic which displays accuracy circle
         */
        final void updateAccuracyCircle()
        {
            if (accuracyCircleOn && null != lastLocation && lastLocation.hasAccuracy())
            {
                var accuracy = lastLocation.getAccuracy();
                
                // Accuracies below 1 return early, leaving the previous circle in place.
                if(accuracy < 1.0f)
                {
                    return;
                }

                
                if(bufferSpatialRef == null)
                {
                    // the point is in the map's reference, or in 4326 when the map has none
                    bufferSpatialRef = mapView.getSpatialReference() != null ? mapView.getSpatialReference() : SpatialReference.create(4326);
                }
                
                // The accuracy, which Location gives in meters, is buffered as meters.
                var polygon  = GeometryEngine.buffer(
                		point,
                		bufferSpatialRef,
                		accuracy,
                		Unit.create(Unit.METER));

                if (accuracyGraphicId == -1)
                {
                    var symbol = new SimpleFillSymbol(Color.argb(88, 139, 195, 226));
                    symbol.setOutline(new SimpleLineSymbol(Color.argb(255, 139, 195, 226), 1));
                    // If start() already added the circle graphic this branch is skipped and the
                    // polygon replaces its geometry below.
                    accuracyGraphicId = addGraphic(new Graphic(polygon, symbol));
                }
                else
                {
                	setCircleVisible(true);

                	try
                	{
	                    updateGraphic(accuracyGraphicId, polygon);
                	}
				   catch(Exception  e )
				   {
	                 Log.e("LocationService", "Could not update the accuracy circle symbol", e);
				   }
                }
            }
        }

		/**
		 * Stops GPS only if started; errors are logged so recycling does not throw.
		 */
		@Override
		public final void recycle()
		{
			if(started)
			{
				try
				{
					stop();
				}
				catch (Exception e)
				{
					Log.e(MapUtils.PRODUCT_NAME, "Can not shutdown GPS", e);
				}
			}
		}

	}	

}
