// Stand-in for Broadcom's BluetoothProxyManager (com.broadcom.bt.service.framework): hands out the
// one FM receiver of this phone.
package com.broadcom.bt.service.framework;

import com.broadcom.bt.service.fm.FmReceiver;

public class BluetoothProxyManager {
    private static final FmReceiver FM_RECEIVER = new FmReceiver();

    public static Object getSystemProxy(String name) {
        return "bluetooth_fm_receiver_service".equals(name) ? FM_RECEIVER : null;
    }
}
