/*
 * Shows the cached user's head, name, school and background above one list that holds either the
 * user's own items or their collections, loaded five at a time. freshData and freshCollData each
 * reset page to 1, raise fresh, install a scroll listener that calls pageData or pageCollData, and
 * request page 1. The paging methods then append later pages to the adapter's list. page, fresh,
 * mHasRequestedMore and goodsType are shared by both lists, so whichever fresh method ran last
 * decides what scrolling loads. The mineGood button toggles goodsType and reloads own items, and
 * the myCollection button reloads collections.
 */
package com.renvavio.schoolapp.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.renvavio.schoolapp.Activity.DetailActivity;
import com.renvavio.schoolapp.Activity.InfoDetailActivity;
import com.renvavio.schoolapp.Adapter.MineListAdapter;
import com.renvavio.schoolapp.Base.BaseListFragment;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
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

public class MineFragment extends BaseListFragment {
    private static String TAG = "MineFragment";
    UserInfoDt userInfoDt;
    ListView mineList;
    MineListAdapter mineListAdapter;
    List<GoodsDt> data;
    GoodsService goodsService;
    Button mineGood;
    Button myCollection;

    /**
     * Set before a next-page request and cleared only when that page arrives with items, so at
     * most one load-more is in flight. The fresh methods set it too, until their page 1 arrives:
     * an empty list on screen would otherwise ask for page 2 alongside page 1. After an empty page
     * or a failure it stays true, and scrolling loads nothing more until freshData or
     * freshCollData runs.
     */
    boolean mHasRequestedMore;
    /**
     * Current page of whichever list is shown; the fresh methods reset it to 1 and each paging
     * call raises it before asking.
     */
    int page = 1;
    /**
     * Counts the fresh loads. A reply to a request made before the latest one is dropped, so a
     * switched list gets no items of the list it replaced.
     */
    int fresh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    LinearLayout empty;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() is the view onCreateView returned, so it stands in for the argument
        // throughout.
        setUp(getView());
        // Created before init, whose freshData call sends the first request at once.
        goodsService = Rest.create(GoodsService.class);
        mineGood = (Button) getView().findViewById(R.id.mineGood);
        empty = (LinearLayout) getView().findViewById(R.id.empty);
        myCollection = (Button) getView().findViewById(R.id.myCollection);
        // Runs last because init's listeners and freshData use goodsService, empty and both
        // buttons.
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void init(){
        // Read from the cache each time init runs; its Id keys every request below and its fields
        // fill the header.
        userInfoDt = Instances.GetUserCache(getActivity());
        ImageView userHead = (ImageView) getView().findViewById(R.id.userHead);
        TextView userName = (TextView) getView().findViewById(R.id.userName);
        TextView userSchool = (TextView) getView().findViewById(R.id.userSchool);
        // A Head containing "http" is used as is. Any other value is treated as a relative path
        // and appended to ImageBaseUrl, e.g. "u/1.jpg" becomes ImageBaseUrl + "u/1.jpg". A user
        // without one shows no head.
        if (userInfoDt.Head != null)
            Picasso.with(getActivity()).load(userInfoDt.Head.contains("http")?userInfoDt.Head:Instances.ImageBaseUrl + userInfoDt.Head).transform(new CircleTransform()).into(userHead);
        userName.setText(userInfoDt.NickName);
        userSchool.setText(userInfoDt.SchoolName);

        ImageView userBg = (ImageView) getView().findViewById(R.id.userBg);
        // Unlike the head, the background is always prefixed with ImageBaseUrl, and an empty or
        // missing UserBg leaves the view unchanged. The shared image loader gets a default
        // configuration the first time it is needed, since displayImage works only on an
        // initialised loader.
        if (!Common.NullOrEmpty(userInfoDt.UserBg)) {
            if (!Instances.imageLoader.isInited()) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
                Instances.imageLoader.init(config);
            }
            Instances.imageLoader.displayImage(Instances.ImageBaseUrl + userInfoDt.UserBg, userBg, Instances.options);
        }

