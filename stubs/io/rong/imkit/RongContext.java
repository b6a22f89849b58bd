// Stand-in for the RongIM chat SDK's context object, which the chat input extensions are built with.
package io.rong.imkit;

public class RongContext {
    private static final RongContext instance = new RongContext();

    /**
     * Never null here, even before RongIM.init.
     */
    public static RongContext getInstance() {
        return instance;
    }
}
