package com.welnetec.BPP.V2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command's launcher (left out of the normal test run): the host creates Blueprint and
 * HomeActivity; this prints what the first screen shows and saves it as target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws IOException {
        startApp();
        ListView drillTypes = waitForRows(find(R.id.lvDrills), 1);
        idleUntil("drill counts", () -> texts(drillTypes).stream().anyMatch(text -> text.endsWith(" Drills")));
        View screen = home.getWindow().getDecorView();
        layout(screen);
        System.out.println("First screen: " + String.join(" | ", texts(screen)));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }
}
