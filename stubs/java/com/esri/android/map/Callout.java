/*
 * Stand-in for the map SDK's callout: a bubble on the map view holding a content view, anchored
 * (bottom centre, less the offset) at a map point, within a maximum size.
 */
package com.esri.android.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

public class Callout {

    private final MapView map;
    private final FrameLayout frame;
    private int maxWidth, maxHeight;
    private int offsetX, offsetY;
    private Point coordinates;
    private boolean showing;

    Callout(MapView map) {
        this.map = map;
        frame = new Bubble(map.getContext());
        frame.setVisibility(View.GONE);
        map.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The bubble's style resource: the stand-in draws no frame of its own. */
    public void setStyle(int resourceId) {
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        frame.requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        frame.requestLayout();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        place();
    }

    public void setCoordinates(Point coordinates) {
        this.coordinates = coordinates;
        place();
    }

    public void setContent(View content) {
        if (content.getParent() == frame)
            return;
        if (content.getParent() instanceof ViewGroup)
            ((ViewGroup) content.getParent()).removeView(content);
        frame.removeAllViews();
        frame.addView(content);
    }

    public void show() {
        showing = true;
        frame.setVisibility(View.VISIBLE);
        place();
    }

    public void hide() {
        showing = false;
        frame.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    void place() {
        Point p = coordinates == null ? null : map.toScreenPoint(coordinates);
        if (p == null)
            return;
        frame.setTranslationX((float) (p.getX() + offsetX - frame.getMeasuredWidth() / 2.0));
        frame.setTranslationY((float) (p.getY() - offsetY - frame.getMeasuredHeight()));
    }

    /** Measures its content within the maximum size and re-anchors after layout. */
    private final class Bubble extends FrameLayout {
        Bubble(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            super.onMeasure(limit(widthSpec, maxWidth), limit(heightSpec, maxHeight));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            place();
        }

        private int limit(int spec, int max) {
            if (max <= 0)
                return spec;
            int size = MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? max : Math.min(max, MeasureSpec.getSize(spec));
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
    }
}
