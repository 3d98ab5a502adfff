/*
 * Runs the main tabbed screen shown after login. onCreate sets up update checks, loads the cached
 * user and current school, switches the action bar to tab navigation, and attaches a four-page
 * pager whose pages come from SectionsPagerAdapter. Tabs and pages stay in step both ways: swiping
 * a page selects its tab, and selecting a tab moves the pager. The options menu opens other
 * screens, and the Home button resets the current school to the user's own and restarts this
 * activity. Logging out removes the QQ and Wechat account logins, opens LoginActivity and finishes
 * this screen 100 ms later.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.renvavio.schoolapp.Base.TeacherViewPager;
import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.Fragment.ClassFragment;
import com.renvavio.schoolapp.Fragment.FindGridFragment;
import com.renvavio.schoolapp.Fragment.MineFragment;
import com.renvavio.schoolapp.Fragment.StageGridFragment;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Acts as its own TabListener, so each tab built in onCreate reports selection back to
 * onTabSelected.
 */
public class HomeActivity extends Activity implements ActionBar.TabListener {

    /**
     * Supplies the four pages; created in onCreate before any tab is added.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Pager whose current index mirrors the selected action bar tab.
     */
    TeacherViewPager mViewPager;

    /**
     * User read from the cache in onCreate; its SchoolName is the title fallback.
     */
    UserInfoDt currUser;
    /**
     * Held on the activity so getItem returns the same instance for page 0, and likewise
     * findGridFragment for page 2.
     */
    StageGridFragment stageGridFragment;
    FindGridFragment findGridFragment;

    ActionBar actionBar;
    /**
     * Index of the last tab selected, written by onTabSelected.
     */
    int currPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Called before any menu is built, so the overflow button can appear even when the device
        // reports a hardware menu key.
        getOverflowMenu();

