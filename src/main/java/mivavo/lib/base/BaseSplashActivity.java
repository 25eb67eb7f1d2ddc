package mivavo.lib.base;

import android.app.Activity;

/**
 * Base of the start screen; the splash screen calls nothing of it.
 */
public class BaseSplashActivity extends Activity {
}
