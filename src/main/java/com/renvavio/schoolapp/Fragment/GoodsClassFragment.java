/*
 * Shows two linked category lists, one of top-level categories and one of children of the selected
 * category. initList is the entry point: it stores type, fetches the categories from
 * GoodsClassService only when Instances.goodsClassDtList is not cached yet, and then setList
 * builds both lists. The selection lives in the shared Instances.fragCurrSelected, which defaults
 * to id 1 for type 0 and id 9 otherwise. Tapping an entry in the child list posts it through
 * Instances.GOODS_CLASS_EB and finishes the host activity 200 ms later.
 */
package com.renvavio.schoolapp.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.renvavio.schoolapp.Adapter.BigClassAdapter;
import com.renvavio.schoolapp.Adapter.SmallClassAdapter;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsClassService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodsClassFragment extends Fragment {

    private static String TAG = "GoodsClassFragment";

    ListView smallClassList;
    ListView bigClassList;
    BigClassAdapter bigClassAdapter;
    SmallClassAdapter smallClassAdapter;
    /**
     * 0 selects the publish-goods lookups and any other value the info lookups; set by initList
     * and read again when the callback replies.
     */
    int type;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_class_add, container, false);
    }

    /**
     * 分类列表
     */
    Callback<List<GoodsClassDt>> callback = new Callback<List<GoodsClassDt>>() {
        @Override
        public void success(List<GoodsClassDt> goodsClassDts, Response response) {
            // Caches the list globally, then builds the lists for the type initList was given.
            Instances.goodsClassDtList = goodsClassDts;
            for (GoodsClassDt gc : goodsClassDts) {
            }
            // Left before the reply: the list stays cached for the next open.
            if (getActivity() == null) return;
            setList(type);
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), "加载分类失败", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    void initView() {
        bigClassList = (ListView) this.getView().findViewById(R.id.bigClassList);
        smallClassList = (ListView) this.getView().findViewById(R.id.smallClassList);
    }

    /**
     * Must be called after onCreateView has returned, because initView looks the lists up through
     * getView().
     */
    public void initList(int type) {
        this.type = type;
        initView();
        GoodsClassService goodsClassService = Rest.create(GoodsClassService.class);
        // Once the list is cached, no request is sent and the cached list is used as it is.
        if (Instances.goodsClassDtList == null) {
            goodsClassService.List(callback);
        } else {
            setList(type);
        }
    }

    void setList(int type) {
        // Defaults apply only when nothing is selected yet, so a selection made on an earlier open
        // carries over.
        if (Instances.fragCurrSelected == null) {
            if (type == 0) {
                Instances.fragCurrSelected = new GoodsClassDt();
                Instances.fragCurrSelected.Id = 1;
            } else {
                Instances.fragCurrSelected = new GoodsClassDt();
                Instances.fragCurrSelected.Id = 9;
            }

        }

        smallClassAdapter = new SmallClassAdapter(getActivity());
        if (type == 0) {
            // Parent id 0 picks the top-level categories for this list.
            smallClassAdapter.setData(Instances.getLimitClassDtParentPub(0));
        } else {
            smallClassAdapter.setData(Instances.getInfoLimitClassDtParent(0));
        }

        AnimationAdapter animSmall = new SwingLeftInAnimationAdapter(smallClassAdapter);

        animSmall.setAbsListView(smallClassList);
        smallClassList.setAdapter(animSmall);
        smallClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GoodsClassDt goodsClassDt = (GoodsClassDt) adapterView.getAdapter().getItem(i);
                // The tapped category becomes the shared selection, and the other list is refilled
                // with its children.
                Instances.fragCurrSelected = goodsClassDt;
                smallClassAdapter.notifyDataSetChanged();
                if (type == 0) {
                    bigClassAdapter.setData(Instances.getPublishGoodsClassDtParent(goodsClassDt.Id));
                } else {
                    bigClassAdapter.setData(Instances.getPublishInfoGoodsClassDtParent(goodsClassDt.Id));
                }
                bigClassAdapter.notifyDataSetChanged();
            }
        });

        bigClassAdapter = new BigClassAdapter(getActivity());
        bigClassAdapter.setStatic(true);
        if (type == 0) {
            // Initial children come from the current selection, for example id 1 on a first open
            // with type 0.
            bigClassAdapter.setData(Instances.getPublishGoodsClassDtParent(Instances.fragCurrSelected.Id));
        } else {
            bigClassAdapter.setData(Instances.getPublishInfoGoodsClassDtParent(Instances.fragCurrSelected.Id));
        }


        AnimationAdapter animBig = new SwingLeftInAnimationAdapter(bigClassAdapter);
        animBig.setAbsListView(bigClassList);
        bigClassList.setAdapter(animBig);
        bigClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GoodsClassDt goodsClassDt = (GoodsClassDt) adapterView.getAdapter().getItem(i);
                // Hands the chosen category to whoever listens on Instances.GOODS_CLASS_EB before
                // the screen closes.
                Instances.GOODS_CLASS_EB.post(goodsClassDt);
                // The Handler is created on the main thread here, so the finish runs there 200 ms
                // after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A second quick tap finds the screen already closed.
                        if (getActivity() != null) getActivity().finish();
                    }
                }, 200);
            }
        });
    }
}
