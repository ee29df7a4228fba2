// Stand-in for the Lokalise Android SDK's context wrapper (not served by any registry): a plain
// stand-in whose wrapped context reads the strings bundled with the app.
package co.lokalise.android.sdk.core;

import android.content.Context;
import android.content.ContextWrapper;

public class LokaliseContextWrapper extends ContextWrapper {

    public LokaliseContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        // Unlike the SDK's wrapper, this one swaps no resources, so strings come from the base
        // context.
        return new LokaliseContextWrapper(base);
    }
}
