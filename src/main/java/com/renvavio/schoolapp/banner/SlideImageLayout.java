package com.renvavio.schoolapp.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvavio.schoolapp.R;

/**
 * Makes the banner's page dots. The first dot starts selected, the others not.
 */
public class SlideImageLayout {

    private Context context;
    private ImageView[] imageViews;

    public SlideImageLayout(Context context) {
        this.context = context;
    }

    public void setCircleImageLayout(int size) {
        imageViews = new ImageView[size];
    }

    public ImageView getCircleImageLayout(int index) {
        ImageView imageView = new ImageView(context);
        if (index == 0) {
            imageView.setBackgroundResource(R.drawable.dot_selected1);
        } else {
            imageView.setBackgroundResource(R.drawable.dot_none1);
        }
        imageViews[index] = imageView;
        return imageView;
    }

    /**
     * Wraps the dot in a holder of width x height dp, with a little space on each side.
     */
    public View getLinearLayout(View view, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        linearLayout.addView(view, new LinearLayout.LayoutParams((int) (width * density), (int) (height * density)));
        return linearLayout;
    }
}
