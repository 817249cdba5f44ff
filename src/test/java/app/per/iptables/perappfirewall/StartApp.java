/*
 * Starts MainActivity on the example apps, prints each list row and draws the window into a PNG.
 * It runs as a test so it can use the same Robolectric setup as the tests.
 */
package app.per.iptables.perappfirewall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.samsung.item.Parent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on example apps: mvn test -Dtest=StartApp. Prints each listed row and writes a
 * screenshot of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.start();
        ExpandableListView list = activity.findViewById(R.id.application);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Parent row = (Parent) adapter.getGroup(i);
            // Trimmed because the name label carries a trailing space.
            System.out.println(row.getName().trim() + "  " + row.getPkgName() + "  " + row.getUid());
        }
        // Expanding the first group puts a row of rule checkboxes into the screenshot.
        list.expandGroup(0);
        AppHost.settle();

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the window's size. Native graphics mode lets the draw call fill in
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
