/* Stand-in for the map SDK's renderer: picks the symbol a feature is drawn with. */
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public abstract class Renderer<V> {

    public abstract Symbol getSymbol(V feature);
}
