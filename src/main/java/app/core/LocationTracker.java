package app.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public final class LocationTracker extends Service implements LocationListener
{
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;
    public boolean canGetLocation = false;
    public Location lastLocation;
    public double latitude;
    public double longitude;
    public LocationManager locationManager;

    public LocationTracker(Context context)
    {
        try {
            /** Get location service from the subsystem */
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            /** Checks if GPS is enabled in the device */
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            /** Checks if the network provider is enabled */
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled)
            {
                this.canGetLocation = true;

                if (networkEnabled)
                {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, this);
                    Log.d("Network", "Network");

                    if (locationManager != null)
                    {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null)
                        {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                // If GPS enable and location is null
                if (gpsEnabled && lastLocation == null)
                {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
                    Log.d("GPS Enabled", "GPS Enabled");

                    if (locationManager != null)
                    {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (lastLocation != null)
                        {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location Location) {

    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
