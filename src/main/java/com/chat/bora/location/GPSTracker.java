/*
 * Looks up the device's position when constructed: it asks for fine location permission if needed,
 * checks which providers are on, registers for updates briefly, reads the network provider's last
 * known location and falls back to GPS, then unregisters. The result stays in fields that
 * getLatitude, getLongitude and canGetLocation read afterwards, and showSettingsAlert offers a
 * dialog that sends the user to the system location settings.
 */
package com.chat.bora.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.chat.bora.R;

/**
 * This class is utilized to check whether GPS and Wifi/Mobile network is enabled in the user's device, request location updates and then return back location.
 */

public class GPSTracker extends Service implements LocationListener {

    private final Context context;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Starts true and becomes false only when a SecurityException is caught, so it reflects a
     * denial seen during an update, not the permission's current state.
     */
    boolean permissionGranted = true;

    Location location;
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.context = context;
        updateLocation();
        // The permission request is asynchronous, so when permission is still denied the lookup
        // runs without it, the SecurityException path clears permissionGranted, and this toast
        // appears.
        if(permissionGranted == false) {
            Toast.makeText(context, "Location Permission not Granted", Toast.LENGTH_LONG).show();
        }
    }

    public Location updateLocation() {
        // Casting the context to Activity means a caller whose permission is not yet granted must
        // pass an Activity; request code 10 is what that Activity's permission result callback
        // receives.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
        }
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With neither provider enabled, canGetLocation is left as it was and the method
            // returns whatever location an earlier call stored, null on the first call.
            if (gpsEnabled || networkEnabled) {
                this.canGetLocation = true;
                if (networkEnabled) {
                    // Registers for updates every 60000 ms or 10 m, but onLocationChanged discards
                    // them, so the value used comes from getLastKnownLocation, which is null when
                    // the provider has no cached fix.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                // GPS is only queried when the network provider gave no location
                if (gpsEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);

                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
                // Callers read the location once, so the updates are not kept registered.
                locationManager.removeUpdates(this);

            }

        } catch (SecurityException e) {
            // requestLocationUpdates throws this when location permission is missing; location
            // then keeps its previous value.
            permissionGranted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }


    /**
     * Refreshes from the stored Location when there is one; otherwise returns the last coordinate
     * copied, which is 0.0 if no fix was ever found.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Needs a context able to show a dialog; the positive button opens the system location source
     * settings and the negative one only dismisses the dialog.
     */
    public void showSettingsAlert() {
        Resources res = context.getResources();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(res.getString(R.string.gps_dialog_title));
        alertDialog.setMessage(res.getString(R.string.gps_dialog_desc));
        alertDialog.setPositiveButton(res.getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(res.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
