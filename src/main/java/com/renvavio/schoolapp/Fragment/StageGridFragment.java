/*
 * Shows a banner slider above a staggered grid of goods for the current school, loaded ten at a
 * time from a goods service. After the view is created, the sort headers are wired, the banners
 * are requested and the grid loads page 1 through freshData. Scrolling to the end then calls
 * pageData for the next page, with mHasRequestedMore allowing one request at a time and page
 * holding the last page asked for. Between onStart and onStop a scheduled task moves the banner on
 * every five seconds, passing the new index to the main thread through a Handler. Sort taps change
 * sort and desc and reload from page 1.
 */
package com.renvavio.schoolapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.renvavio.schoolapp.Activity.DetailActivity;
import com.renvavio.schoolapp.Adapter.StageGridAdapter;
import com.renvavio.schoolapp.Base.BaseListFragment;
import com.renvavio.schoolapp.Dto.BaseBody;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.BannerService;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.model.BannerResult;
import com.renvavio.schoolapp.Utils.Instances;
import com.renvavio.schoolapp.banner.SlideImageLayout;
import com.renvavio.schoolapp.banner.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StageGridFragment extends BaseListFragment {

    StaggeredGridView staggeredGridView;
    StageGridAdapter stageGridAdapter;
    /**
     * The list first handed to the adapter. A successful refresh replaces the adapter's list with
     * setData, so pageData appends through stageGridAdapter.getData() rather than through this
     * field.
     */
    List<GoodsDt> data;
    private static final String TAG = StageGridFragment.class.getSimpleName();
    /**
     * Last page number requested: freshData resets it to 1 and pageData raises it by one per
     * request.
     */
    int page=1;
    /**
     * Sort code and direction sent with every goods request. The starting values ask for sort 3
     * (the sortNew header) with desc 1, and sortClick changes both.
     */
    int sort=3;
    int desc=1;
    String key="";
    GoodsService goodsServiceClient;
    /**
     * True while a goods request is in flight or paging has stopped. It starts true, so no page is
     * requested before the first refresh returns.
     */
    boolean  mHasRequestedMore = true;

    //====================================BANNER====================================//
    BannerService bannerService;
    private View banner;
    private ViewGroup layout = null;
    private ViewGroup circleView = null;  //小圆点
    private ImageView[] circleViews;
    private TextView mSlideTitle;
    private String[] circleTitils;
    private ViewPager bannerVP;
    private ViewPagerAdapter bannerVPAdapter;
    private SlideImageLayout factoryIV;
    private ScheduledExecutorService scheduledExecutorService; //此处来在代码中定时发送handler
    private int currentItem = 0; //存储当前显示图片的标号
    /**
     * Taken from the inflated view in onCreateView and used by the banner callback to build the
     * dots and the pager adapter.
     */
    private Context context;
    private JSONArray bannerParam;
    /**
     * Looks everything up under getView(), so it must run after the view exists; onViewCreated
     * calls it. The banner is made visible only when at least one banner arrives.
     */
    public void initBannerView(){


        layout = (ViewGroup) getView();
        banner = (View)layout.findViewById(R.id.banner_page);
        UserInfoDt userInfoDt=Instances.GetUserCache(getActivity());
        SchoolClassDt schoolClassDt=Instances.GetCurrentSchool(getActivity());
        // As in the grid loaders, the user's own school stands in when no current school is set.
        int schoolId=schoolClassDt==null?userInfoDt.SchoolId:schoolClassDt.Id;
        int cityId=schoolClassDt==null?userInfoDt.CityId:schoolClassDt.ParentId;
        // No province filter is sent; only school and city come from the cached user or the
        // current school.
        int provId=0;
        bannerService= Rest.createClient(BannerService.class);
        BaseBody bannerBody=new BaseBody();
        bannerBody.funCode="C1001";
        bannerBody.schoolId=schoolId;
        bannerBody.cityId=cityId;
        bannerBody.provId=provId;
        circleView=(ViewGroup)layout.findViewById(R.id.layout_circle_images);
        mSlideTitle = (TextView)layout.findViewById(R.id.tvSlideTitle);
        bannerVP=(ViewPager)layout.findViewById(R.id.image_slide_page);
        // Keeps currentItem and the dots in step with swipes as well as with timed moves.
        bannerVP.setOnPageChangeListener(new BannerChangeListener());
        mSlideTitle .setOnClickListener(closeListener);
        // Asynchronous; on failure the stack trace is printed and the banner keeps its layout
        // visibility.
        bannerService.getBanners(bannerBody, new Callback<BannerResult>() {
            @Override
            public void success(BannerResult data, Response response) {
                if(data!=null) {
                    // A total of zero leaves the dots, adapter and visibility untouched. The loop
                    // reads getList().get(i) for each index below the total, so the list must hold
                    // at least that many entries.
                    if(data.getData().getTotal()>0) {
                        bannerParam=new JSONArray();
                        circleTitils=new String[data.getData().getTotal()];
                        circleViews=new ImageView[data.getData().getTotal()];
                        // The factory makes one dot image per banner; for three banners, indexes 0
                        // to 2 each get a dot and a title slot.
                        factoryIV=new SlideImageLayout(context);
                        factoryIV.setCircleImageLayout(data.getData().getTotal());
                        for (int i = 0; i < data.getData().getTotal(); i++) {
                            JSONObject bannerJson=new JSONObject();
                            // A JSONException prints its trace and leaves that banner out of
                            // bannerParam, but its dot and title below are still added.
                            try {
                                bannerJson.put("bannerpath",data.getData().getList().get(i).getBannerpath());
                                bannerJson.put("imagepath",data.getData().getList().get(i).getImagepath());
                                bannerJson.put("buttonpath",data.getData().getList().get(i).getButtonpath());
                                bannerJson.put("content",data.getData().getList().get(i).getContent());
                                bannerJson.put("type",data.getData().getList().get(i).getType());
                                bannerJson.put("url",data.getData().getList().get(i).getUrl());
                                bannerJson.put("title",data.getData().getList().get(i).getTitle());
                                bannerParam.put(bannerJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ImageView imageView = factoryIV.getCircleImageLayout(i);
                            // Each dot is wrapped in a layout built with the sizes 10 and 10 and
                            // appended to the dot row in banner order, so dot i belongs to page i.
                            circleView.addView(factoryIV.getLinearLayout(imageView, 10, 10));
                            String title = data.getData().getList().get(i).title;
                            circleTitils[i] = title;
                            circleViews[i] = imageView;
                        }
                        // The adapter is set only after all dots exist, because page-change
                        // callbacks index into circleViews.
                        bannerVPAdapter = new ViewPagerAdapter(context, bannerParam);
                        bannerVP.setAdapter(bannerVPAdapter);
                        banner.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }

        });


    }
    /**
     * Runs on the scheduler thread, so it only advances the index and posts a message; handler
     * moves the ViewPager. With 3 banners the index goes 0, 1, 2, then (2+1)%3 = 0.
     */
    private class ScrollTask implements Runnable{

        @Override
        public void run() {
            // bannerVP is found in onViewCreated, which runs before onStart schedules this task,
            // so the lock object exists by the first tick.
            synchronized (bannerVP) {
                // The index wraps by the number of banners loaded; with none loaded there is
                // nothing to move.
                if (circleViews == null) return;
                currentItem = (currentItem+1)% circleViews.length;
                handler.obtainMessage().sendToTarget();
            }
        }
    }
    @Override
    public void onStart() {
        // A new scheduler is made on each start, because the one shut down in the last onStop
        // cannot take new tasks.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first move comes one second after start, then one every five seconds.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
        super.onStart();
    }
    @Override
    public void onStop() {
        // Stops further ticks while the fragment is stopped; a tick already running can still post
        // its message.
        scheduledExecutorService.shutdown();
        super.onStop();
    }
    //异步更新界面
    private Handler handler = new Handler(){
        //接收到消息后处理
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the Handler, normally the main thread
            // that creates the fragment, where changing the page is allowed; the change then
            // reaches BannerChangeListener.
            bannerVP .setCurrentItem(currentItem);
        }

    };


    /**
     * Stores the shown position as currentItem, so the next timed move continues from a page the
     * user swiped to, and marks only that page's dot as selected.
     */
    private class BannerChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Under the lock the timer task holds, so neither change of the index is lost.
            synchronized (bannerVP) {
                currentItem = position;
            }
            for(int i=0;i < circleViews.length;i++){
                if(position==i){
                    circleViews[position].setBackgroundResource(R.drawable.dot_selected1);
                }else{
                    circleViews[i].setBackgroundResource(R.drawable.dot_none1);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    /**
     * Bound to the slide title. A tap hides the whole banner, and only a later successful banner
     * load in initBannerView shows it again.
     */
    View.OnClickListener closeListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            banner.setVisibility(View.GONE);
        }
    } ;

    /**
     * All arrows are hidden first, and only the tapped header's arrow is shown again. A repeat tap
     * on price or heat flips desc between 0 and 1. Switching to price starts at desc 1 (arrow
     * down), and switching to heat starts at desc 0 (arrow up). For example, taps on price, price,
     * heat give desc 1, 0, then 0.
     */
    View.OnClickListener sortClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPriceArr.setVisibility(View.GONE);
            sortHeatArr.setVisibility(View.GONE);
            sortNewArr.setVisibility(View.GONE);

            if(v.getId()==R.id.sortPrice) {

                if (currSort == R.id.sortPrice) {
                    if (desc == 0) {
                        desc =1;
                    } else {
                        desc =0;
                    }
                } else {
                    desc = 1;
                }
                if(desc==0) {
                    sortPriceArr.setText("↑");
                    sortPriceArr.setTextColor(getResources().getColor(R.color.arr_up));

                }else{
                    sortPriceArr.setText("↓");
                    sortPriceArr.setTextColor(getResources().getColor(R.color.arr_down));
                }
                currSort=R.id.sortPrice;
                sortPriceArr.setVisibility(View.VISIBLE);
                sort=1;

            }else if(v.getId()==R.id.sortHeat){

                if(currSort==R.id.sortHeat){
                    if(desc==0){
                        desc =1;
                    }else{
                        desc =0;
                    }
                }else{
                    desc =0;
                }
                if(desc==0){
                    sortHeatArr.setText("↑");
                    sortHeatArr.setTextColor(getResources().getColor(R.color.arr_up));

                }else{
                    sortHeatArr.setText("↓");
                    sortHeatArr.setTextColor(getResources().getColor(R.color.arr_down));
                }
                currSort=R.id.sortHeat;
                sortHeatArr.setVisibility(View.VISIBLE);
                sort=2;

            }else if(v.getId()==R.id.sortNew){

                // The newest sort shows no arrow and leaves desc as it was, so the last price or
                // heat direction is sent with sort 3.
                currSort=R.id.sortNew;

                sort=3;
            }
            // Every tap reloads from page 1 with the new sort, and paging is blocked until that
            // reload returns.
            freshData(1);


        }
    } ;



    /**
     * View id of the header tapped last, 0 until the first tap, so the first tap on price or heat
     * never counts as a repeat.
     */
    int currSort;
    LinearLayout sortPrice;
    LinearLayout sortHeat;
    LinearLayout sortNew;
    TextView sortPriceArr;
    TextView sortHeatArr;
    TextView sortNewArr;
    ProgressBar pageProgress;
    public StageGridFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view= inflater.inflate(R.layout.fragment_stage_grid, container, false);
        // Kept for the banner callback, which runs after onCreateView has returned.
        context=view.getContext();
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Base-class setup on the root view comes first, ahead of the lookups and loads below.
        setUp(getView());
        goodsServiceClient= Rest.createClient(GoodsService.class);
        sortPrice=(LinearLayout)getView().findViewById(R.id.sortPrice);
        sortHeat=(LinearLayout)getView().findViewById(R.id.sortHeat);
        sortNew=(LinearLayout)getView().findViewById(R.id.sortNew);
        sortPriceArr=(TextView) getView().findViewById(R.id.sortPriceArr);
        sortHeatArr=(TextView)getView().findViewById(R.id.sortHeatArr);
        sortNewArr=(TextView)getView().findViewById(R.id.sortNewArr);
        pageProgress=(ProgressBar)getView().findViewById(R.id.pageProgress);
        sortPrice.setOnClickListener(sortClick);
        sortHeat.setOnClickListener(sortClick);
        sortNew.setOnClickListener(sortClick);

        // Both loads need the lookups above: the grid and sort code touch the arrows and progress
        // bar, and goodsServiceClient must exist before initGrid's first freshData.
        initBannerView();
        initGrid();
    }

    @Override
    public void onResume() {
        super.onResume();


    }






    void initGrid(){
        staggeredGridView = (StaggeredGridView)getView().findViewById(R.id.stageGrid);
        // The empty view is looked up in the activity, not in this fragment's view.
        staggeredGridView.setEmptyView(getActivity().findViewById(android.R.id.empty));




        data=new ArrayList<GoodsDt>();
        stageGridAdapter=new StageGridAdapter(getActivity());
        stageGridAdapter.setData(data);
        // Items fade in through the animation wrapper. setAbsListView tells the wrapper which list
        // it animates, and the grid is given the wrapper rather than stageGridAdapter.
        AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(stageGridAdapter);
        animCardArrayAdapter.setAbsListView(staggeredGridView);

        staggeredGridView.setAdapter(animCardArrayAdapter);
        staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter set on the grid and travels to DetailActivity as
                // JSON made by the shared Gson, under the extra good.
                GoodsDt item=(GoodsDt)adapterView.getAdapter().getItem(i);
                Intent intent2 = new Intent();
                intent2.putExtra("good",Instances.gson.toJson(item));
                intent2.setClass(getActivity(), DetailActivity.class);
                getActivity().startActivity(intent2);
            }
        });

        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag lets only one page request run at a time. It stays set after an empty
                // page or a 404, which stops paging until a refresh's first page arrives.
                if (!mHasRequestedMore) {
                    // Example: first visible 6 with 4 visible gives 10; with 10 items loaded the
                    // end is reached and the next page is requested.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if(lastInScreen >= totalItemCount) {
                        mHasRequestedMore=true;
                        pageData();
                    }
                }


            }
        });
        freshData(1);
    }

    /**
     * Requests the next page of ten with the current sort and direction and appends it. Only
     * onScroll calls it, after setting mHasRequestedMore.
     */
    void pageData(){
        pageProgress.setVisibility(View.VISIBLE);
        // The page number goes up before the request. A failure that lets the next scroll retry
        // lowers it again, so that page is asked for once more.
        page++;
        UserInfoDt userInfoDt= Instances.GetUserCache(getActivity());
        SchoolClassDt schoolClassDt=Instances.GetCurrentSchool(getActivity());
        int schoolId=0;
        if(schoolClassDt==null){
            schoolId=userInfoDt.SchoolId;

        }else{
            schoolId=schoolClassDt.Id;

        }
        // Same fields as the refresh body except pageNum, which carries the raised page number.
        Map<String,Object> body=new ArrayMap<String,Object>();
        body.put("funCode","C1011");
        body.put("gcid",-1);
        body.put("pageNum",page);
        body.put("pageSize",10);
        body.put("sort",sort);
        body.put("desc",desc);
        body.put("schoolId", schoolId);
        body.put("goodsType","0");
        goodsServiceClient.getGoodsPage(body, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // A null or empty page leaves the flag set, which ends paging until the next
                // refresh.
                if(goodsDts ==null||goodsDts.size()==0){
                    pageProgress.setVisibility(View.GONE);
                }else{

                    // New items go after the existing ones. The flag is cleared only after the
                    // adapter is notified, so the next scroll sees the longer list.
                    stageGridAdapter.getData().addAll(goodsDts);
                    stageGridAdapter.notifyDataSetChanged();
                    mHasRequestedMore=false;
                    pageProgress.setVisibility(View.GONE);
                }

            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null) {
                    if(error.getResponse()!=null) {
                        // With the flag still set after a 404, the decrement below is skipped and
                        // page keeps its raised value.
                        if (error.getResponse().getStatus() == 404) {
                            // 404: no more pages, stop requesting
                        } else {
                            mHasRequestedMore = false;
                        }
                    }else {
                        mHasRequestedMore = false;
                    }

                } else {
                    mHasRequestedMore = false;
                }
                // Every other failure cleared the flag, so page drops back: a failed page 3 leaves
                // page at 2, and the next scroll asks for 3 again.
                if (!mHasRequestedMore) page--;
                pageProgress.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Stores the key, then reloads from page 1 with the current sort.
     */
    public void queryData(String key){
        this.key=key;
        freshData(1);
    }



    /**
     * Reloads page 1 and replaces the grid's contents. The list is hidden while the request runs
     * and shown again on every outcome.
     */
    void freshData(int refreshFlag) {
        hideList();
        // The flag stays set until page 1 arrives, so no page request runs beside it.
        page=1;
        mHasRequestedMore=true;
        UserInfoDt userInfoDt= Instances.GetUserCache(getActivity());
        SchoolClassDt schoolClassDt=Instances.GetCurrentSchool(getActivity());
        int schoolId=0;
        if(schoolClassDt==null){
            schoolId=userInfoDt.SchoolId;

        }else{
            schoolId=schoolClassDt.Id;

        }
        Map<String,Object> body=new ArrayMap<String,Object>();
        body.put("funCode","C1011");
        body.put("pageNum",1);
        body.put("pageSize",10);
        body.put("sort",sort);
        body.put("desc",desc);
        body.put("schoolId", schoolId);
        body.put("goodsType","0");
        body.put("gcid",-1);

        goodsServiceClient.getGoodsPage(body, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // The response list replaces the adapter's data instead of being appended, so
                // earlier pages are dropped.
                stageGridAdapter.setData(goodsDts);
                stageGridAdapter.notifyDataSetChanged();
                // Clearing the flag here turns paging back on, starting after page 1.
                mHasRequestedMore=false;
                showList();
            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null) {
                    if(error.getResponse()!=null) {
                        // A 404 shows an empty grid. Other failures show the list with its earlier
                        // contents and leave the flag set, so paging stays off until a later
                        // refresh succeeds.
                        if (error.getResponse().getStatus() == 404) {
                            stageGridAdapter.setData(new ArrayList<GoodsDt>());
                            stageGridAdapter.notifyDataSetChanged();
                            showList();
                        } else {
                            showList();
                        }
                    }else {
                        showList();
                    }

                } else {
                    showList();
                }
            }
        });
    }

}
