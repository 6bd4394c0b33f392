/*
 * Runs under Robolectric with the tr qualifier, so the app context's locale is Turkish. It checks
 * that _________ upper-cases with that context's locale, giving dotted capital İ for i rather than
 * the root-locale I, and that null input returns null.
 */
package android.support.v7.__________4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AllCapsTransformationTest {

    @Test
    @Config(qualifiers = "tr")
    public void upperCasesInTheContextLocaleAndKeepsNull() {
        Context context = RuntimeEnvironment.getApplication();
        _________ transformation = new _________(context);
        assertEquals(new Locale("tr"), context.getResources().getConfiguration().locale);
        assertEquals("İSTANBUL", transformation.getTransformation("istanbul", null).toString());
        assertNull(transformation.getTransformation(null, null));
    }
}
