/*
 * Stand-in for the Tiny image compression library (com.zxy.tiny), which no registry here serves.
 * It has only the members Base64Plugin calls: the source bitmap is redrawn in the options' config.
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zxy.tiny.common.BitmapResult;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public BitmapRequest source(Bitmap bitmap) {
        return new BitmapRequest(bitmap);
    }

    public static class BitmapCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    }

    public static class BitmapRequest {
        private final Bitmap source;
        private BitmapCompressOptions options = new BitmapCompressOptions();

        BitmapRequest(Bitmap source) {
            this.source = source;
        }

        public BitmapRequest asBitmap() {
            return this;
        }

        public BitmapRequest withOptions(BitmapCompressOptions options) {
            this.options = options;
            return this;
        }

        public BitmapResult compressSync() {
            BitmapResult result = new BitmapResult();
            result.bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), options.config);
            new Canvas(result.bitmap).drawBitmap(source, 0, 0, null);
            return result;
        }
    }
}
