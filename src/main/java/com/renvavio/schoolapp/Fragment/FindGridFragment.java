/*
 * Runs a discovery screen with a horizontal strip of categories fetched from the goods service and
 * a summary line for the chosen category. Below it sits either a staggered goods grid with endless
 * paging or a plain info list. onViewCreated wires the views, and doClassesAsyn then loads the
 * categories and selects the first one. Every selection, on first load or on a tap, goes through
 * defaultData, which stores gcid, asks collView for the summary and picks the grid or the list by
 * the category's state. The grid loaders share page, goodsCondition and mHasRequestedMore, and
 * showInfoData reuses the same goodsCondition object.
 */
package com.renvavio.schoolapp.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.renvavio.schoolapp.Activity.InfoDetailActivity;
import com.renvavio.schoolapp.Activity.SearchResultActivity;
import com.renvavio.schoolapp.Adapter.FindTitlesAdapter;
import com.renvavio.schoolapp.Adapter.InfoListAdapter;
import com.renvavio.schoolapp.Adapter.MerGoodsGridAdapter;
import com.renvavio.schoolapp.Base.BaseListFragment;
import com.renvavio.schoolapp.Base.HorizontalListView;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.Dto.GoodsDt;
import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Relies on BaseListFragment for setUp, hideList and showList; freshGoodsListData brackets each
 * first-page load with hideList and showList.
 */
public class FindGridFragment extends BaseListFragment {

    private final String TAG = "FindGridFragment";
    /**
     * Adapter of the category strip, given goodsClasses in initClassView and notified once the
     * categories arrive.
     */
    FindTitlesAdapter adapter;

    private HorizontalListView category;
    private FindTitlesAdapter categoryAdapter;

    /**
     * Scratch reference reused for whichever category icon was touched last; it holds no lasting
     * state.
     */
    ImageView categoryTitle;

    private ProgressBar pageProgress;
    private TextView className, total, goodsNum;

    private StaggeredGridView staggeredGridView;
    private ListView infoListView;

    private int mColumnWidthDip;
    private final int COLUMNWIDTHPX = 300;

    private MerGoodsGridAdapter merGoodsGridAdapter;
    private InfoListAdapter infoListAdapter;

    /**
     * Set while a category's first page loads, so the scroll listener cannot request page 2 before
     * it has arrived. It is cleared only after a successful load.
     */
    boolean mHasRequestedMore = true;

    /**
     * Grid page last requested: freshGoodsListData resets it to 1, and pageGoodsListData
     * increments it before each request, so the first scroll-triggered request asks for page 2.
     */
    private int page = 1;
    /**
     * Request body shared by the three loaders. freshGoodsListData replaces it, while
     * pageGoodsListData and showInfoData change it in place, so it must exist before
     * pageGoodsListData runs.
     */
    private GoodsCondition goodsCondition;

    private GoodsService goodsService;

    /**
     * Categories in strip order; strip positions index straight into this list.
     */
    private List<GoodsClassDt> goodsClasses;

    private int gcid; //类型id

