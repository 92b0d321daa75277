// Stand-in for the Cactus keep-alive library (com.gyf.cactus), which no registry here serves:
// its one-pixel activity, which com.gyf.cactus.a only tells apart from the app's own.
package com.gyf.cactus.pix;

import android.app.Activity;

public class OnePixActivity extends Activity {
}
