/*
 * Callback contract for receiving a numeric network type whenever connectivity changes.
 */
package com.bradalor.android.manager.mobileNetwork;

public interface INetWorkEventListener
{
    void onNetworkTypeChanged(int networkType);
}
