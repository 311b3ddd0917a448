// Stand-in for Google Maps' UiSettings (Play services maps needs the Play services app, missing on this host): takes the flags the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
