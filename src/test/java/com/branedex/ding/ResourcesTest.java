/*
 * Inflates every layout file found under src/main/res/layout with an AppCompatActivity's inflater
 * under AppTheme, gathering each failure's deepest cause instead of stopping at the first, then
 * checks that the application gives three non-null typefaces. All failures are reported together
 * in one assertion message.
 */
package com.branedex.ding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates with the app's theme, and the three fonts load from the assets. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesAndTheFontsLoad() throws Exception {
        // an activity's inflater, as the screens use (layouts holding a <fragment> need one)
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the inflater is taken, so theme attributes that layouts refer to
        // can resolve.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        // The path is relative, so the module directory must be the working directory; if the
        // folder is missing, listFiles gives null and the loop throws.
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            // For example "item_row.xml" becomes "item_row", the R.layout field name looked up by
            // reflection below.
            String name = file.getName().replace(".xml", "");
            try {
                // A merge root can only be inflated when attached to a parent, so attachToRoot is
                // true exactly when the file text contains "<merge".
                boolean merge = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<merge");
                // A file with no matching R.layout field throws NoSuchFieldException, a checked
                // exception that is not caught here and fails the test at once.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), merge);
            } catch (RuntimeException e) {
                // Inflation errors come wrapped, so the chain is followed down to its last cause,
                // which names the real problem.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // Keeps an empty or wrong folder from passing with no layouts checked.
        assertTrue(files.length > 50);

        DingApplication app = DingApplication.getInstance();
        assertNotNull(app.getIranSansTypeface());
        assertNotNull(app.getIranSansFaNumTypeface());
        assertNotNull(app.getIranSansBoldTypeface());
    }
}
