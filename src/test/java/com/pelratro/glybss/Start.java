package com.pelratro.glybss;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches MainActivity under Robolectric as the portal app does,
 * with the user extras given as -D properties, and prints what the page gets from Wormhole
 * "traversing". Not one of the tests (surefire runs it only when named with -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final String[] EXTRAS = {"userid", "username", "org_id", "orgname", "quxcun_id",
            "quxcun_name", "qu_id", "qu_name", "duty_area_id", "duty_area_name", "user_role"};

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : EXTRAS) {
            if (System.getProperty(name) != null) {
                intent.putExtra(name, System.getProperty(name));
            }
        }
        MainActivity activity = CordovaHarness.start(intent).get();
        CordovaHarness.Reply reply = CordovaHarness.exec(activity, "Wormhole", "traversing", new JSONArray());
        System.out.println("Wormhole traversing: " + reply.results.get(0).getMessage());
    }
}
