// Stand-in for Google Maps' Marker (Play services maps needs the Play services app, missing on this host); its map (the Owner) shows its info window.
package com.google.android.gms.maps.model;

public final class Marker {
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;

    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The Maps SDK marker redraws with a new icon, rotation or anchor; this stub ignores all three
     * calls.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setRotation(float rotation) {
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
