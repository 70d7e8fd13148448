/*
 * Tracks the device's connection kind and tells listeners when it changes. getInstance lazily
 * creates one shared manager. init stores the Context and takes a first snapshot of the coarse
 * kind (none, WiFi or mobile) without notifying anyone. register, which needs the Context from
 * init, subscribes a receiver to connectivity broadcasts. On each broadcast the receiver updates
 * the coarse kind, maps mobile subtypes to 2G/3G/4G codes and passes an int code to each listener
 * that is still reachable. Listeners are held weakly, so collected ones are dropped.
 */
package com.bradalor.android.manager.mobileNetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 网络状态管理器
 * 非线程安全
 * 建议放在主线程使用
 */
public class NetWorkManage {
    /**
     * These are the codes passed to onNetworkTypeChanged. They are plain ints, separate from
     * NetWorkType, which only holds the coarse kind.
     */
    public static int NETWORK_NO = 1;
    public static int NETWORK_2G = 2;
    public static int NETWORK_3G = 3;
    public static int NETWORK_4G = 4;
    public static int NETWORK_WIFI = 5;
    private static NetWorkManage instance;
    private Context mContext;
    private NetworkReceiver network;
    /**
     * Holds the last mobile generation code. It is set only for mobile connections and keeps its
     * old value when a new subtype matches none of the known ones.
     */
    private int currentNetWorkType = NetWorkManage.NETWORK_NO;
    private NetWorkType mNetWorkType = NetWorkType.NONE;
    /**
     * WeakReference does not override equals, so the set cannot detect duplicates by itself;
     * addListener checks by identity instead.
     */
    private HashSet<WeakReference<INetWorkEventListener>> listeners = new HashSet<WeakReference<INetWorkEventListener>>();

    private NetWorkManage() {
    }

