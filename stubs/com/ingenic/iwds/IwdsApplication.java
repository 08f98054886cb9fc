// Stand-in for the watch's Bluetooth link library (IWDS): its start call, which the stand-in needs
// nothing for.
package com.ingenic.iwds;

import android.content.Context;

public class IwdsApplication {

    public void initialize(Context context, int devClass, int devSubClass) {
    }
}
