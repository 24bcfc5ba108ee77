/*
 * Stand-in for Tiny's compression result (see com.zxy.tiny.Tiny).
 */
package com.zxy.tiny.common;

import android.graphics.Bitmap;

public class BitmapResult {
    public Bitmap bitmap;
}
