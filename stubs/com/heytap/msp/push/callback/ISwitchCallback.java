// Stand-in for the Heytap (OPPO) push SDK's notification-switch callback: the result code of a switch change.
package com.heytap.msp.push.callback;

public interface ISwitchCallback {

    void onSwitch(int code);
}
