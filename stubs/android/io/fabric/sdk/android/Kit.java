// Stand-in for io.fabric.sdk.android.Kit: a Fabric component (Crashlytics) handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
