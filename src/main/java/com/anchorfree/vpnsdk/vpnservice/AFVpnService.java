package com.anchorfree.vpnsdk.vpnservice;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import quaravo.control.VpnControlImpl;

/**
 * The VPN service that Android binds; it hands out the VpnControl binder.
 */
public class AFVpnService extends VpnService {
    /**
     * The one background thread on which connect's work runs.
     */
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * One control per service. Every bind gets this same binder, so all clients share its state.
     */
    private final VpnControlImpl control = new VpnControlImpl(this);

    @Override
    public IBinder onBind(Intent intent) {
        return control;
    }
}
