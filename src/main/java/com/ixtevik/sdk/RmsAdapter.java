package com.ixtevik.sdk;

/**
 * IxteVik's order store: the TV SDK's store under its own name, so its record 0 is not the TV
 * SDK's record 0.
 */
public class RmsAdapter extends com.tordedex.tv.sdk.utils.RmsAdapter {
    /**
     * Made when the class loads, so every getInstance caller shares this one store.
     */
    private static RmsAdapter rms = new RmsAdapter("IxteVikSdkOrders");

    public RmsAdapter(String dbName) {
        super(dbName);
    }

    public static RmsAdapter getInstance() {
        return rms;
    }
}
