/*
 * Feeds a pager with one ImageView per entry of a JSON array of banners, each loaded through
 * Picasso from the entry's "imagepath" string over a bundled placeholder slide.
 */
package com.renvavio.schoolapp.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;

/**
 * One page per banner, showing its imagepath. A default slide shows until the image arrives.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private JSONArray banners;

    public ViewPagerAdapter(Context context, JSONArray banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder cycles through DataRes.slideImages by position modulo its length, so
        // with three slides page 4 gets slide 1.
        Picasso.with(context).load(banners.optJSONObject(position).optString("imagepath"))
                .placeholder(DataRes.slideImages[position % DataRes.slideImages.length]).into(imageView);
        // The view added here is also the returned object, which lets isViewFromObject compare by
        // identity and destroyItem remove it with a cast.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
