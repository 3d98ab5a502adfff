/*
 * Shows a staggered grid of goods matching a GoodsCondition that arrives as JSON in the launching
 * intent's "condition" extra, fetched ten at a time through GoodsService. freshData loads the
 * first page and replaces the grid's contents. pageData appends later pages when the scroll
 * listener sees the end of the list. Both mutate the one shared goodsCondition and coordinate
 * through page and mHasRequestedMore. The activity registers with Instances.FILTER from onCreate
 * to onDestroy, and onEventMainThread reloads with the currently selected item ids. Tapping a card
 * opens SearchResultActivity for that item's user.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.renvavio.schoolapp.Adapter.MerGoodsGridAdapter;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MerGoodsActivity extends BaseActivity {

    private static final String TAG = "MerGoodsActivity";
    List<GoodsDt> data;
    GoodsService goodsService;
    GoodsCondition goodsCondition;
    MerGoodsGridAdapter merGoodsGridAdapter;
    StaggeredGridView staggeredGridView;
    /**
     * Starts true so scrolling cannot request page 2 before the first page has arrived.
     */
    boolean mHasRequestedMore = true;
    ProgressBar pageProgress;
    /**
     * Number of the last page requested; freshData resets it to 1 and pageData increments it
     * before each request.
     */
    int page = 1;
    String queryType;
    String key = "";
    ImageView userBg, userHead;
    TextView userName, userSchool;
    FrameLayout userHolder;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mergoods_list);
        // Registration happens before the null check below, so an early finish still reaches the
        // matching unregister in onDestroy.
        Instances.FILTER.register(this);
        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setIcon(R.drawable.titile_icon);
        pageProgress = (ProgressBar) findViewById(R.id.pageProgress);
        setUp(this);
        goodsService = Rest.createClient(GoodsService.class);
        String conditionStr = getIntent().getExtras().getString("condition");
        bar.setTitle(getIntent().getExtras().getString("name"));
        // Gson returns null for a missing condition string, and the activity then closes before
        // the grid or any request is set up.
        goodsCondition = Instances.gson.fromJson(conditionStr, GoodsCondition.class);
        if (goodsCondition == null) {
            finish();
            return;
        }
        initGrid();
    }

    void initGrid() {
        staggeredGridView = (StaggeredGridView) findViewById(R.id.stageGrid);
        staggeredGridView.setEmptyView(findViewById(android.R.id.empty));
        data = new ArrayList<GoodsDt>();
        merGoodsGridAdapter = new MerGoodsGridAdapter(this);
        // This list is only the initial contents; each successful refresh swaps in the list
        // returned by the service.
        merGoodsGridAdapter.setData(data);
        // The alpha animation wraps the real adapter, so item clicks read GoodsDt objects through
        // the wrapper's getItem.
        AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(merGoodsGridAdapter);
        animCardArrayAdapter.setAbsListView(staggeredGridView);
        staggeredGridView.setAdapter(animCardArrayAdapter);
        staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GoodsDt goodsDt = (GoodsDt) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                // A fresh condition is built rather than reusing goodsCondition, so the next
                // screen filters only by this item's user with State 1.
                GoodsCondition condition = new GoodsCondition();
                condition.State = 1;
                condition.setUserId(goodsDt.UserId);
                intent.putExtra("name", " " + goodsDt.UserName);
                intent.putExtra("type", "user");
                intent.putExtra("condition", Instances.gson.toJson(condition));
                intent.setClass(MerGoodsActivity.this, SearchResultActivity.class);
                startActivity(intent);
            }
        });

        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag is set before the request so repeated scroll callbacks cannot start a
                // second page load. Only a non-empty page clears it. After an empty page or a
                // failure it stays set, and paging stops until a refresh's page 1 arrives.
                if (!mHasRequestedMore) {
                    // Example: firstVisibleItem 12 and visibleItemCount 8 give 20, and with
                    // totalItemCount 20 the next page is requested.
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


    public void queryData(String query) {
        key = query;
        freshData(1);
    }

    public void onEventMainThread(String event) {
        // The shared condition is changed in place, so later page loads keep these ids until the
        // next event.
        goodsCondition.GcIds = Instances.getSelectedItemIds();
        freshData(1);
    }

    void pageData() {
        pageProgress.setVisibility(View.VISIBLE);
        // The page number is advanced before the request; after a refresh the first scroll to the
        // end asks for page 2 with size 10.
        ++page;
        // These fields are set again here because freshData and pageData both write the same
        // shared condition object.
        goodsCondition.DealState = 1;
        goodsCondition.State = 1;
        goodsCondition.setPageNum(page);
        goodsCondition.setPageSize(10);
        goodsCondition.setFunCode("C1002");
        goodsService.getGoodsPageForMerClass(goodsCondition, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // An empty page means there is nothing more to load; returning here leaves
                // mHasRequestedMore set, so paging stops.
                if (goodsDts.size() == 0) {
                    pageProgress.setVisibility(View.GONE);
                    return;
                }
                for (GoodsDt t : goodsDts) {
                    // Items are appended to the adapter's current list, which after a refresh is
                    // the list that the refresh returned.
                    merGoodsGridAdapter.getData().add(t);
                }
                merGoodsGridAdapter.notifyDataSetChanged();
                mHasRequestedMore = false;
                pageProgress.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null) {
                    if (error.getResponse() != null)
                        if (error.getResponse().getStatus() == 404) {
                        }

                }
                pageProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This restarts the listing from pageNum. It resets the paging counter and holds the scroll gate
     * until the first page arrives, so paging starts again after a query or filter change.
     */
    void freshData(int pageNum) {
        // Even when pageNum is not 1, page is reset to 1, so the next scroll-triggered load asks
        // for page 2.
        hideList();
        page = 1;
        goodsCondition.DealState = 1;
        goodsCondition.State = 1;
        goodsCondition.setPageNum(pageNum);
        goodsCondition.setPageSize(10);
        goodsCondition.setFunCode("C1002");
        mHasRequestedMore = true;
        goodsService.getGoodsPageForMerClass(goodsCondition, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                merGoodsGridAdapter.setData(goodsDts);
                merGoodsGridAdapter.notifyDataSetChanged();
                mHasRequestedMore = false;
                showList();
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null) {
                    if (error.getResponse() != null)
                        if (error.getResponse().getStatus() == 404) {
                            // A 404 is treated as no results and empties the grid, while other
                            // failures keep the previous items.
                            merGoodsGridAdapter.setData(new ArrayList<GoodsDt>());
                            merGoodsGridAdapter.notifyDataSetChanged();
                        }

                }
                // The list is shown again in every failure case, but the gate stays set, so paging
                // does not resume until a later refresh succeeds.
                showList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity no longer receives
        // onEventMainThread calls.
        Instances.FILTER.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar home button just closes this screen, and the result of the
                // superclass call is still returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
