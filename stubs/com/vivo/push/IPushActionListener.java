// Stand-in for vivo push's action listener: told the state of a PushClient action (0 = done).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
