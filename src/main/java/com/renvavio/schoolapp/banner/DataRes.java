package com.renvavio.schoolapp.banner;

import com.renvavio.schoolapp.R;

/**
 * The three default banner slides. ViewPagerAdapter shows them while a banner image loads.
 */
public class DataRes {
    public static int[] slideImages = {
            R.drawable.ab_background_textured_schoolstyle,
            R.drawable.ab_background_textured_schoolstyle,
            R.drawable.ab_background_textured_schoolstyle
    };
}
