/*
 * An Android activity that closes itself as soon as it is created.
 */
package app.secure;

import android.app.Activity;
import android.os.Bundle;

public class ClosingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
