/*
 * Stand-in for androidx AppCompatActivity, which no package registry here serves: the app uses
 * nothing beyond what the framework's Activity has.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
