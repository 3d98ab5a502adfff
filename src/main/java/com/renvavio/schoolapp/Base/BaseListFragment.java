package com.renvavio.schoolapp.Base;

import android.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.renvavio.schoolapp.R;

/**
 * Fragment counterpart of BaseActivity: switches between the progress view and the container.
 */
public class BaseListFragment extends Fragment {
    protected View mProgress;
    protected View mContainer;

    /**
     * Call once the fragment's view exists, with that view.
     */
    public void setUp(View view){
        mProgress = view.findViewById(R.id.progress);
        mContainer = view.findViewById(R.id.container);
    }
    protected void showList(){
        setListShown(true, true);
    }
    protected void hideList(){
        setListShown(false, true);
    }

    /**
     * The animations load through the views' own context, so a reply arriving after the fragment
     * has left its activity still works.
     */
    protected void setListShown(boolean shown, boolean animate){
        if (shown){
            if (animate){
                mProgress.startAnimation(AnimationUtils.loadAnimation(mProgress.getContext(),
                        android.R.anim.fade_out));
                mContainer.startAnimation(AnimationUtils.loadAnimation(mContainer.getContext(),
                        android.R.anim.fade_in));
            }
            mProgress.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }else{
            if (animate){
                mProgress.startAnimation(AnimationUtils.loadAnimation(mProgress.getContext(),
                        android.R.anim.fade_in));
                mContainer.startAnimation(AnimationUtils.loadAnimation(mContainer.getContext(),
                        android.R.anim.fade_out));
            }
            mProgress.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.INVISIBLE);
        }
    }
}
