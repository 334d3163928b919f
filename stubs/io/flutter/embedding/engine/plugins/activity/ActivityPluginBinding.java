// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding):
// gives an ActivityAware plugin the activity it is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public class ActivityPluginBinding {
    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
