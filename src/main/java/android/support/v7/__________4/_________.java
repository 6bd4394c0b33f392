/*
 * Turns a view's text into upper case for display, using the locale read once from the given
 * context's configuration when the object is built; later locale changes are not picked up, and
 * focus changes do nothing.
 */
package android.support.v7.__________4;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Transforms source text into an ALL CAPS string, using the locale of the
 * context it was created with.
 */
public class _________ implements TransformationMethod {

    private Locale __________39;
    
    public _________(Context context) {
        __________39 = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source != null) {
            return source.toString().toUpperCase(__________39);
        }
        // A null source stays null rather than becoming an empty string.
        return null;
    }
    
    @Override
    public void onFocusChanged(View view, CharSequence sourceText,
            boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
