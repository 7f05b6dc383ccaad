// Stand-in for com.platinmods.PMLauncher, outside code that no registry serves. Only the called member; it does nothing.
package com.platinmods;

import android.content.Context;

public class PMLauncher {
    public static void init(Context context) {
    }
}
