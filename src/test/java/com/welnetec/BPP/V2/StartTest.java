package com.welnetec.BPP.V2;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsDrillLibrary() {
        startApp();
        ListView list = waitForRows(find(R.id.lvDrills), 2);
        idleUntil("drill counts", () -> texts(list).contains("2 Drills"));
        System.out.println(texts(home.getWindow().getDecorView()));
        assertTrue(texts(list).contains("Hitting Drills"));
    }
}
