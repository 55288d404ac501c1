/*
 * Application object that stores a static reference to itself in onCreate and registers a
 * ConnectivityReceiver for network connectivity broadcasts. setConnectivityListener hands a
 * listener to that receiver through a static field, so one listener is held at a time.
 */
package com.bravator.mathcash;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bravator.mathcash.receivers.ConnectivityReceiver;

public class MathCashApplication extends Application {

    private static MathCashApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized MathCashApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Static field, so it reaches the registered receiver, and a later call replaces the
        // earlier listener.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