    public static NetWorkManage getInstance() {
        if (instance == null) {
            instance = new NetWorkManage();

        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        firstInitCurrentNetwork();
    }

    public boolean isNetworkValid() {
        return !mNetWorkType.isNone();
    }

    public NetWorkType getNetWorkType() {
        return mNetWorkType;
    }

    public void register() {
        // The null check means repeated calls register at most one receiver. init must run first,
        // since mContext is used here.
        if (network == null) {
            network = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(network, intentFilter);
        }
    }

    public void unregister() {
        // unregisterReceiver throws when the receiver is not registered with this Context, and
        // that exception is caught here. The finally block clears the field either way, so a later
        // register builds and registers a new receiver.
        try {
            if (this.network != null) {
                mContext.unregisterReceiver(this.network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.network = null;
        }
    }
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // No active network means offline: the kind becomes NONE and listeners get
                // NETWORK_NO.
                if (networkInfo == null) {
                    mNetWorkType = NetWorkType.NONE;
                    dispatchNetEvent(NETWORK_NO);
                } else {
                    int nType = networkInfo.getType();
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        mNetWorkType = NetWorkType.Mobile;
                        final int subType = networkInfo.getSubtype();
                        // For example, HSDPA and HSPAP give 3, EDGE and 1xRTT give 2, and LTE
                        // gives 4.
                        if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                                || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                                || subType == TelephonyManager.NETWORK_TYPE_HSPA) {
                            currentNetWorkType = NETWORK_3G;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                                || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                            currentNetWorkType = NETWORK_2G;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                                || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                                || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                            currentNetWorkType = NETWORK_2G;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                                || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                                || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                            currentNetWorkType = NETWORK_3G;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_HSPAP
                                || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                                || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                            currentNetWorkType = NETWORK_3G;
                        } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                            currentNetWorkType = NETWORK_4G;
                        }
                        final String extraInfo = networkInfo.getExtraInfo();
                        if (extraInfo != null) {
                            // An extra info string of "3gnet" or "3gwap" forces the 3G code,
                            // whatever the subtype gave.
                            if (extraInfo.equalsIgnoreCase("3gnet")
                                    || extraInfo.equalsIgnoreCase("3gwap")) {
                                currentNetWorkType = NETWORK_3G;
                            }
                        }
                        // Unlike the NONE and WiFi branches, the mobile branch dispatches the
                        // stored field. An unrecognised subtype therefore repeats the code from
                        // the previous mobile event, or NETWORK_NO if there was none.
                        dispatchNetEvent(currentNetWorkType);
                    } else if (nType == ConnectivityManager.TYPE_WIFI) {
                        mNetWorkType = NetWorkType.WiFi;
                        dispatchNetEvent(NETWORK_WIFI);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the connection state is reported as offline.
                mNetWorkType = NetWorkType.NONE;
                dispatchNetEvent(NETWORK_NO);
            }
        }
    }

    /**
     * Sets only the coarse kind: currentNetWorkType is left as it is and no listener is told, so
     * listeners hear nothing until the first broadcast. Here a type other than mobile or WiFi
     * counts as NONE, whereas the receiver leaves it unchanged.
     */
    private void firstInitCurrentNetwork() {
        if (mContext == null) {
            mNetWorkType = NetWorkType.NONE;
        } else {
            try {
                ConnectivityManager connManager = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    mNetWorkType = NetWorkType.NONE;
                } else {
                    int nType = networkInfo.getType();
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        mNetWorkType = NetWorkType.Mobile;
                    } else if (nType == ConnectivityManager.TYPE_WIFI) {
                        mNetWorkType = NetWorkType.WiFi;
                    } else {
                        mNetWorkType = NetWorkType.NONE;
                    }
                }
            } catch (Exception e) {
                mNetWorkType = NetWorkType.NONE;
            }
        }
    }

    public void addListener(INetWorkEventListener listener) {
        // Compares by identity, so adding the same listener twice keeps a single entry.
        Iterator<WeakReference<INetWorkEventListener>> iter = listeners.iterator();
        while (iter.hasNext()) {
            WeakReference<INetWorkEventListener> ref = iter.next();
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<INetWorkEventListener>(listener));
    }

    public void removeListener(INetWorkEventListener listener) {
        // Removes the first entry whose referent is this listener. Cleared references stay in the
        // set until the next dispatch prunes them.
        Iterator<WeakReference<INetWorkEventListener>> iter = listeners.iterator();
        while (iter.hasNext()) {
            WeakReference<INetWorkEventListener> ref = iter.next();
            if (ref.get() == listener) {
                iter.remove();
                break;
            }
        }
    }

    private void dispatchNetEvent(int netType) {
        // Cleared references are pruned first. The loop then runs over a copy, so a listener may
        // add or remove listeners inside its callback without breaking the iteration.
        removeUnavailableListener();
        HashSet<WeakReference<INetWorkEventListener>> listeners = new HashSet<WeakReference<INetWorkEventListener>>(this.listeners);
        Iterator<WeakReference<INetWorkEventListener>> iter = listeners.iterator();
        while (iter.hasNext()) {
            WeakReference<INetWorkEventListener> r = iter.next();
            // A referent can still be collected between pruning and this point, hence the null
            // check.
            INetWorkEventListener listener = r.get();
            if (listener != null) {
                listener.onNetworkTypeChanged(netType);
            }
        }
    }

    private void removeUnavailableListener() {
        Iterator<WeakReference<INetWorkEventListener>> iter = listeners.iterator();
        while (iter.hasNext()) {
            WeakReference<INetWorkEventListener> ref = iter.next();
            INetWorkEventListener listener = ref.get();
            if (listener == null) {
                iter.remove();
            }
        }
    }

    /**
     * Coarse connection kind; isNetworkValid is true for both WiFi and Mobile.
     */
    public enum NetWorkType {
        NONE, WiFi, Mobile;

        public boolean isWiFi() {
            return this == WiFi;
        }

        public boolean isMobile() {
            return this == Mobile;
        }

        public boolean isNone() {
            return this == NONE;
        }
    }
}
