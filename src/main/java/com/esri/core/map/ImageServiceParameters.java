/*
 * Mutable settings for an image export, where each setter stores its value and each getter returns
 * it. The enums' toString gives the text form of format and interpolation, and the rendering and
 * mosaic rules write their own JSON.
 */
package com.esri.core.map;

import java.io.Serializable;

/**
 * How an image service renders an exported image: format, pixel type, no-data value,
 * interpolation, compression, bands, and the rendering and mosaic rules.
 */
public class ImageServiceParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum IMAGE_FORMAT {
        PNG, PNG8, PNG24, PNG32, JPG, JPGPNG, BMP, GIF, TIFF;

        @Override
        public String toString() {
            // Lower-cases the constant name, so PNG32 gives png32 and JPGPNG gives jpgpng.
            return name().toLowerCase();
        }
    }

    public enum PIXEL_TYPE {
        /**
         * Keeps the default toString, so the text is the constant name itself, such as F32.
         */
        C128, C64, F32, F64, S16, S32, S8, U1, U16, U2, U32, U4, U8, UNKNOWN
    }

    public enum INTERPOLATION {
        BilinearInterpolation, CubicConvolution, Majority, NearestNeighbor;

        @Override
        public String toString() {
            // Prefixes the constant name, so NearestNeighbor gives RSP_NearestNeighbor.
            return "RSP_" + name();
        }
    }

    private IMAGE_FORMAT format;
    private PIXEL_TYPE pixelType;
    /**
     * noData starts at -1 and compressionQuality at 0. The format, pixel type, interpolation,
     * bands and rules stay null until set.
     */
    private int noData = -1;
    private INTERPOLATION interpolation;
    private int compressionQuality;
    private int[] bandIds;
    private RenderingRule renderingRule;
    private MosaicRule mosaicRule;

    public IMAGE_FORMAT getFormat() {
        return format;
    }

    public void setFormat(IMAGE_FORMAT format) {
        this.format = format;
    }

    public PIXEL_TYPE getPixelType() {
        return pixelType;
    }

    public void setPixelType(PIXEL_TYPE pixelType) {
        this.pixelType = pixelType;
    }

    public int getNoData() {
        return noData;
    }

    public void setNoData(int noData) {
        this.noData = noData;
    }

    public INTERPOLATION getInterpolation() {
        return interpolation;
    }

    public void setInterpolation(INTERPOLATION interpolation) {
        this.interpolation = interpolation;
    }

    public int getCompressionQuality() {
        return compressionQuality;
    }

    public void setCompressionQuality(int compressionQuality) {
        this.compressionQuality = compressionQuality;
    }

    public int[] getBandIds() {
        return bandIds;
    }

    public void setBandIds(int[] bandIds) {
        // The array reference is stored as given, so later changes the caller makes to it show
        // through getBandIds.
        this.bandIds = bandIds;
    }

    public RenderingRule getRenderingRule() {
        return renderingRule;
    }

    public void setRenderingRule(RenderingRule renderingRule) {
        this.renderingRule = renderingRule;
    }

    public MosaicRule getMosaicRule() {
        return mosaicRule;
    }

    public void setMosaicRule(MosaicRule mosaicRule) {
        this.mosaicRule = mosaicRule;
    }
}
