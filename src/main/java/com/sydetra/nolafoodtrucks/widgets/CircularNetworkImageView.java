/*
 * Paints the image itself in onDraw: the loaded bitmap goes through a shader clipped to a circle,
 * then a ring is stroked over its edge. Anything other than a loaded BitmapDrawable gets only the
 * ring. setBorderColor redraws with the new colour.
 */
package com.sydetra.nolafoodtrucks.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that shows its image in a circle inside a ring of the border colour.
 */
public class CircularNetworkImageView extends NetworkImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageScale = new Matrix();
    /**
     * The bitmap the current shader was built from, so a new shader is made only when the image
     * changes.
     */
    private Bitmap shaderBitmap;

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels: at a density of 2 this is 8 px.
        borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.BLACK);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side: a 100 x 80 view gives 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float border = borderPaint.getStrokeWidth();
        Drawable drawable = getDrawable();
        // When the radius is no larger than the border width there is no room for the image, so
        // only the ring is drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null && radius > border) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != shaderBitmap) {
                shaderBitmap = bitmap;
                imagePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            // Stretches the bitmap to the view on each axis, so its aspect ratio is not kept; this
            // is set on every draw because the view size may have changed.
            imageScale.setScale((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            imagePaint.getShader().setLocalMatrix(imageScale);
            // Inset by the full border, so the image stops where the ring begins: radius 40 and
            // border 8 give an image radius of 32.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border, imagePaint);
        }
        // A stroke is centred on its path, so radius minus half the border places the ring from 32
        // to 40 in the example, flush with the view's edge.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border / 2, borderPaint);
    }
}
