/*
 * Static helpers for map code: building a symbol from its JSON description, aligning a renderer's
 * field names with the exact casing of a field list, and choosing a cache directory. The methods
 * share no state and can be called in any order.
 */
package com.esri.android.util;

import android.content.Context;
import android.os.Build;

import com.esri.core.map.Field;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.renderer.Renderer;
import com.esri.core.renderer.UniqueValueRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.io.File;

import org.codehaus.jackson.JsonNode;

public final class MapUtils
{
    /**
     * LocationService uses this as its log tag when stopping location updates fails.
     */
    public static final String PRODUCT_NAME = "ArcGIS";
    
    public static final Symbol createSymbol(JsonNode json) throws Exception
    {
        Symbol symbol = null;
        // A null json or a missing "type" member yields a null symbol, as does any type string not
        // listed below.
        JsonNode node = json != null ? json.get("type") : null;
        if (null != node)
        {
        	// Jackson returns null here for a non-text node, so the equals checks all fail and
        	// null is returned.
        	String type = node.getTextValue();
            if ("esriTS".equals(type))
            {
                symbol = new TextSymbol(json);
            }
            else if ("esriSMS".equals(type))
            {
                symbol = new SimpleMarkerSymbol(json);
            }
            else if ("esriSLS".equals(type))
            {
                symbol = new SimpleLineSymbol(json);
            }
            else if ("esriSFS".equals(type))
            {
                symbol = new SimpleFillSymbol(json);
            }
            else if ("esriPMS".equals(type))
            {
                symbol = new PictureMarkerSymbol(json);
            }
        }
        return symbol;
    }

	/**
	 * Renderer field names are matched case-insensitively and replaced with the field's own
	 * spelling: a renderer field "POP" becomes "Pop" when the fields list holds "Pop".
	 */
	public static final void applyFieldNames(Renderer<?> renderer, Field[] fields)
    {
        if (renderer == null || fields == null)
        {
            return;
        }
        if (renderer instanceof UniqueValueRenderer)
        {
            // apply field names for Unique Value Renderer
            UniqueValueRenderer uvr = (UniqueValueRenderer) renderer;
            for (Field field : fields)
            {
                // Null entries in the array are skipped rather than failing.
                if (null == field)
                {
                    continue;
                }
                String fieldName = field.getName();
                // Because of the else-if chain, each field updates at most one slot, so if field1
                // and field2 match the same name, only field1 is rewritten.
                if (fieldName.equalsIgnoreCase(uvr.getField1()))
                {
                    uvr.setField1(fieldName);
                }
                else if (fieldName.equalsIgnoreCase(uvr.getField2()))
                {
                    uvr.setField2(fieldName);
                }
                else if (fieldName.equalsIgnoreCase(uvr.getField3()))
                {
                    uvr.setField3(fieldName);
                }
            }
        }
        else if (renderer instanceof ClassBreaksRenderer)
        {
            ClassBreaksRenderer cbr = (ClassBreaksRenderer) renderer;
            for (Field field : fields)
            {
                if (null == field)
                {
                    continue;
                }
                String fieldName = field.getName();
                if (fieldName.equalsIgnoreCase(cbr.getField()))
                {
                    cbr.setField(fieldName);
                }
            }
        }
    }

    public static final File getCacheDirectory(Context context)
    {
        File ret = null;

        // Below that API level the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            ret = context.getExternalCacheDir();
            if (null == ret)
            {
                // When external storage offers no cache directory, the internal cache is used
                // instead.
                ret = context.getCacheDir();
            }
            else if (!ret.exists())
            {
                ret.mkdirs();
            }
        }
        
        return ret;
    }
}
