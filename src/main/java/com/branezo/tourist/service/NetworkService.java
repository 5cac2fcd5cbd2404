/*
 * Background service that listens for connectivity changes while it runs and shows a toast when
 * the device loses its connection.
 */
package com.branezo.tourist.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.dialog.ShowToast;

/**
 * 监听网络状态，断网时提示
 */
public class NetworkService extends Service {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = checkConnected(context);
            LogUtil.e("网络状态--->" + connected);
            // Registering for this sticky broadcast delivers the current state at once; that first
            // delivery is skipped, so starting offline shows no toast.
            if (!connected && !isInitialStickyBroadcast()) {
                ShowToast.showText(context, "网络连接不可用，请检查网络设置");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean checkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity manager or no active network counts as disconnected.
        return info != null && info.isConnected();
    }
}