    private int schoolId; //学校id

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_layout_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUI runs first because the other three use the views and service it assigns.
        // initClassView only starts a request, whose reply reaches defaultData after the grid and
        // list below are set up.
        setUp(this.getView());
        initUI();
        initClassView();
        initGoodsGridView();
        initInfoView();
    }

    //初始化界面
    void initUI() {
        category = (HorizontalListView) this.getView().findViewById(R.id.gridview);

        staggeredGridView = (StaggeredGridView) this.getView().findViewById(R.id.stageGrid);

        infoListView = (ListView) this.getView().findViewById(R.id.infoList);

        pageProgress = (ProgressBar) this.getView().findViewById(R.id.pageProgress);

        className = (TextView) this.getView().findViewById(R.id.className);
        total = (TextView) this.getView().findViewById(R.id.total);
        goodsNum = (TextView) this.getView().findViewById(R.id.goodsNum);

        // One client shared by all four requests this fragment sends.
        goodsService = Rest.createClient(GoodsService.class);

        goodsClasses = new ArrayList<>();

        // collView uses this value, read once here. The list loaders read the current school again
        // on every call. Without a current school, the user's own school is used.
        schoolId = currentSchoolId();
    }

    /**
     * The current school's id, or the user's own school when none is current.
     */
    int currentSchoolId() {
        SchoolClassDt current = Instances.GetCurrentSchool(getActivity());
        return current != null ? current.Id : Instances.GetUserCache(getActivity()).SchoolId;
    }

    //初始化顶部类型listview
    void initClassView() {
        adapter = new FindTitlesAdapter(getActivity());
        adapter.setData(goodsClasses);
        category.setAdapter(adapter);
        doClassesAsyn();
        category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Every visible icon is first switched to its alternate image, and then only the
                // tapped one gets its normal Head image back.
                defaultClassView(parent, position);
                categoryTitle = (ImageView) view.findViewById(R.id.category_title);
                Instances.imageLoader.displayImage(goodsClasses.get(position).getHead(), categoryTitle, Instances.options);

                //刷新商品列表
                GoodsClassDt data = goodsClasses.get(position);
                defaultData(data);
            }
        });
    }

    //初始化gridview
    void initGoodsGridView() {
        staggeredGridView.setEmptyView(this.getView().findViewById(android.R.id.empty));

        merGoodsGridAdapter = new MerGoodsGridAdapter(getActivity());
        ArrayList<GoodsDt> data = new ArrayList<>();
        merGoodsGridAdapter.setData(data);

        AnimationAdapter animCardArrayAdapter = new AlphaInAnimationAdapter(merGoodsGridAdapter);
        animCardArrayAdapter.setAbsListView(staggeredGridView);
        staggeredGridView.setAdapter(animCardArrayAdapter);
        staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Builds a search condition for the tapped item's seller (state 1, goods type 0,
                // its user id) and passes it as JSON with type "user" and the seller name behind a
                // leading space.
                GoodsDt goodsDt = (GoodsDt) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                GoodsCondition condition = new GoodsCondition();
                condition.State = 1;
                condition.GoodsType = 0;
                condition.setUserId(goodsDt.UserId);
                intent.putExtra("name", " " + goodsDt.UserName);
                intent.putExtra("type", "user");
                intent.putExtra("condition", Instances.gson.toJson(condition));
                intent.setClass(getActivity(), SearchResultActivity.class);
                startActivity(intent);
            }
        });

        staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Make sure we are not already fetching more data
                // and that list has been scrolled to the end
                if (!mHasRequestedMore) {
                    // Example: with item 6 first on screen, 4 visible and 10 in total, 6 + 4 = 10
                    // >= 10, so the next page is requested. The flag is set before the call so
                    // that later scroll events during the request start no second one.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen >= totalItemCount) {
                        mHasRequestedMore = true;
                        pageGoodsListData();
                    }
                }
            }
        });
    }

    //初始化资讯listview
    void initInfoView() {
        // The grid and this list share the same empty view; only the visible one of the two
        // matters.
        infoListView.setEmptyView(this.getView().findViewById(android.R.id.empty));

        ArrayList<GoodsDt> data = new ArrayList<>();

        infoListAdapter = new InfoListAdapter(getActivity());
        infoListAdapter.setData(data);

        infoListView.setAdapter(infoListAdapter);
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GoodsDt goodsDt = (GoodsDt) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                intent.putExtra("good", Instances.gson.toJson(goodsDt));
                intent.setClass(getActivity(), InfoDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    //类型信息总体处理
    private void defaultData(GoodsClassDt dt) {
        // Stored first because collView and the loaders read gcid when they build their requests.
        gcid = dt.getId();

        collView();
        // States 1 and 2 show the goods grid; any other state shows the info list.
        if (dt.getState() == 1 || dt.getState() == 2) {//商品
            staggeredGridView.setVisibility(View.VISIBLE);
            infoListView.setVisibility(View.GONE);
            freshGoodsListData();
        } else {//资讯
            staggeredGridView.setVisibility(View.GONE);
            infoListView.setVisibility(View.VISIBLE);
            showInfoData();
        }
    }

    //信息总体
    private void collView() {
        // Summary request for the chosen category. It uses the schoolId read once in initUI,
        // unlike the loaders, which read the school again on each call.
        GoodsCondition body = new GoodsCondition();
        body.setFunCode("C1006");
        body.setGcid(gcid);
        body.setSchoolId(schoolId);
        goodsService.getCollInfoForMerClass(body, new Callback<GoodsDt>() {
            @Override
            public void success(GoodsDt dt, Response response) {
                className.setText(dt.getGCName2());
                // Merchant and goods counts get their unit suffixes, so 5 merchants show as "5家".
                total.setText(dt.getMerNum() + "家");
                goodsNum.setText(dt.getGoodsNum() + "个商品");
            }

            @Override
            public void failure(RetrofitError error) {
                // Left before the reply: there is no screen to tell.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "加载分类失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //初始化异步类型数据
    private void doClassesAsyn() {
        // Fetches the strip's categories once. The reply is appended to goodsClasses, which stays
        // the list that the adapter and the click handlers index into.
        GoodsCondition body = new GoodsCondition();
        body.setFunCode("C1003");
        goodsService.getMerClassForFind(body, new Callback<List<GoodsClassDt>>() {
            @Override
            public void success(List<GoodsClassDt> goodsClassDts, Response response) {
                if (getActivity() == null) return;
                // A null or empty reply leaves the strip empty and starts no list load.
                if (goodsClassDts != null && goodsClassDts.size() != 0) {
                    goodsClasses.addAll(goodsClassDts);
                    adapter.notifyDataSetChanged();
                    // The first category is selected automatically, loading its summary and list
                    // just as a tap would.
                    defaultData(goodsClassDts.get(0));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(TAG, "InitGoodsClasses failure!");
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "加载分类失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //顶部类型点击后
    private void defaultClassView(AdapterView<?> parent, int position) {
        // Pairs visible child i with goodsClasses entry i.
        for (int i = 0; i < parent.getChildCount(); i++) {
            RelativeLayout ui = (RelativeLayout) parent.getChildAt(i);
            categoryTitle = (ImageView) ui.findViewById(R.id.category_title);
            GoodsClassDt gc = goodsClasses.get(i);
            // Inserts "2" before the last dot of Head, so "a/b.png" becomes "a/b2.png". A Head
            // without a dot makes lastIndexOf return -1, and substring then throws.
            String url = gc.Head.substring(0, gc.Head.lastIndexOf(".")) + "2" + gc.Head.substring(gc.Head.lastIndexOf("."));
            Instances.imageLoader.displayImage(url, categoryTitle, Instances.options);
        }
    }

    //重置商品列表
    void freshGoodsListData() {
        // Local value that hides the field, so each reload follows the school that is current now.
        int schoolId = currentSchoolId();
        hideList();
        page = 1;
        // Blocks scroll paging until this first page has arrived and cleared the flag in success.
        mHasRequestedMore = true;
        goodsCondition = new GoodsCondition();

        goodsCondition.setPageNum(1);
        // Grid pages hold 10 items, so the scroll trigger fetches 10 at a time.
        goodsCondition.setPageSize(10);
        goodsCondition.setFunCode("C1002");

        goodsCondition.setGcid(gcid);
        goodsCondition.setSchoolId(schoolId);
        goodsService.getGoodsPageForMerClass(goodsCondition, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // Replaces, not appends: the previous category's goods are dropped.
                merGoodsGridAdapter.setData(goodsDts);
                merGoodsGridAdapter.notifyDataSetChanged();
                showList();
                mHasRequestedMore = false;
            }

            @Override
            public void failure(RetrofitError error) {
                // On a 404 the grid is emptied; any other failure keeps the old items. In both
                // cases mHasRequestedMore stays set, so scroll paging stays off until the next
                // freshGoodsListData.
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    merGoodsGridAdapter.setData(new ArrayList<GoodsDt>());
                    merGoodsGridAdapter.notifyDataSetChanged();
                }
                showList();
            }
        });
    }

    //查询更多mer商品
    void pageGoodsListData() {
        //先获取学校id
        int schoolId = currentSchoolId();

        pageProgress.setVisibility(View.VISIBLE);
        // Incremented before sending, so after a fresh load (page 1) this request asks for page 2.
        ++page;
        goodsCondition.setPageNum(page);
        goodsCondition.setPageSize(10);
        goodsCondition.setFunCode("C1002");

        goodsCondition.setGcid(gcid);
        goodsCondition.setSchoolId(schoolId);
        goodsService.getGoodsPageForMerClass(goodsCondition, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                // An empty page leaves mHasRequestedMore set, so scrolling to the end asks for no
                // more until the category is reloaded.
                if (goodsDts.size() == 0) {
                    pageProgress.setVisibility(View.GONE);
                } else {
                    for (GoodsDt goodsDt : goodsDts) {
                        // Appends to the adapter's own list, so earlier pages stay in place.
                        merGoodsGridAdapter.getData().add(goodsDt);
                    }
                    merGoodsGridAdapter.notifyDataSetChanged();
                    mHasRequestedMore = false;
                    pageProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {

                }
                // The flag is not cleared here, so a failed page also stops further scroll paging.
                pageProgress.setVisibility(View.GONE);
            }
        });
    }

    //显示资讯
    void showInfoData() {
        int schoolId = currentSchoolId();
        pageProgress.setVisibility(View.VISIBLE);
        // Reuses the grid's condition object when one exists and creates one only when none does.
        if (goodsCondition == null) {
            goodsCondition = new GoodsCondition();
        }
        goodsCondition.setPageNum(1);
        // One page of up to 100 items; the info list has no scroll paging.
        goodsCondition.setPageSize(100);
        goodsCondition.setFunCode("C1002");

        goodsCondition.setGcid(gcid);
        goodsCondition.setSchoolId(schoolId);
        goodsService.getGoodsPageForMerClass(goodsCondition, new Callback<List<GoodsDt>>() {
            @Override
            public void success(List<GoodsDt> goodsDts, Response response) {
                infoListAdapter.setData(goodsDts);
                infoListAdapter.notifyDataSetChanged();
                showList();
                mHasRequestedMore = false;
                pageProgress.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                // A 404 means the category has no info: the previous category's items go.
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    infoListAdapter.setData(new ArrayList<GoodsDt>());
                    infoListAdapter.notifyDataSetChanged();
                }
                pageProgress.setVisibility(View.GONE);
            }
        });
    }
}