        mineList = (ListView) getView().findViewById(R.id.mineList);
        // Starts empty; freshData replaces it with the first reply through setData.
        data = new ArrayList<>();
        mineListAdapter = new MineListAdapter(getActivity());
        mineListAdapter.setData(data);
        // The fade-in wrapper sits between the ListView and mineListAdapter and is given the list
        // it animates before it becomes the list's adapter.
        AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(mineListAdapter);
        animCardArrayAdapter.setAbsListView(mineList);
        mineList.setAdapter(animCardArrayAdapter);
        mineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, which is the animation wrapper.
                // GoodsType 1 opens InfoDetailActivity and any other value opens DetailActivity;
                // both get the item as JSON under the extra "good".
                GoodsDt goodsDt = (GoodsDt) parent.getAdapter().getItem(position);
                if (goodsDt.GoodsType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("good", Instances.gson.toJson(goodsDt));
                    intent.setClass(getActivity(), InfoDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("good", Instances.gson.toJson(goodsDt));
                    intent.setClass(getActivity(), DetailActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        // The first load shows own items with goodsType 0.
        freshData();
        mineGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are set white and then the tapped one darkgrey, marking which list
                // is shown; the empty view is hidden until the new reply decides it.
                empty.setVisibility(View.GONE);
                mineGood.setTextColor(getResources().getColor(R.color.white));
                myCollection.setTextColor(getResources().getColor(R.color.white));
                mineGood.setTextColor(getResources().getColor(R.color.darkgrey));
                // Each tap flips the label between "商品" and "资讯" and goodsType between 1 and 0:
                // with label "商品" the tap sets type 1, otherwise type 0, and then page 1 is
                // reloaded.
                String txt = mineGood.getText().toString();
                if ("商品".equals(txt)) {
                    mineGood.setText("资讯");
                    goodsType = 1;
                } else {
                    mineGood.setText("商品");
                    goodsType = 0;
                }
                freshData();
            }
        });
        myCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same marking as mineGood, but goodsType and the mineGood label are kept, so
                // going back to own items shows the same type.
                empty.setVisibility(View.GONE);
                mineGood.setTextColor(getResources().getColor(R.color.white));
                myCollection.setTextColor(getResources().getColor(R.color.white));
                myCollection.setTextColor(getResources().getColor(R.color.darkgrey));
                freshCollData();
            }
        });
    }
    /**
     * Sent as GoodsType in own-item requests; only 0 and 1 occur, set by mineGood's toggle.
     */
    private int goodsType = 0;
    /**
     * Loads the next page of own items and appends it. page is raised before the call, so after
     * freshData the first call asks for page 2, then 3. Only the scroll listener calls it, right
     * after setting mHasRequestedMore.
     */
    void pageData(){
        mineListAdapter.setMine(true);
        page++;
        // Taken now and compared with fresh when the reply comes.
        final int call = fresh;
        Map<String,Object> param = new HashMap<String, Object>();
        param.put("UserId",userInfoDt.Id);
        param.put("State", 1);
        param.put("GoodsType", goodsType);
        // Five items per page, the same size as the fresh load.
        goodsService.page(page, 5, param, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> dts, Response response) {
                if (call != fresh) return;
                if(dts == null || dts.size() == 0){
                    return;
                }
                for(GoodsDt dt : dts){
                    // getData() is the list the adapter holds, so items are added in place; after
                    // freshData that is the reply list itself.
                    mineListAdapter.getData().add(dt);
                }
                mineListAdapter.notifyDataSetChanged();
                // Cleared only after the items are in, so the next scroll to the end asks for the
                // following page.
                mHasRequestedMore = false;
            }

            @Override
            public void failure(RetrofitError error) {
                if(error != null && error.getResponse() != null && error.getResponse().getStatus() == 404){

                }

            }
        });
    }
    /**
     * Collection counterpart of pageData: same page counter, flag and stale check, but it calls
     * collPage with the user Id and uses setMine(false).
     */
    void pageCollData(){
        mineListAdapter.setMine(false);
        page++;
        final int call = fresh;
        goodsService.collPage(userInfoDt.Id, page, 5, 3, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> dts, Response response) {
                if (call != fresh) return;
                // As in pageData: an empty page keeps mHasRequestedMore set, so paging stops.
                if(dts == null || dts.size() == 0){
                    return;
                }
                for(GoodsDt dt : dts){
                    mineListAdapter.getData().add(dt);
                }
                mineListAdapter.notifyDataSetChanged();
                mHasRequestedMore = false;
            }

            @Override
            public void failure(RetrofitError error) {
                if(error != null && error.getResponse() != null && error.getResponse().getStatus() == 404){

                }
            }
        });
    }
    /**
     * Starts the own-item list over. Raising fresh makes any reply still on its way from an
     * earlier request drop itself, and setting mHasRequestedMore keeps the scroll listener quiet
     * until page 1 is in. The list stays hidden until a reply or a failure shows it.
     */
    void freshData(){
        page = 1;
        final int call = ++fresh;
        mHasRequestedMore = true;
        mineListAdapter.setMine(true);
        hideList();
        // Replaces whatever listener freshCollData set, so scrolling now pages own items.
        mineList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!mHasRequestedMore) {
                    // For example, with rows 3 and 4 visible out of 5: 3 + 2 = 5 ≥ 5, so the end
                    // is on screen and the next page is asked for.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen >= totalItemCount) {
                        mHasRequestedMore = true;
                        pageData();
                    }
                }
            }
        });
        Map<String,Object> param = new HashMap<String, Object>();
        param.put("UserId",userInfoDt.Id);
        param.put("State", 1);
        param.put("GoodsType", goodsType);
        goodsService.page(1,5,param,new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> dts, Response response) {
            if (call != fresh) return;
            // An empty page 1 shows the empty view and leaves mHasRequestedMore set, so no page 2
            // is asked for.
            if(dts == null || dts.size() == 0){
                empty.setVisibility(View.VISIBLE);
                mineListAdapter.setData(new ArrayList<GoodsDt>());
                mineListAdapter.notifyDataSetChanged();
                showList();
                return;
            }
                empty.setVisibility(View.GONE);
                // The reply list becomes the adapter's list, and later pages are appended to it.
                mineListAdapter.setData(dts);
                mineListAdapter.notifyDataSetChanged();
                showList();
                mHasRequestedMore = false;
            }

            @Override
            public void failure(RetrofitError error) {
                if (call != fresh) return;
                // Only a 404 shows the empty view. Any failure clears the list and shows it, and
                // mHasRequestedMore stays set.
                if(error != null && error.getResponse() != null && error.getResponse().getStatus() == 404){
                    empty.setVisibility(View.VISIBLE);
                }
                mineListAdapter.setData(new ArrayList<GoodsDt>());
                mineListAdapter.notifyDataSetChanged();
                showList();
            }
        });
    }

    /**
     * Collection counterpart of freshData, with the same reset of page, fresh and the flag, a
     * scroll listener that calls pageCollData, and page 1 from collPage. It never shows the empty
     * view, which the button handler has already hidden.
     */
    void freshCollData(){
        page = 1;
        final int call = ++fresh;
        mHasRequestedMore = true;
        mineListAdapter.setMine(false);
        hideList();
        mineList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!mHasRequestedMore) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen >= totalItemCount) {
                        mHasRequestedMore = true;
                        pageCollData();
                    }
                }
            }
        });
        goodsService.collPage(userInfoDt.Id, 1, 5, 3, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> dts, Response response) {
                if (call != fresh) return;
                // No collections may come back as no list: the adapter gets an empty one.
                mineListAdapter.setData(dts == null ? new ArrayList<GoodsDt>() : dts);
                mineListAdapter.notifyDataSetChanged();
                showList();
                // Cleared whether or not the reply had items.
                mHasRequestedMore = false;
            }

            @Override
            public void failure(RetrofitError error) {
                if (call != fresh) return;
                if(error != null && error.getResponse() != null && error.getResponse().getStatus() == 404){

                }
                // A failure leaves an empty list on screen with the flag still set.
                mineListAdapter.setData(new ArrayList<GoodsDt>());
                mineListAdapter.notifyDataSetChanged();
                showList();
            }
        });
    }
}
