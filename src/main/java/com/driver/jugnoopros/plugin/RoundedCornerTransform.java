package com.driver.jugnoopros.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation giving an image rounded corners, the radius a tenth of its shorter side.
 */
public class RoundedCornerTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        float radius = Math.min(width, height) / 10f;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded_corner";
    }
}
