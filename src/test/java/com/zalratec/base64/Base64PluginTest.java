package com.zalratec.base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.pelratro.glybss.CordovaHarness;
import com.pelratro.glybss.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Base64PluginTest {

    /**
     * A field initializer runs for each test instance, so every test gets a freshly started
     * MainActivity.
     */
    private MainActivity activity = CordovaHarness.start(new Intent()).get();

    private Bitmap encode(int width, int height, JSONObject options) throws Exception {
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // A black source makes any drawn text show up as bright pixels.
        source.eraseColor(Color.BLACK);
        File file = new File(activity.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        options.put("filePath", "file://" + file.getAbsolutePath());
        CordovaHarness.Reply reply = CordovaHarness.exec(activity, "Base64Plugin", "encodeFile",
                new JSONArray().put(options));
        assertTrue(reply.returned);
        // NO_WRAP matches a single-line Base64 string.
        byte[] jpeg = Base64.decode(reply.results.get(0).getStrMessage(), Base64.NO_WRAP);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void encodeFileScalesToTheBoundsAndDrawsTheText() throws Exception {
        // 4000x3000 comes back as 2000x1500: halved, with the 4:3 ratio kept.
        Bitmap large = encode(4000, 3000, new JSONObject());
        assertEquals(2000, large.getWidth());
        assertEquals(1500, large.getHeight());

        // 400x300 comes back unscaled.
        Bitmap marked = encode(400, 300, new JSONObject().put("quality", 90).put("text", "WWWW"));
        assertEquals(400, marked.getWidth());
        assertEquals(300, marked.getHeight());
        int brightest = 0;
        // Scans the 100x30 region in the bottom-right corner for the highest red value; text drawn
        // there lifts it above 128 on the black background.
        for (int x = 300; x < 400; x++) {
            for (int y = 270; y < 300; y++) {
                brightest = Math.max(brightest, Color.red(marked.getPixel(x, y)));
            }
        }
        assertTrue("no text near the bottom-right corner", brightest > 128);
        // A pixel far from the text stays dark; the margin below 32 allows for JPEG noise.
        assertTrue(Color.red(marked.getPixel(50, 50)) < 32);
    }

    @Test
    public void encodeFileWithoutAPathOrAnotherActionAnswersFalse() throws Exception {
        // An empty filePath answers false with an error message.
        CordovaHarness.Reply reply = CordovaHarness.exec(activity, "Base64Plugin", "encodeFile",
                new JSONArray().put(new JSONObject().put("filePath", "")));
        assertFalse(reply.returned);
        assertEquals("请求路径不能为空", reply.results.get(0).getStrMessage());
        // No filePath key at all also answers false.
        assertFalse(CordovaHarness.exec(activity, "Base64Plugin", "encodeFile",
                new JSONArray().put(new JSONObject())).returned);
        // An action the plugin does not handle answers false.
        assertFalse(CordovaHarness.exec(activity, "Base64Plugin", "decode", new JSONArray()).returned);
    }
}
