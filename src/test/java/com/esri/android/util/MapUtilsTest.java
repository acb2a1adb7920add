/*
 * Robolectric tests of three MapUtils helpers: building a Symbol from ArcGIS REST symbol JSON,
 * rewriting a renderer's field names to the spelling a layer uses, and locating the cache
 * directory. The symbol and field inputs are parsed from short JSON strings with the Jackson 1
 * ObjectMapper.
 */
package com.esri.android.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.esri.core.map.Field;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.renderer.UniqueValueRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.io.File;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    private static Symbol symbol(String json) throws Exception {
        // Single quotes become double quotes so the JSON needs no escapes in Java strings; a quote
        // inside a value would be swapped too.
        return MapUtils.createSymbol(new ObjectMapper().readTree(json.replace('\'', '"')));
    }

    @Test
    public void createSymbolFromEachRestForm() throws Exception {
        // Each REST type code maps to its class: text, simple marker, simple line, simple fill and
        // picture marker.
        assertTrue(symbol("{'type':'esriTS','text':'Hall','font':{'size':12}}") instanceof TextSymbol);
        assertTrue(symbol("{'type':'esriSMS','style':'esriSMSDiamond','size':10}") instanceof SimpleMarkerSymbol);
        assertTrue(symbol("{'type':'esriSLS','style':'esriSLSDot','width':3}") instanceof SimpleLineSymbol);
        assertTrue(symbol("{'type':'esriSFS','style':'esriSFSSolid','color':[10,20,30,40]}") instanceof SimpleFillSymbol);
        assertTrue(symbol("{'type':'esriPMS','url':'abc.png','width':19.5,'height':21}") instanceof PictureMarkerSymbol);

        // A null node, a type code with no mapping and a node without a type all give null rather
        // than an exception.
        assertNull(MapUtils.createSymbol(null));
        assertNull(symbol("{'type':'esriCLS'}"));
        assertNull(symbol("{'color':[1,2,3,4]}"));
    }

    private static Field[] fields(String... names) throws Exception {
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            // A null name leaves a null slot in the array, to show that applyFieldNames skips null
            // fields.
            if (names[i] == null)
                continue;
            // Each field is parsed from minimal JSON holding only a name and a string type.
            JsonParser p = new ObjectMapper().getJsonFactory().createJsonParser("{\"name\":\"" + names[i] + "\",\"type\":\"esriFieldTypeString\"}");
            p.nextToken();
            fields[i] = Field.fromJson(p);
        }
        return fields;
    }

    @Test
    public void applyFieldNamesTakesTheLayersSpelling() throws Exception {
        UniqueValueRenderer uvr = new UniqueValueRenderer();
        uvr.setField1("CATEGORY");
        uvr.setField2("block");
        uvr.setField3("Level");
        // Matching ignores case and copies the layer's spelling: CATEGORY becomes category, block
        // becomes Block, Level becomes LEVEL. The null slot and "other" change nothing.
        MapUtils.applyFieldNames(uvr, fields("Block", null, "category", "LEVEL", "other"));
        assertEquals("category", uvr.getField1());
        assertEquals("Block", uvr.getField2());
        assertEquals("LEVEL", uvr.getField3());

        // a name matching two slots fills only the first
        uvr.setField1("kind");
        uvr.setField2("KIND");
        // Both slots match Kind when case is ignored; field1 takes Kind and field2 keeps KIND.
        MapUtils.applyFieldNames(uvr, fields("Kind"));
        assertEquals("Kind", uvr.getField1());
        assertEquals("KIND", uvr.getField2());

        ClassBreaksRenderer cbr = new ClassBreaksRenderer();
        cbr.setField("capacity");
        MapUtils.applyFieldNames(cbr, fields("name", null, "Capacity"));
        assertEquals("Capacity", cbr.getField());
        // A null field array and a null renderer are both ignored without an exception, and the
        // field set before stays Capacity.
        MapUtils.applyFieldNames(cbr, null);
        MapUtils.applyFieldNames(null, fields("x"));
        assertEquals("Capacity", cbr.getField());
    }

    @Test
    public void cacheDirectoryIsExternalAndCreated() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = MapUtils.getCacheDirectory(context);
        // The result is the application's external cache directory, and it exists after the call.
        assertEquals(context.getExternalCacheDir(), dir);
        assertTrue(dir.isDirectory());
    }
}
