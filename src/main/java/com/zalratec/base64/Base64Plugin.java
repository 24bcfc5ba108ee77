/*
 * A Cordova plugin that turns an image file path into a Base64 JPEG string for the web layer.
 * execute reads the "encodeFile" options, fills in defaults and hands them to encodeFile.
 * encodeFile decodes the image downsampled toward the requested bounds and shrinks it further with
 * Tiny. It can stamp text in the bottom-right corner through createWatermark, then JPEG-encodes
 * the result at the requested quality. All of this runs synchronously on the thread that calls
 * execute.
 */
package com.zalratec.base64;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.BitmapResult;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Base64Plugin extends CordovaPlugin {

    private CallbackContext callbackContext;

    private Context appContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        appContext = this.cordova.getActivity().getApplicationContext();
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if ("encodeFile".equals(action)) {
            JSONObject options = args.getJSONObject(0);
            // A missing or empty filePath goes to the error callback with a message, and returns
            // false.
            String filePath = options.has("filePath")?options.getString("filePath"):"";
            if("".equals(filePath)){
                callbackContext.error("请求路径不能为空");
                result = false;
            }else{
                int height = options.has("height")?options.getInt("height"):1920;
                int width = options.has("width")?options.getInt("width"):1920;
                int displayQuality = options.has("quality")?options.getInt("quality"):30;
                String text= options.has("text")?options.getString("text"):"";
                String b64 = encodeFile(filePath,height,width,displayQuality,text);
                callbackContext.success(b64);
                result = true;
            }
        }
        return result;
    }


    private String encodeFile(String path,int height,int width,int displayQuality,String text) {
        Uri uri = Uri.parse(path);
        String cameraPicPath = uri.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(cameraPicPath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        float temp=0.0f;
        float temp1 = 0.0f;
        // Both ratios stay 0 when the image already fits within the bounds.
        if (imageWidth>width || imageHeight>height){

            temp= (float)imageWidth/width;
            temp1= (float)imageHeight/height;
        }
        options.inJustDecodeBounds = false;
        // 计算缩放比
        int be = (int) Math.max(temp,temp1);
        options.inSampleSize = be;

        Bitmap bitmap3 = BitmapFactory.decodeFile(cameraPicPath, options);
        //此处借用第三方图片压缩工具Tiny，进行图片体积优化
        Tiny.BitmapCompressOptions BitmapOptions = new Tiny.BitmapCompressOptions();
        BitmapOptions.config = Bitmap.Config.RGB_565;
        BitmapResult res = Tiny.getInstance().source(bitmap3).asBitmap().withOptions(BitmapOptions).compressSync();
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(res.bitmap);
        String imageBase64 = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bit = null;
        if ("".equals(text)){
            bit = weak.get();
        }else {
            bit = createWatermark(weak.get(),text);
        }
        // displayQuality is the JPEG quality from 0 to 100, and NO_WRAP below keeps the Base64 on
        // one line.
        bit.compress(Bitmap.CompressFormat.JPEG, displayQuality, stream);
        byte[] b = stream.toByteArray();
        imageBase64 = Base64.encodeToString(b,Base64.NO_WRAP);
        return imageBase64;
    }

    /**
     * 图片加文字水印
     */
    public static Bitmap createWatermark(Bitmap src, String content) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(src, 0, 0, null);

        if (!TextUtils.isEmpty(content)) {
            Paint p = new Paint();
            Rect rect = new Rect();
            p.setTextSize(20);
            p.setShadowLayer(0.5f, 0f,1f, Color.BLACK);
            p.setAntiAlias(true);
            p.getTextBounds(content, 0, content.length(), rect);
            p.setColor(Color.WHITE);
            // The text is drawn in 20px white with a black shadow. For a 1000x800 image with
            // 100x20 text bounds, the text starts at x 890 with its baseline at y 786, near the
            // bottom-right corner.
            float textX = w- rect.width()-10;
            float textY = h -( rect.height() - 6);
            canvas.drawText(content, textX, textY, p);
        }

        canvas.save(Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG
        );

        canvas.restore();
        return bmp;
    }

}
