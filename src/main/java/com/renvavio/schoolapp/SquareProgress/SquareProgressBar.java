/*
 * Places an image that fills the view and draws a square border over it, whose length follows the
 * progress. setWidth turns the border on, and setProgress sets how much of it is drawn; both
 * redraw the view. The lines are drawn in dispatchDraw, after the children, so they lie on top of
 * the image.
 */
package com.renvavio.schoolapp.SquareProgress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvavio.schoolapp.Utils.GetScreen;

/**
 * 图片外围带方形进度边框的控件. 进度从左上角开始顺时针绕一圈.
 */
public class SquareProgressBar extends RelativeLayout {
    private ImageView imageView;
    private Paint paint;
    private double progress;
    private int strokeWidth;    //边框宽度(px)

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF33B5E5);
        setWillNotDraw(false);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * 边框宽度(dp)，图片向内缩进同样宽度
     */
    public void setWidth(int width) {
        // The width is given in dp and kept in px. The image is padded by the same amount, so the
        // border does not cover it.
        strokeWidth = GetScreen.dip2px(getContext(), width);
        paint.setStrokeWidth(strokeWidth);
        imageView.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        invalidate();
    }

    /**
     * 进度，0到100
     */
    public void setProgress(double percent) {
        progress = percent;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn until a border width is set and progress is above zero.
        if (strokeWidth == 0 || progress <= 0) {
            return;
        }
        // A stroke is centred on its line, so moving each line in by half the width keeps the
        // whole stroke inside the view. w and h are the side lengths of that inset path.
        float s = strokeWidth / 2f;
        float w = getWidth() - strokeWidth;
        float h = getHeight() - strokeWidth;
        // The drawn length is the perimeter times the progress fraction, capped at 100. For
        // example, a 200x100 view with a 10 px stroke gives w=190 and h=90, a perimeter of 560,
        // and 50 gives 280.
        float left = (float) (2 * (w + h) * Math.min(progress, 100) / 100);
        // 上边、右边、下边、左边依次画
        float d = Math.min(left, w);
        // The top is drawn first. In that example it takes 190, the right side takes the last 90,
        // and the bottom and left are skipped because nothing is left.
        canvas.drawLine(s, s, s + d, s, paint);
        left -= d;
        d = Math.min(left, h);
        if (d > 0) canvas.drawLine(s + w, s, s + w, s + d, paint);
        left -= d;
        d = Math.min(left, w);
        if (d > 0) canvas.drawLine(s + w, s + h, s + w - d, s + h, paint);
        left -= d;
        d = Math.min(left, h);
        if (d > 0) canvas.drawLine(s, s + h, s, s + h - d, paint);
    }
}
