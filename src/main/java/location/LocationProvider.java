package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import core.AppContext;
import logging.ConsoleLog;

/**
 * Runs the backend's GET_LOCATION command: keeps the newest last known location of the enabled
 * location providers. Without the location permission nothing is read.
 */
public class LocationProvider {

    public volatile Location location;

    public void requestLocation() {
        LocationManager manager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException e) {
                ConsoleLog.error("No location permission: " + e.getMessage());
            }
        }
    }

}
