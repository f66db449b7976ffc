// Stand-in for com.crashlytics.android.Crashlytics, the crash-reporting Fabric kit. There is no
// reporting service here: it is a kit Fabric.with records, and it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
