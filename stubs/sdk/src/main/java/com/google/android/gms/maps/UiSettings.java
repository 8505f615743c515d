// Stand-in for the Google Maps SDK's UiSettings: nothing is drawn, so the settings only are accepted.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
