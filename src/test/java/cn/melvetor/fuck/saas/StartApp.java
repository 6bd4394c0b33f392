/*
 * Sets up the launcher LoginActivity under Robolectric and prints its title. It then walks the
 * content view tree depth first, printing each visible text view's class, text and any hint in
 * brackets.
 */
package cn.melvetor.fuck.saas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here (README): Robolectric, as the host, creates and resumes the launcher
 * LoginActivity; this prints what its screen shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("== " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view ends its whole branch, so the children of a gone group are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons, switches and edit boxes extend TextView, so they are printed too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() == null ? "" : " (" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