        MobclickAgent.updateOnlineConfig(this);
        Common.initDirectory("schoolbuy");
        // Sets the listener to null before the automatic check; the check-update menu item
        // installs its own listener later.
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.setUpdateCheckConfig(true);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.update(this);
        currUser = Instances.GetUserCache(this);
        // May be null when no school has been chosen, and then the title falls back to
        // currUser.SchoolName, so currUser must not be null in that case.
        SchoolClassDt schoolClassDt = Instances.GetCurrentSchool(this);

        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setIcon(R.drawable.titile_icon);//设置图标样式
        actionBar.setTitle(schoolClassDt == null ? currUser.SchoolName : schoolClassDt.Name);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager = (TeacherViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A swipe selects the matching tab, which calls onTabSelected and sets the pager to the
        // index it is already on.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        View.inflate(this, R.layout.tab_item, null);
        // Tab i is added at position i, so tab positions equal page indexes. Each index below
        // getCount() needs a branch here, because tab stays null otherwise.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            ActionBar.Tab tab = null;
            if (i == 2)
                tab = actionBar.newTab()
                        .setIcon(R.drawable.menu_48_3)
                        .setText(" 发现")
                        .setTabListener(this);
            else if (i == 1)
                tab = actionBar.newTab()
                        .setIcon(R.drawable.menu_48_2)
                        .setText(" 分类")
                        .setTabListener(this);
            else if (i == 0)
                tab = actionBar.newTab()
                        .setIcon(R.drawable.menu_48_1)
                        .setText(" 同校")
                        .setTabListener(this);
            else if (i == 3)
                tab = actionBar.newTab()
                        .setIcon(R.drawable.menu_48_4)
                        .setText(" 我的")
                        .setTabListener(this);
            actionBar.addTab(tab);
        }
    }

    //平板模拟三点
    private void getOverflowMenu() {

        // Uses reflection to set the private flag sHasPermanentMenuKey to false on this
        // ViewConfiguration, so the action bar treats the device as having no menu key. Any
        // failure, such as the field not existing, is caught and printed, and the default
        // behaviour stays.
        try {

            ViewConfiguration config = ViewConfiguration.get(this);

            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {

                menuKeyField.setAccessible(true);

                menuKeyField.setBoolean(config, false);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean retVal = true;
        // Home stores the user's own school as the current school. It then starts a fresh
        // HomeActivity and finishes this one, so onCreate runs again with the new title.
        if (id == android.R.id.home) {
            SchoolClassDt schoolClassDt = new SchoolClassDt();
            UserInfoDt userInfoDt = Instances.GetUserCache(this);
            schoolClassDt.Name = userInfoDt.SchoolName;
            schoolClassDt.Id = userInfoDt.SchoolId;
            Instances.SetCurrentSchool(this, schoolClassDt);
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            this.startActivity(intent);
            this.finish();
            return true;
        }
        else if (id == R.id.menuPublish) {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, PublishActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menuExit) {
            LogOut();


        } else if (id == R.id.menuAboutUs) {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menuSchool){
            Intent intent = new Intent();
            intent.putExtra("type","change");
            intent.setClass(HomeActivity.this, SchoolClassActivity.class);
            startActivity(intent);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.this.finish();
                }
            },100);
        }
        else if (id == R.id.infoModify) {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, UpdateInfoActivity.class);
            startActivity(intent);
        } else if (id == R.id.menuSearch) {
            Intent intent = new Intent();
            intent.setClass(this, QueryPopActivity.class);
            startActivity(intent);
        }else if (id == R.id.menuFeedBack) {
            FeedbackAgent agent = new FeedbackAgent(this);
            agent.startFeedbackActivity();
        } else if (id == R.id.menuCheckUpdate) {
            // The dialog can be cancelled, and the listener dismisses it for every status. Status
            // 1 also shows a toast, while status 0 and any other value only dismiss it.
            final ProgressDialog dlgLoading = new ProgressDialog(this);
            dlgLoading.setCancelable(true);
            dlgLoading.setTitle("检查更新");
            dlgLoading.setMessage("检查中...");
            dlgLoading.show();
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    switch (updateStatus) {
                        case 0: // has update
                            break;
                        case 1: // has no update
                            Toast.makeText(HomeActivity.this, "当前为最新版本", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    dlgLoading.dismiss();
                }
            });
            // Starts the check that reports to the listener installed just above.
            UmengUpdateAgent.forceUpdate(this);
        }
        // Every branch that does not return early ends here, so the result comes from super and
        // the initial true is overwritten.
        retVal = super.onOptionsItemSelected(item);

        return retVal;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Keeps currPosition and the pager in step with the tab the user picked.
        currPosition = tab.getPosition();
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the MobclickAgent.onPause call in onPause, so each visible period is reported
        // as one session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Serves the four pages by index. Pages 0 and 2 are reused from activity fields, and pages
         * 1 and 3 are new on each call.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                if (stageGridFragment == null)
                    stageGridFragment = new StageGridFragment();
                return stageGridFragment;
            } else if (position == 1) {
                return new ClassFragment();
            } else if (position == 2) {
                if (findGridFragment == null)
                    findGridFragment = new FindGridFragment();
                return findGridFragment;
            } else if (position == 3) {
                return new MineFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * initSDK runs before either platform is fetched. An account is removed only if isValid()
     * reports it as logged in. The login screen is then started, and this screen finishes 100 ms
     * later.
     */
    void LogOut(){
        ShareSDK.initSDK(this);
        ShareSDK.removeCookieOnAuthorize(true);
        Platform platform_QQ = ShareSDK.getPlatform(this, QQ.NAME);
        Platform platform_SINA = ShareSDK.getPlatform(this, Wechat.NAME);
        if (platform_QQ.isValid())
            platform_QQ.removeAccount();

        if (platform_SINA.isValid())
            platform_SINA.removeAccount();

        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.finish();
            }
        },100);
    }


}
