// Stand-in for the AMap map SDK (not available here): the map view. No tiles and no gestures: it shows what its AMap
// holds, placed by a linear projection around the camera centre (256 dp tiles, zoom doubling the scale):
// one ImageView per marker (its icon; contentDescription = the marker's title; tag = the Marker; a click calls the
// map's OnMarkerClickListener), a blue dot for the my-location fix (contentDescription "我的位置") and the lines,
// drawn on the background. A click on the background calls the map's OnMapClickListener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View dot;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.init(context);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMap();
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        removeAllViews();
    }

    /** Rebuilds the marker views and the dot from the map. */
    void refresh() {
        removeAllViews();
        dot = null;
        for (final Marker marker : map.getMapScreenMarkers()) {
            ImageView view = new ImageView(getContext());
            if (marker.getIcon() != null) view.setImageBitmap(marker.getIcon().getBitmap());
            view.setContentDescription(marker.getTitle());
            view.setTag(marker);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.clickMarker(marker);
                }
            });
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (map.getMyLocation() != null) {
            int size = Math.round(16 * getResources().getDisplayMetrics().density);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFF1E88E5);
            circle.setStroke(Math.round(size / 8f), 0xFFFFFFFF);
            dot = new View(getContext());
            dot.setBackground(circle);
            dot.setContentDescription("我的位置");
            addView(dot, new LayoutParams(size, size));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (child == dot) {
                // centred on the fix
                float[] p = toScreen(map.getMyLocation());
                child.layout(Math.round(p[0]) - w / 2, Math.round(p[1]) - h / 2,
                        Math.round(p[0]) - w / 2 + w, Math.round(p[1]) - h / 2 + h);
            } else {
                // a marker stands on its point: bottom centre
                float[] p = toScreen(((Marker) child.getTag()).getPosition());
                child.layout(Math.round(p[0]) - w / 2, Math.round(p[1]) - h, Math.round(p[0]) - w / 2 + w, Math.round(p[1]));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline line : map.getPolylines()) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                float[] p = toScreen(line.getPoints().get(i));
                if (i == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, linePaint);
        }
    }

    /** Screen position (x, y in px) of a point: linear around the camera centre, which is the view's centre. */
    private float[] toScreen(LatLng point) {
        LatLng centre = map.getCameraPosition().target;
        double pxPerDegree = 256 * getResources().getDisplayMetrics().density
                * Math.pow(2, map.getCameraPosition().zoom) / 360;
        double x = getWidth() / 2.0 + (point.longitude - centre.longitude) * pxPerDegree;
        double y = getHeight() / 2.0 - (point.latitude - centre.latitude) * pxPerDegree
                / Math.cos(Math.toRadians(centre.latitude));
        return new float[]{(float) x, (float) y};
    }
}
