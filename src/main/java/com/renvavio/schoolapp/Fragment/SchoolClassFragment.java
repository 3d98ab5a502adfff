/*
 * Lets the user pick a school through three linked lists: the first shows the entries under parent
 * 0, the second the entries under the first-level pick, and the third the entries under the
 * second-level pick. The full entry list is fetched once through GoodsClassService and kept in
 * Instances.schoolClassDts, and each level is filtered from it with getSchoolClassDtParent. The
 * picks also live in Instances, so they outlast the fragment. Tapping a third-level entry stores
 * it as the current school and opens HomeActivity; when type is "login", a confirming dialog and a
 * server update come first. setType must have been called before that tap, since it reads type.
 */
package com.renvavio.schoolapp.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renvavio.schoolapp.Activity.HomeActivity;
import com.renvavio.schoolapp.Adapter.SchoolBigClassAdapter;
import com.renvavio.schoolapp.Adapter.SchoolSmallClassAdapter;
import com.renvavio.schoolapp.Adapter.SchoolSmallClassBAdapter;
import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;
import com.renvavio.schoolapp.R;
import com.renvavio.schoolapp.Rda.GoodsClassService;
import com.renvavio.schoolapp.Rda.Rest;
import com.renvavio.schoolapp.Rda.UserInfoService;
import com.renvavio.schoolapp.Utils.Instances;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SchoolClassFragment extends Fragment{

    /**
     * Third level, filled from the second-level pick; tapping here chooses the school.
     */
    ListView bigClassList;
    ListView smallClassList;
    /**
     * Second level, filled from the first-level pick.
     */
    ListView smallClassListB;
    SchoolBigClassAdapter bigClassAdapter;
    SchoolSmallClassAdapter smallClassAdapter;
    SchoolSmallClassBAdapter smallClassBAdapter;
    String type;
    /**
     * Only "login" is compared; any other value skips the dialog and the server call.
     */
    public void setType(String type) {
        this.type = type;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_class_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must come first, because setList, reached from initList, binds adapters to
        // these ListViews.
        initView();
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void initView(){
        bigClassList = (ListView) getView().findViewById(R.id.bigClassList);
        smallClassList = (ListView) getView().findViewById(R.id.smallClassList);
        smallClassListB = (ListView) getView().findViewById(R.id.smallClassListB);
    }
    /**
     * Reply handler for the one fetch initList may start.
     */
    Callback<List<SchoolClassDt>> callback = new Callback<List<SchoolClassDt>>() {
        @Override
        public void success(List<SchoolClassDt> schoolClassDts, Response response) {
            // Cached before the activity check.
            Instances.schoolClassDts = schoolClassDts;
            // Left before the reply: the list stays cached for the next open.
            if (getActivity() == null) return;
            setList();
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() == null) return;
            // Nothing is cached on failure, so the next open fetches again; the lists get no
            // adapters.
            Toast.makeText(getActivity(),"加载学校失败",Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Fetches only when nothing is cached; otherwise the lists are built at once from the cache.
     */
    void initList(){
        GoodsClassService goodsClassService = Rest.create(GoodsClassService.class);
        if(Instances.schoolClassDts == null) {
            goodsClassService.SchoolList(callback);
        }else{
            setList();
        }

    }
    /**
     * Builds the three adapters, with the second and third lists taken from the stored picks, and
     * wires each list's taps to refill the next list.
     */
    void setList(){
        // Defaults used when nothing is selected yet. The second and third lists below are filled
        // from the stored selection, so a reopened picker shows the last pick's cities and schools.
        if(Instances.schoolCurrSelected == null){
            Instances.schoolCurrSelected = new SchoolClassDt();
            Instances.schoolCurrSelected.Id = 105;
        }
        if(Instances.schoolCurrSelectedB == null){
            Instances.schoolCurrSelectedB = new SchoolClassDt();
            Instances.schoolCurrSelectedB.Id = 135;
        }
        smallClassAdapter = new SchoolSmallClassAdapter(getActivity());
        // Parent Id 0 selects the top level.
        smallClassAdapter.setData(Instances.getSchoolClassDtParent(0));
        AnimationAdapter animSmall = new SwingLeftInAnimationAdapter(smallClassAdapter);
        animSmall.setAbsListView(smallClassList);
        smallClassList.setAdapter(animSmall);
        smallClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolClassDt dt = (SchoolClassDt) parent.getAdapter().getItem(position);
                // The pick is stored, the first list redrawn and the second list refilled with its
                // children. The third list keeps its rows until a second-level entry is tapped.
                Instances.schoolCurrSelected = dt;
                smallClassAdapter.notifyDataSetChanged();
                smallClassBAdapter.setData(Instances.getSchoolClassDtParent(dt.Id));
                smallClassBAdapter.notifyDataSetChanged();
            }
        });
        smallClassBAdapter = new SchoolSmallClassBAdapter(getActivity());
        smallClassBAdapter.setData(Instances.getSchoolClassDtParent(Instances.schoolCurrSelected.Id));
        AnimationAdapter animSmallB = new SwingLeftInAnimationAdapter(smallClassBAdapter);
        animSmallB.setAbsListView(smallClassListB);
        smallClassListB.setAdapter(animSmallB);
        smallClassListB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolClassDt dt = (SchoolClassDt) parent.getAdapter().getItem(position);
                // Same as above, one level down: the third list is refilled with the children of
                // the tapped entry.
                Instances.schoolCurrSelectedB = dt;
                smallClassBAdapter.notifyDataSetChanged();
                bigClassAdapter.setData(Instances.getSchoolClassDtParent(dt.Id));
                bigClassAdapter.notifyDataSetChanged();
            }
        });
        bigClassAdapter = new SchoolBigClassAdapter(getActivity());
        bigClassAdapter.setData(Instances.getSchoolClassDtParent(Instances.schoolCurrSelectedB.Id));
        AnimationAdapter animBig = new SwingLeftInAnimationAdapter(bigClassAdapter);
        animBig.setAbsListView(bigClassList);
        bigClassList.setAdapter(animBig);
        bigClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SchoolClassDt dt = (SchoolClassDt) parent.getAdapter().getItem(position);
                // Stored before either branch, so in the "login" case the pick is kept even if the
                // dialog is cancelled.
                Instances.SetCurrentSchool(getActivity(),dt);
                if (type.equals("login")) {
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setTitle("同校卖")
                            .setMessage("您当前选择的学校是：" + dt.Name + "，选择后无法修改!")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UserInfoDt user = Instances.GetUserCache(getActivity());
                            UserInfoService userInfoService = Rest.create(UserInfoService.class);
                            // Sends the user's Id and the school's Id; the returned user replaces
                            // the cached one before HomeActivity opens.
                            userInfoService.school(user.Id, dt.Id, new Callback<UserInfoDt>() {
                                @Override
                                public void success(UserInfoDt userInfoDt, Response response) {
                                    Instances.SetUserCache(getActivity(), userInfoDt);
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), HomeActivity.class);
                                    startActivity(intent);
                                    // HomeActivity is started first, and this activity is finished
                                    // 100 ms later on the main thread.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getActivity().finish();
                                        }
                                    }, 100);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Nothing was saved: the user stays here and may confirm again.
                                    if (getActivity() == null) return;
                                    Toast.makeText(getActivity(), "处理失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).show();
                } else {
                    // Any other type gets no dialog and no server call and goes straight to
                    // HomeActivity, with the same delayed finish.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HomeActivity.class);
                    startActivity(intent);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    }, 100);
                }
            }});
    }

}
