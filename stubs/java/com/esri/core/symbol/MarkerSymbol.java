/* Stand-in for the map SDK's marker symbol base: size, rotation and offset of a point marker. */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public abstract class MarkerSymbol extends Symbol {

    float angle, width, height, xoffset, yoffset;

    MarkerSymbol() {
    }

    MarkerSymbol(JsonNode json) {
        angle = (float) number(json, "angle", 0);
        xoffset = (float) number(json, "xoffset", 0);
        yoffset = (float) number(json, "yoffset", 0);
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getOffsetX() {
        return xoffset;
    }

    public float getOffsetY() {
        return yoffset;
    }
}
