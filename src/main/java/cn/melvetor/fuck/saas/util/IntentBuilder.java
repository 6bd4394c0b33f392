/*
 * Fluent wrapper around one Intent bound to an activity. from starts with an empty Intent, and
 * fromIntent wraps the Intent the activity was started with. The chained setters change that
 * Intent in place, and startActivity or startActivityForResult launches it from the same activity.
 */
package cn.melvetor.fuck.saas.util;

import android.app.Activity;
import android.content.Intent;

public class IntentBuilder {

    private Intent intent = new Intent();
    private Activity activity;

    private IntentBuilder(Activity activity) {
        this.activity = activity;
    }

    public static IntentBuilder from(Activity activity) {
        return new IntentBuilder(activity);
    }

    public static IntentBuilder fromIntent(Activity activity) {
        IntentBuilder intentBuilder = new IntentBuilder(activity);
        // Lets getStringExtra and getIntExtra read the extras the activity was started with.
        intentBuilder.intent = activity.getIntent();
        return intentBuilder;
    }

    /**
     * Returns the held Intent itself, so later setter calls on this builder still change it.
     */
    public Intent build() {
        return intent;
    }

    public IntentBuilder addCategory(String string) {
        intent.addCategory(string);
        return this;
    }

    public IntentBuilder putIntExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putStringExtra(String key, String string) {
        intent.putExtra(key, string);
        return this;
    }

    public void startActivityForResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public IntentBuilder setAction(String string) {
        intent.setAction(string);
        return this;
    }

    public void startActivity() {
        activity.startActivity(intent);
    }

    public String getStringExtra(String key) {
        return intent.getStringExtra(key);
    }

    public int getIntExtra(String key) {
        // -1 comes back when the key is absent, so a missing key can't be told apart from a stored
        // -1.
        return intent.getIntExtra(key, -1);
    }
}
