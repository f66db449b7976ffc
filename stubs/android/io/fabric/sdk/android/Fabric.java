// Stand-in for io.fabric.sdk.android.Fabric. There is no Fabric service here: with() records the
// kits it is given, once per process as Fabric starts once, and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
