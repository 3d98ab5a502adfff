/*
 * Shows a grid of goods that match a search condition passed in as JSON, with sort tabs, endless
 * paging and, for user queries, a header with that user's profile and counters. freshData loads
 * page one and replaces the list, and pageData appends later pages as the grid scrolls to its end.
 * The mHasRequestedMore flag is shared between those loaders and the scroll listener so that only
 * one load is in flight. Sort taps and filter events from Instances.FILTER change the query and
 * restart from page one.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Adapter.FindGridAdapter;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.CircleTransform;
import com.renvavio.schoolapp.Utils.Common;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchResultActivity extends BaseActivity {
    private static final String TAG = "SearchResultActivity";
    StaggeredGridView staggeredGridView;
    FindGridAdapter stageGridAdapter;
    /**
     * page is the last page loaded; the defaults sort 3 and desc 0 match the "new" tab, which
     * shows no arrow.
     */
    int page = 1, sort = 3, desc = 0;
    String key = "";
    List<GoodsDt> data;
    /**
     * Starts true so scrolling cannot request a second page before the first load has arrived.
     */
    boolean mHasRequestedMore = true;
    GoodsCondition goodsCondition;
    ProgressBar pageProgress;
    GoodsService goodsService, goodsServices;
    LinearLayout sortNew, sortHeat, sortPrice;
    TextView sortNewArr, sortHeatArr, sortPriceArr;
    /**
     * Holds the id of the last tapped sort tab; it starts at 0, which matches no tab, so the first
     * tap on any tab takes its "new tab" branch.
     */
    int currSort;
    LinearLayout resultTopSum;
    TextView collNum, goodsNum, aroundNum, shareNum, userSchool, userName;
    ImageView userHead, userBg;
    FrameLayout userHolder;
    /**
     * Read from the "type" extra: "user" shows the user header and "goodClass" adds the filter
     * menu.
     */
    String queryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Registering here lets onEventMainThread receive filter changes; it is undone in
        // onDestroy.
        Instances.FILTER.register(this);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.titile_icon);
        setUp(this);
        goodsService = Rest.create(GoodsService.class);
        resultTopSum = (LinearLayout) findViewById(R.id.resultTopSum);

        sortPrice = (LinearLayout) findViewById(R.id.sortPrice);
        sortHeat = (LinearLayout) findViewById(R.id.sortHeat);
        sortNew = (LinearLayout) findViewById(R.id.sortNew);

        sortPriceArr = (TextView) findViewById(R.id.sortPriceArr);
        sortHeatArr = (TextView) findViewById(R.id.sortHeatArr);
        sortNewArr = (TextView) findViewById(R.id.sortNewArr);

        pageProgress = (ProgressBar) findViewById(R.id.pageProgress);

        shareNum = (TextView) findViewById(R.id.shareNum);
        aroundNum = (TextView) findViewById(R.id.aroundNum);
        goodsNum = (TextView) findViewById(R.id.goodsNum);
        collNum = (TextView) findViewById(R.id.collNum);


        sortPrice.setOnClickListener(sortClick);
        sortHeat.setOnClickListener(sortClick);
        sortNew.setOnClickListener(sortClick);

        String conditionStr = getIntent().getExtras().getString("condition");
        actionBar.setTitle(getIntent().getExtras().getString("name"));
        // An empty or missing condition makes Gson return null, and the activity then closes
        // before any request is made.
        goodsCondition = Instances.gson.fromJson(conditionStr, GoodsCondition.class);
        if (goodsCondition == null) {
            finish();
            return;
        }
        queryType = getIntent().getExtras().getString("type");
        if (queryType != null && queryType.equals("user")) {
            resultTopSum.setVisibility(View.VISIBLE);
            initUser();
        } else {
            resultTopSum.setVisibility(View.GONE);
        }
        // initGrid starts the first load, so every view and goodsCondition must be set up before
        // this call.
        initGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (queryType != null && queryType.equals("goodClass")) {
            getMenuInflater().inflate(R.menu.search_result, menu);
            // The shared selection is reset each time the filter menu is built, so earlier filter
            // choices don't carry into this screen.
            Instances.ResetSelected();
        }
        return true;
    }

    /**
     * Sends two independent requests: one for the profile shown in the header and one for the four
     * counters. Both failure callbacks are empty, so on error the header stays hidden and the
     * counters keep their layout text.
     */
    void initUser() {
        UserInfoService userInfoService = Rest.create(UserInfoService.class);

        userInfoService.User(goodsCondition.getUserId(), new Callback<UserInfoDt>() {
            @Override
            public void success(UserInfoDt userInfoDt, Response response) {
                if (userInfoDt != null) {
                    userHolder = (FrameLayout) findViewById(R.id.userHolder);
                    userBg = (ImageView) findViewById(R.id.userBg);
                    userName = (TextView) findViewById(R.id.userName);
                    userSchool = (TextView) findViewById(R.id.userSchool);
                    userHead = (ImageView) findViewById(R.id.userHead);
                    // A head value containing "http" is used as is; otherwise it is relative, e.g.
                    // "a.jpg" becomes ImageBaseUrl + "a.jpg". A user without one shows no head.
                    if (userInfoDt.Head != null)
                        Picasso.with(SearchResultActivity.this).load(userInfoDt.Head.contains("http") ? userInfoDt.Head : (Instances.ImageBaseUrl + userInfoDt.Head)).transform(new CircleTransform()).into(userHead);
                    userName.setText(userInfoDt.NickName);
                    userSchool.setText(userInfoDt.SchoolName);
                    if (!Common.NullOrEmpty(userInfoDt.UserBg)) {
                        // The shared image loader is set up with a default configuration the first
                        // time it is needed here; it throws if used before init.
                        if (!Instances.imageLoader.isInited()) {
                            Instances.imageLoader.init(new ImageLoaderConfiguration.Builder(SearchResultActivity.this).build());
                        }
                        // Unlike the head image, the background path is always treated as relative
                        // to ImageBaseUrl.
                        Instances.imageLoader.displayImage(Instances.ImageBaseUrl + userInfoDt.UserBg, userBg, Instances.options);
                    }
                    userHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        // This changes the shared goodsCondition. The page requests build their own parameter map
        // and don't send this value.
        goodsCondition.setFunCode("C1007");
        goodsServices = Rest.createClient(GoodsService.class);
        goodsServices.getCollInfoForUserGoods(goodsCondition, new Callback<GoodsDt>() {
            @Override
            public void success(GoodsDt goodsDt, Response response) {
                shareNum.setText("分享：" + goodsDt.getShareNum());
                aroundNum.setText("围观：" + goodsDt.getAroundNum());
                goodsNum.setText("全部数量：" + goodsDt.getGoodsNum());
                collNum.setText("收藏：" + goodsDt.getCollNum());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Each tap hides all arrows, then shows the arrow for the tapped tab and reloads from page
     * one. Tapping the tab that is already active flips desc. Tapping price from another tab
     * starts with desc 1 (↓), and tapping heat from another tab starts with desc 0 (↑). Example:
     * price tapped twice gives sort 1, desc 1, then sort 1, desc 0 with ↑. The "new" tab sets sort
     * 3, shows no arrow and leaves desc at its last value, which is still sent.
     */
    View.OnClickListener sortClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPriceArr.setVisibility(View.GONE);
            sortHeatArr.setVisibility(View.GONE);
            sortNewArr.setVisibility(View.GONE);
            if (v.getId() == R.id.sortPrice) {
                if (currSort == R.id.sortPrice) {
                    if (desc == 0) {
                        desc = 1;
                    } else {
                        desc = 0;
                    }
                } else {
                    desc = 1;
                }
                if (desc == 0) {
                    sortPriceArr.setText("↑");
                    sortPriceArr.setTextColor(getResources().getColor(R.color.arr_up));
                } else {
                    sortPriceArr.setText("↓");
                    sortPriceArr.setTextColor(getResources().getColor(R.color.arr_down));
                }
                currSort = R.id.sortPrice;
                sortPriceArr.setVisibility(View.VISIBLE);
                sort = 1;
            } else if (v.getId() == R.id.sortHeat) {
                if (currSort == R.id.sortHeat) {
                    if (desc == 0) {
                        desc = 1;
                    } else {
                        desc = 0;
                    }
                } else {
                    desc = 0;
                }
                if (desc == 0) {
                    sortHeatArr.setText("↑");
                    sortHeatArr.setTextColor(getResources().getColor(R.color.arr_up));
                } else {
                    sortHeatArr.setText("↓");
                    sortHeatArr.setTextColor(getResources().getColor(R.color.arr_down));
                }
                currSort = R.id.sortHeat;
                sortHeatArr.setVisibility(View.VISIBLE);
                sort = 2;
            } else if (v.getId() == R.id.sortNew) {
                currSort = R.id.sortNew;
                sort = 3;
            }
            freshData(1);
        }
    };

    /**
     * The adapter is wrapped for fade-in animation. The wrapper needs setAbsListView before it is
     * set on the grid. Item clicks read items through the wrapper.
     */
    void initGrid() {
        staggeredGridView = (StaggeredGridView) this.findViewById(R.id.stageGrid);
        staggeredGridView.setEmptyView(findViewById(android.R.id.empty));
        data = new ArrayList<>();
        stageGridAdapter = new FindGridAdapter(this);
        stageGridAdapter.setData(data);
        AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(stageGridAdapter);
        animCardArrayAdapter.setAbsListView(staggeredGridView);
        staggeredGridView.setAdapter(animCardArrayAdapter);
        staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                GoodsDt goodsDt = (GoodsDt) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                // The detail screen gets the whole item as JSON under "good".
                intent.putExtra("good", Instances.gson.toJson(goodsDt));
                intent.setClass(SearchResultActivity.this, DetailActivity.class);
                startActivity(intent);
            }
        });
        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // The flag blocks further page loads until the first page of a refresh arrives or
                // a page request brings items. After an empty or failed page it stays set, so
                // scrolling loads nothing more until the next refresh.
                if (!mHasRequestedMore) {
                    // Example: first visible 5, 6 visible, 11 in total gives 11 >= 11, so the next
                    // page loads once the last item is on screen.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen >= totalItemCount) {
                        mHasRequestedMore = true;
                        pageData();
                    }
                }
            }
        });
        freshData(1);
    }


    /**
     * Sets a new keyword on the shared condition and discards the current results by reloading
     * from page one.
     */
    public void queryData(String key) {
        this.key = key;
        goodsCondition.Key = key;
        freshData(1);
    }

    /**
     * Called for each String event on Instances.FILTER. The event text is ignored; the selected
     * category ids are read from Instances instead.
     */
    public void onEventMainThread(String st) {
        goodsCondition.GcIds = Instances.getSelectedItemIds();
        freshData(1);
    }


    /**
     * page is increased before the request, so with 10 items per page the second call asks for
     * items 11–20. The filters match those of freshData so the pages continue the same query.
     * Items are appended to the list the adapter holds now, which after a refresh is the list that
     * freshData received.
     */
    void pageData() {
        pageProgress.setVisibility(View.VISIBLE);
        page++;
        Map<String, Object> param = new HashMap<>();
        param.put("Sort", sort);
        param.put("DealState", 1);
        param.put("State", 1);
        param.put("Desc", desc);
        param.put("CityId", goodsCondition.CityId);
        param.put("Gcid", goodsCondition.getGcid());
        param.put("GoodsType", goodsCondition.GoodsType);
        param.put("UserId", goodsCondition.getUserId());
        param.put("GcIds", goodsCondition.GcIds);
        param.put("Key", goodsCondition.Key);
        param.put("SchoolId", goodsCondition.getSchoolId());
        goodsService.page(page, 10, param, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                for (GoodsDt i : goodsDts) {
                    stageGridAdapter.getData().add(i);
                }
                stageGridAdapter.notifyDataSetChanged();
                mHasRequestedMore = goodsDts.isEmpty();
                pageProgress.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {

                }
                pageProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The field page is reset to 1, but the request uses the argument; every call here passes 1.
     * The list is hidden while loading and shown again on success or failure.
     */
    void freshData(int page) {
        hideList();
        this.page = 1;
        Map<String, Object> param = new HashMap<>();
        param.put("Sort", sort);
        param.put("DealState", 1);
        param.put("State", 1);
        param.put("Desc", desc);
        param.put("CityId", goodsCondition.CityId);
        param.put("Gcid", goodsCondition.getGcid());
        param.put("GoodsType", goodsCondition.GoodsType);
        param.put("UserID", goodsCondition.userId);
        param.put("GcIds", goodsCondition.GcIds);
        param.put("Key", goodsCondition.Key);
        param.put("SchoolId", goodsCondition.getSchoolId());
        // Set until the first page arrives, so no page request runs beside it.
        mHasRequestedMore = true;
        goodsService.page(page, 10, param, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // The adapter takes the response list itself, so the list made in initGrid is no
                // longer the one shown or extended.
                stageGridAdapter.setData(goodsDts);
                stageGridAdapter.notifyDataSetChanged();
                mHasRequestedMore = false;
                showList();
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a 404 clears the grid. Other errors keep the previous results on screen.
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    stageGridAdapter.setData(new ArrayList<GoodsDt>());
                    stageGridAdapter.notifyDataSetChanged();
                }
                showList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops filter events from reaching a destroyed activity.
        Instances.FILTER.unregister(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.filter) {
            Intent intent = new Intent();
            // The filter screen gets the current category as its parent and type 0. Its selection
            // comes back through Instances.FILTER.
            intent.putExtra("parent", goodsCondition.getGcid());
            intent.putExtra("type", 0);
            intent.setClass(this, FilterPopActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
