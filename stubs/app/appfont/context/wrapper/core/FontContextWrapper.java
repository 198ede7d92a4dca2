// Stand-in for the font wrapper library (appfont.context.wrapper, not served by any registry):
// it hands the context on to ViewPump's wrapper and sets no font of its own.
package appfont.context.wrapper.core;

import android.content.Context;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Wraps an activity's base context for attachBaseContext. ViewPump.get() builds a default
 * ViewPump on first use, so no init call is needed.
 */
public class FontContextWrapper {

    public static Context wrap(Context context) {
        return ViewPumpContextWrapper.wrap(context);
    }
}
