// Stand-in for the RongIM chat SDK's chat input providers (the stand-in's chat page has text input only).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    protected InputProvider(RongContext context) {
    }

    /** A button of the chat input's extension panel. */
    public abstract static class ExtendProvider extends InputProvider {
        protected ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
