/*
 * Shows a paged, pull-to-refresh list of posts matching a GoodsCondition passed in as JSON.
 * Pulling down, a new key or a filter event reloads page 1 and replaces the list, while pulling up
 * fetches the next page of 10 and appends it. Both requests send the same parameter map built from
 * goodsCondition and key, and the page field tracks the last page loaded. Tapping a row opens
 * InfoDetailActivity, and for goodClass searches a filter menu opens FilterPopActivity, whose
 * choice returns as a String event.
 */
package com.renvavio.schoolapp.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.renvavio.schoolapp.Adapter.FindInfoGoodAdapter;
import com.renvavio.schoolapp.Base.BaseActivity;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchInfoResultActivity extends BaseActivity {

    PullToRefreshListView staggeredGridView;
    FindInfoGoodAdapter stageGridAdapter;
    List<GoodsDt> data;
    /**
     * Last page loaded; freshData resets it to 1 and pageData moves it forward, or back on
     * failure.
     */
    int page = 1;
    GoodsService goodsService;
    boolean mHasRequestedMore;
    String queryType;
    /**
     * Search key sent with every request; it starts empty and changes only through queryData.
     */
    String key = "";

    GoodsCondition goodsCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_search_result);
        // Registration happens before the condition check; if the activity finishes early,
        // onDestroy still unregisters it.
        Instances.FILTER.register(this);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.titile_icon);
        setUp(this);
        goodsService = Rest.create(GoodsService.class);
        String json = getIntent().getExtras().getString("condition");
        actionBar.setTitle(getIntent().getExtras().getString("name"));
        goodsCondition = Instances.gson.fromJson(json, GoodsCondition.class);
        // Without a condition there is nothing to query, so the screen closes before initGrid can
        // start any request.
        if (goodsCondition == null) {
            this.finish();
            return;
        }
        initGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        queryType = getIntent().getExtras().getString("type");
        // Only goodClass searches get the filter menu, and Instances.ResetSelected is called each
        // time that menu is built.
        if (queryType != null && queryType.equals("goodClass")) {
            getMenuInflater().inflate(R.menu.search_result, menu);
            Instances.ResetSelected();
        }
        return true;
    }

    void initGrid() {
        staggeredGridView = (PullToRefreshListView) findViewById(R.id.listView);

        // BOTH enables pull-down, which reloads from page 1, and pull-up, which appends the next
        // page.
        staggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
        staggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                freshData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                pageData();
            }
        });

        staggeredGridView.getRefreshableView().setEmptyView(findViewById(android.R.id.empty));

        data = new ArrayList<GoodsDt>();
        stageGridAdapter = new FindInfoGoodAdapter(this);

        stageGridAdapter.setData(data);
        // The animation adapter wraps the real one and is given the list view before it is
        // installed as the list's adapter.
        AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(stageGridAdapter);
        animCardArrayAdapter.setAbsListView(staggeredGridView.getRefreshableView());



        staggeredGridView.getRefreshableView().setAdapter(animCardArrayAdapter);
        staggeredGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is read through the list's own adapter, so position i is resolved by the
                // same adapter that drew the rows.
                GoodsDt goodsDt = (GoodsDt) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                intent.putExtra("good", Instances.gson.toJson(goodsDt));
                intent.setClass(SearchInfoResultActivity.this, InfoDetailActivity.class);
                SearchInfoResultActivity.this.startActivity(intent);
            }
        });
        // The first load starts as soon as the list is wired up.
        freshData(1);
    }

    void pageData() {
        // page advances before the request and goes back if it fails. freshData resets it to 1.
        page++;
        // The parameters match freshData's exactly, so appended pages continue the same result set
        // and key.
        Map<String, Object> param = new HashMap<>();
        param.put("DealState", 1);
        param.put("State", 1);
        param.put("CityId", this.goodsCondition.CityId);
        param.put("Gcid", goodsCondition.getGcid());
        param.put("GoodsType", goodsCondition.GoodsType);
        param.put("GcIds",this.goodsCondition.GcIds);
        param.put("Key", key);
        // Ten items per page; e.g. after a fresh load page is 1, a pull-up asks for page 2, and if
        // that fails page drops back to 1 so the next pull-up asks for 2 again.
        goodsService.page(page, 10, param, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // New items are appended to the adapter's current list, not replaced.
                for (GoodsDt goodsDt : goodsDts) {
                    stageGridAdapter.getData().add(goodsDt);
                }

                stageGridAdapter.notifyDataSetChanged();
                staggeredGridView.onRefreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                page--;
                staggeredGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Stores the key so later pageData calls keep using it, then reloads from page 1.
     */
    public void queryData(String key) {
        this.key = key;
        freshData(1);
    }

    /**
     * The field page is reset to 1 while the request uses the parameter of the same name; every
     * caller here passes 1, so both agree and the next pageData asks for page 2.
     */
    void freshData(int page) {
        hideList();
        this.page = 1;
        Map<String, Object> param = new HashMap<>();
        param.put("DealState", 1);
        param.put("State", 1);
        param.put("CityId", this.goodsCondition.CityId);
        param.put("Gcid", goodsCondition.getGcid());
        param.put("GoodsType", goodsCondition.GoodsType);
        param.put("GcIds",this.goodsCondition.GcIds);
        param.put("Key", key);
        goodsService.page(page, 10, param, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // A fresh load replaces the adapter's list with the response instead of appending.
                stageGridAdapter.setData(goodsDts);
                stageGridAdapter.notifyDataSetChanged();
                showList();
                staggeredGridView.onRefreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                // 404 means there are no results: show an empty list
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    stageGridAdapter.setData(new ArrayList<GoodsDt>());
                    stageGridAdapter.notifyDataSetChanged();
                }
                // Other errors keep the previous list; either way the list is shown again and the
                // pull indicator stops.
                showList();
                staggeredGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Any String posted to FILTER triggers this; the parentId value is unused, the selection is
     * read from Instances and the list reloads from page 1.
     */
    public void onEventMainThread(String parentId) {
        goodsCondition.GcIds = Instances.getSelectedItemIds();
        freshData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instances.FILTER.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.filter) {
            Intent intent = new Intent();
            // The filter screen gets the current class id as parent and an int type of 1.
            intent.putExtra("parent", this.goodsCondition.getGcid());
            intent.putExtra("type", 1);
            intent.setClass(this, FilterPopActivity.class);
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
