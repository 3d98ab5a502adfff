/*
 * Base activity that switches a screen among a loading indicator, a content container and an empty
 * view, and reports resume and pause to the Umeng analytics agent. A subclass calls setUp once the
 * layout holding the views with ids progress, container and empty is in place. Until then the
 * three fields are null, and showList, hideList, showEmpty and setListShown would throw
 * NullPointerException.
 */
package com.renvavio.schoolapp.Base;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.umeng.analytics.MobclickAgent;
import com.renvavio.schoolapp.PhotoCrop.BasePhotoCropActivity;
import com.renvavio.schoolapp.R;

public class BaseActivity extends BasePhotoCropActivity {
    protected View mProgress;
    protected View mContainer;
    protected View mEmpty;
    /**
     * The views are looked up in the activity passed in, which need not be this one, and
     * findViewById leaves a field null if that layout lacks the id.
     */
    public void setUp(Activity activity){
        mProgress = activity.findViewById(R.id.progress);
        mContainer = activity.findViewById(R.id.container);
        mEmpty = activity.findViewById(R.id.empty);
    }
    protected void showList(){
        setListShown(true, true);
    }
    protected void hideList(){
        setListShown(false, true);
    }
    /**
     * Unlike setListShown, this runs no animation and hides the container with GONE.
     */
    protected void showEmpty(){
        mProgress.setVisibility(View.GONE);
        mContainer.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Shown means progress becomes GONE and the container VISIBLE. Hidden means progress becomes
     * VISIBLE and the container INVISIBLE, so the container keeps its layout space while loading.
     * The animate flag only adds the fades; showList and hideList always pass true.
     */
    protected void setListShown(boolean shown, boolean animate){
        if (shown){
            if (animate){
                mProgress.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
                mContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
            }
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }else{
            if (animate){
                mProgress.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
                mContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            }
            mProgress.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onResume() {
        // Each resume and pause in every subclass is passed to the analytics agent after the
        // framework call.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
