/*
 * Shows goods categories in an animated list and opens a search for the tapped one. The category
 * tree is fetched from the server only while Instances.goodsClassDtList is null and is then kept
 * there, so later opens build the list straight from that cache. A tap builds a GoodsCondition
 * from the category and the cached user's city and sends it as JSON. The category's State chooses
 * between the goods search screen and the info search screen.
 */
package com.renvavio.schoolapp.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvavio.schoolapp.Activity.SearchInfoResultActivity;
import com.renvavio.schoolapp.Activity.SearchResultActivity;
import com.renvavio.schoolapp.Adapter.InitClassAdapter;
import com.renvavio.schoolapp.Base.BaseListFragment;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.GoodsCondition;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsClassService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassFragment extends BaseListFragment {
    ListView initList;
    InitClassAdapter initClassAdapter;
    TextView classQuery;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_class,container,false);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The inflated root goes to the base class's setUp before anything else.
        setUp(getView());
        // The shared image loader is set up only once; later opens skip the init.
        if (!Instances.imageLoader.isInited()) {
            Instances.imageLoader.init(new ImageLoaderConfiguration.Builder(getActivity()).build());
        }
        initView();
        initList();
    }
    void setList(GoodsClassDt goodsClassDt){

    }
    void initView(){
        initList = (ListView) getView().findViewById(R.id.initList);
    }
    void initList(){
        // A service is created on every call, but the request is sent only when nothing is cached.
        // A cached empty list still goes straight to setInitList.
        GoodsClassService goodsClassService = Rest.create(GoodsClassService.class);
        if (Instances.goodsClassDtList==null){
            //初始化分类列表,获取分类结构列表
            goodsClassService.List(callback);
        }else{
            setInitList();
        }
    }
    void setInitList(){
        initClassAdapter = new InitClassAdapter(getActivity());
        // The adapter is filled from the cached tree through Instances.getGoodsClassDtParent
        // rather than from a callback argument, so the cache must be set first.
        initClassAdapter.setData(Instances.getGoodsClassDtParent(0,1000));
        AnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(initClassAdapter);
        // The animation wrapper is given the ListView before it becomes the list's adapter, so it
        // knows which view's rows to swing in from the left.
        animationAdapter.setAbsListView(initList);
        initList.setAdapter(animationAdapter);
        initList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is kept in the shared Instances.fragCurrSelected, overwritten on
                // every tap.
                Instances.fragCurrSelected = (GoodsClassDt) parent.getAdapter().getItem(position);
                GoodsCondition condition = new GoodsCondition();
                condition.State = 1;
                condition.CityId = Instances.GetUserCache(getActivity()).CityId;
                condition.setGcid(Instances.fragCurrSelected.Id);
                Intent intent = new Intent();
                intent.putExtra("name", Instances.fragCurrSelected.Name);
                // Example: a category with State 3 gets GoodsType 1 and opens
                // SearchInfoResultActivity. Any State outside 1 to 4 builds the intent but starts
                // nothing.
                if (Instances.fragCurrSelected.State == 2
                        || Instances.fragCurrSelected.State == 1) {
                    // 分类状态为1或2时搜索物品
                    condition.GoodsType = 0;
                    intent.putExtra("type", "goodClass");
                    // The condition travels as a JSON string made by the shared Gson, next to the
                    // type "goodClass" and the category name.
                    intent.putExtra("condition", Instances.gson.toJson(condition));
                    intent.setClass(getActivity(), SearchResultActivity.class);
                    getActivity().startActivity(intent);
                } else if (Instances.fragCurrSelected.State == 3
                        || Instances.fragCurrSelected.State == 4) {
                    // 分类状态为3或4时搜索信息
                    condition.GoodsType = 1;
                    intent.putExtra("type", "goodClass");
                    intent.putExtra("condition", Instances.gson.toJson(condition));
                    intent.setClass(getActivity(), SearchInfoResultActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    Callback<List<GoodsClassDt>> callback = new Callback<List<GoodsClassDt>>() {
        @Override
        public void success(List<GoodsClassDt> goodsClassDts, Response response) {
            Instances.goodsClassDtList = goodsClassDts;
            // Left before the reply: the list stays cached for the next open.
            if (getActivity() == null) return;
            setInitList();
        }

        @Override
        public void failure(RetrofitError error) {
            // A failure leaves the cache null, so the request is tried again the next time the
            // fragment's view is created. The toast is skipped once the fragment is detached.
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), "加载分类失败,请重试", Toast.LENGTH_SHORT).show();
        }
    };
}
