package com.esri.android.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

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
        return MapUtils.createSymbol(new ObjectMapper().readTree(json.replace('\'', '"')));
    }

    @Test
    public void createSymbolFromEachRestForm() throws Exception {
        TextSymbol ts = (TextSymbol) symbol("{'type':'esriTS','color':[255,0,0,255],'text':'Hall','font':{'family':'Arial','size':12}}");
        assertEquals("Hall", ts.getText());
        assertEquals(12, ts.getSize(), 0);
        assertEquals(Color.RED, ts.getColor());

        SimpleMarkerSymbol sms = (SimpleMarkerSymbol) symbol("{'type':'esriSMS','style':'esriSMSDiamond','color':[0,0,255,128],'size':10,'angle':45,"
                + "'outline':{'type':'esriSLS','color':[0,0,0,255],'width':2}}");
        assertEquals(SimpleMarkerSymbol.STYLE.DIAMOND, sms.getStyle());
        assertEquals(Color.argb(128, 0, 0, 255), sms.getColor());
        assertEquals(10, sms.getWidth(), 0);
        assertEquals(45, sms.getAngle(), 0);
        assertEquals(2, sms.getOutline().getWidth(), 0);

        SimpleLineSymbol sls = (SimpleLineSymbol) symbol("{'type':'esriSLS','style':'esriSLSDashDotDot','color':[0,255,0,255],'width':3}");
        assertEquals(SimpleLineSymbol.STYLE.DASH_DOT_DOT, sls.getStyle());
        assertEquals(Color.GREEN, sls.getColor());

        SimpleFillSymbol sfs = (SimpleFillSymbol) symbol("{'type':'esriSFS','style':'esriSFSBackwardDiagonal','color':[10,20,30,40],"
                + "'outline':{'type':'esriSLS','style':'esriSLSDot','color':[1,2,3,255],'width':1.5}}");
        assertEquals(SimpleFillSymbol.STYLE.BACKWARD_DIAGONAL, sfs.getStyle());
        assertEquals(Color.argb(40, 10, 20, 30), sfs.getColor());
        assertEquals(SimpleLineSymbol.STYLE.DOT, sfs.getOutline().getStyle());

        PictureMarkerSymbol pms = (PictureMarkerSymbol) symbol("{'type':'esriPMS','url':'abc.png','contentType':'image/png','width':19.5,"
                + "'height':21,'angle':-90,'xoffset':2,'yoffset':3}");
        assertEquals("abc.png", pms.getUrl());
        assertEquals(19.5, pms.getWidth(), 0);
        assertEquals(21, pms.getHeight(), 0);
        assertEquals(-90, pms.getAngle(), 0);
        assertEquals(3, pms.getOffsetY(), 0);

        assertNull(MapUtils.createSymbol(null));
        assertNull(symbol("{'type':'esriCLS'}"));
        assertNull(symbol("{'color':[1,2,3,4]}"));
    }

    private static Field[] fields(String... names) throws Exception {
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null)
                continue;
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
        MapUtils.applyFieldNames(uvr, fields("Block", null, "category", "LEVEL", "other"));
        assertEquals("category", uvr.getField1());
        assertEquals("Block", uvr.getField2());
        assertEquals("LEVEL", uvr.getField3());

        // a name matching two slots fills only the first
        uvr.setField1("kind");
        uvr.setField2("KIND");
        MapUtils.applyFieldNames(uvr, fields("Kind"));
        assertEquals("Kind", uvr.getField1());
        assertEquals("KIND", uvr.getField2());

        ClassBreaksRenderer cbr = new ClassBreaksRenderer();
        cbr.setField("capacity");
        MapUtils.applyFieldNames(cbr, fields("name", null, "Capacity"));
        assertEquals("Capacity", cbr.getField());
        MapUtils.applyFieldNames(cbr, null);
        MapUtils.applyFieldNames(null, fields("x"));
        assertEquals("Capacity", cbr.getField());
    }

    @Test
    public void cacheDirectoryIsExternalAndCreated() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = MapUtils.getCacheDirectory(context);
        assertEquals(context.getExternalCacheDir(), dir);
        assertTrue(dir.isDirectory());
    }
}
