// Stand-in for the Fabric SDK, a service that cannot be had here (this is not the real SDK).
// A feature that Fabric.with starts; here it only has a name for the log.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
    public String getIdentifier() {
        return getClass().getName();
    }
}
