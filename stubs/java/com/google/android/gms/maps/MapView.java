/*
 * Stand-in for the Google Maps view, which needs Google Play services on a device. It draws a
 * blank map area with its markers, keeps a camera target and zoom, and turns a tap into the
 * LatLng at that spot around the target (Mercator scale at the equator).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(229, 227, 223));
        markerPaint.setColor(Color.rgb(211, 47, 47));
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LatLng marker : map.markers) {
            float x = (float) (getWidth() / 2.0 + (marker.longitude - map.target.longitude) / degreesPerPixel());
            float y = (float) (getHeight() / 2.0 - (marker.latitude - map.target.latitude) / degreesPerPixel());
            canvas.drawCircle(x, y, 16, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            map.clickListener.onMapClick(new LatLng(
                    map.target.latitude - (event.getY() - getHeight() / 2.0) * degreesPerPixel(),
                    map.target.longitude + (event.getX() - getWidth() / 2.0) * degreesPerPixel()));
        }
        return true;
    }
}
