/* Stand-in for the map SDK's renderer base type: what a layer's features are drawn by. */
package com.esri.core.renderer;

public abstract class Renderer<V> {
}
