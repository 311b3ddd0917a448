// Stand-in for Google Maps' CameraUpdateFactory (Play services maps needs the Play services app, missing on this host).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(from -> new CameraPosition(latLng, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(from -> new CameraPosition(latLng, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(from -> position);
    }

    /** Centres the bounds and picks the largest zoom (256 px world tile) at which they fit the given size. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        final LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double lngFit = Math.max(1, width - 2 * padding) * 360.0 / 256 / Math.max(ne.longitude - sw.longitude, 1e-9);
        double latFit = Math.max(1, height - 2 * padding) * 360.0 / 256 / Math.max(ne.latitude - sw.latitude, 1e-9);
        final float zoom = (float) Math.max(2, Math.min(21, Math.log(Math.min(lngFit, latFit)) / Math.log(2)));
        return new CameraUpdate(from -> new CameraPosition(center, zoom, from.tilt, from.bearing));
    }
}
