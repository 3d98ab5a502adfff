/*
 * Holds process-wide static state: server addresses taken from system properties with fallbacks,
 * one Gson with a fixed date format, several EventBus channels, and an image loader configured
 * once at class load. The category lists goodsClassDtList and schoolClassDts are never filled by
 * this class. The filter and title methods only scan those lists by ParentId, State, Id or the
 * isChecked flag. Most of them return null while a list is unset. The current school and the user
 * are kept in preferences as JSON and read back through the same gson.
 */
package com.renvavio.schoolapp.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavio.schoolapp.Dto.GoodsClassDt;
import com.renvavio.schoolapp.Dto.SchoolClassDt;
import com.renvavio.schoolapp.Dto.UserInfoDt;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Instances {
    /**
     * Read once when the class loads; setting the system property afterwards has no effect.
     */
    public final static String REQ_URL = System.getProperty("schoolapp.reqUrl", "http://203.0.113.10:28606/");
    private static String TAG = "Instances";
    public static String ServerIpAndPort = System.getProperty("schoolapp.server", "203.0.113.10:8888");

    /**
     * Built from ServerIpAndPort during class initialization, so reassigning ServerIpAndPort later
     * does not change this URL.
     */
    public static String ImageBaseUrl = "http://" + ServerIpAndPort + "/photos/";
    /**
     * The same date pattern applies to both writing and parsing Date fields, so cached JSON
     * round-trips through this instance.
     */
    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    public static EventBus GOODS_CLASS_EB = new EventBus();    //二手商品点击事件
    public static EventBus PHOTO_RESULT = new EventBus();    //照片选择后的接收事件
    public static EventBus FIND_SCHOOL_EB = new EventBus();    //学校点击事件
    public static GoodsClassDt fragCurrSelected;
    public static String USER_TYPE;    // 为"2"时只取Id小于1000的分类
    public static SchoolClassDt schoolCurrSelected;
    public static SchoolClassDt schoolCurrSelectedB;

    public static EventBus FILTER = new EventBus();

    public static List<GoodsClassDt> goodsClassDtList;  //用于二手物品分类
    public static List<SchoolClassDt> schoolClassDts;  //用于学校分类

    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    public static void SetCurrentSchool(Context context, SchoolClassDt dt) {
        // Stored as JSON under the "currentSchool" key; GetCurrentSchool reads the same key.
        PreferenceUtils.setPrefString(context, "currentSchool", gson.toJson(dt));
    }

    public static SchoolClassDt GetCurrentSchool(Context context) {
        String userStr = PreferenceUtils.getPrefString(context, "currentSchool", "");
        // Parses only when Common.NullOrEmpty(userStr) is false; otherwise null is returned, as
        // for the "" default of an absent key.
        return !Common.NullOrEmpty(userStr) ? gson.fromJson(userStr, SchoolClassDt.class) : null;
    }

    public static void SetUserCache(Context context, UserInfoDt dt) {
        // Stored as JSON under "schoolUser", mirrored by GetUserCache.
        PreferenceUtils.setPrefString(context, "schoolUser", gson.toJson(dt));
    }

    public static UserInfoDt GetUserCache(Context context) {
        String userStr = PreferenceUtils.getPrefString(context, "schoolUser", "");
        return !Common.NullOrEmpty(userStr) ? gson.fromJson(userStr, UserInfoDt.class) : null;
    }

    static {
        // ImageLoader is a library singleton; the shared options add a 20 ms delay before loading
        // and cache in both memory and disk.
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(20)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static List<GoodsClassDt> getGoodsClassDtParent(int _id) {
        // Null here means the categories are not loaded. When they are loaded but nothing matches,
        // the method returns an empty list instead.
        if (goodsClassDtList == null) {
            return null;
        }
        List<GoodsClassDt> list = new ArrayList<>();
        for (GoodsClassDt dt : goodsClassDtList) {
            // Keeps direct children of _id in the order they appear in the list.
            if (dt.ParentId == _id) {
                list.add(dt);
            }
        }
        return list;
    }

    public static List<GoodsClassDt> getGoodsClassDtParent(int _id, int removeId) {
        if (goodsClassDtList == null) {
            return null;
        }
        List<GoodsClassDt> list = new ArrayList<>();
        for (GoodsClassDt dt : goodsClassDtList) {
            // Same child filter, also skipping the entry whose Id equals removeId.
            if (dt.ParentId == _id && dt.Id != removeId) {
                list.add(dt);
            }
        }
        return list;
    }

    public static List<GoodsClassDt> getPublishGoodsClassDtParent(int _id) {
        if (goodsClassDtList == null) {
            return null;
        }
        List<GoodsClassDt> list = new ArrayList<>();
        for (GoodsClassDt dt : goodsClassDtList) {
            // Only children whose State is 1 are kept.
            if (dt.State == 1 && dt.ParentId == _id) {
                list.add(dt);
            }
        }
        return list;
    }

    public static List<GoodsClassDt> getPublishInfoGoodsClassDtParent(int _id) {
        if (goodsClassDtList == null) {
            return null;
        }
        List<GoodsClassDt> list = new ArrayList<>();
        for (GoodsClassDt dt : goodsClassDtList) {
            // Only children whose State is 3 are kept.
            if (dt.State == 3 && dt.ParentId == _id) {
                list.add(dt);
            }
        }
        return list;
    }

    public static List<Integer> getSelectedItemIds() {
        List<Integer> list = new ArrayList<>();
        // Collects the Ids of every checked entry, in list order. There is no null check on
        // goodsClassDtList here.
        for (GoodsClassDt dt : goodsClassDtList) {
            if (dt.isChecked){
                list.add(dt.Id);
            }
        }
        return list;
    }

    public static void ResetSelected(){
        // Clears the isChecked flag on every entry so that getSelectedItemIds and getSelectedTitle
        // then find nothing.
        for (GoodsClassDt dt : goodsClassDtList) {
            if (dt.isChecked){
                dt.isChecked = false;
            }
        }
    }

    public static String getSelectedTitle(){
        if (goodsClassDtList == null) {
            return "";
        }
        String title = "";
        for (GoodsClassDt dt : goodsClassDtList) {
            if (dt.isChecked){
                // Each checked name is followed by a slash. For checked names A and B, title
                // becomes "A/B/", and the trailing slash is then cut to give "A/B".
                title+=dt.Name+"/";
            }
        }
        if (!title.equals("")){
            title=title.substring(0,title.length()-1);
        }
        return title;
    }

    public static List<GoodsClassDt> getLimitClassDtParent(int _id) {
        if (goodsClassDtList == null) {
            return null;
        }
        List<GoodsClassDt> list = new ArrayList<>();
        for (GoodsClassDt dt : goodsClassDtList) {
            // Applies the same State 1 child filter as getPublishGoodsClassDtParent.
            if (dt.State == 1 && dt.ParentId == _id) {
                list.add(dt);
            }
        }
        return list;
    }

    public static List<GoodsClassDt> getLimitClassDtParentPub(int _id) {
        if (goodsClassDtList == null) {
            return null;
        }
        List<GoodsClassDt> list = new ArrayList<>();
        for (GoodsClassDt dt : goodsClassDtList) {
            if (dt.State == 1 && dt.ParentId == _id) {
                // "2".equals(USER_TYPE) is false when USER_TYPE is null, so an unset type takes
                // the unrestricted branch.
                if ("2".equals(USER_TYPE)){
                    // For user type "2", the result is further limited to Ids below 1000. For
                    // example, a State 1 child with Id 1005 is dropped.
                    if (dt.Id<1000){
                        list.add(dt);
                    }
                }else {
                    list.add(dt);
                }
            }
        }
        return list;
    }

    public static List<GoodsClassDt> getInfoLimitClassDtParent(int _id) {
        if (goodsClassDtList == null) {
            return null;
        }
        List<GoodsClassDt> list = new ArrayList<>();
        for (GoodsClassDt dt : goodsClassDtList) {
            // Applies the same State 3 child filter as getPublishInfoGoodsClassDtParent.
            if (dt.State == 3 && dt.ParentId == _id) {
                list.add(dt);
            }
        }
        return list;
    }

    public static List<SchoolClassDt> getSchoolClassDtParent(int _id) {
        if (schoolClassDts == null) {
            return null;
        }
        List<SchoolClassDt> list = new ArrayList<>();
        for (SchoolClassDt dt : schoolClassDts) {
            // Same direct-child filter, applied to the school list.
            if (dt.ParentId == _id) {
                list.add(dt);
            }
        }
        return list;
    }

    public static String getSubTitle(int _id) {
        if (goodsClassDtList == null) {
            // Unlike getSelectedTitle, an unset list yields null rather than "".
            return null;
        }
        String title = "";
        for (GoodsClassDt dt : goodsClassDtList) {
            if (dt.ParentId == _id) {
                // Joins the names of the direct children of _id with "/", trimming the final
                // slash. With no children, the result is "".
                title+=dt.Name+"/";
            }
        }
        if (!title.equals("")){
            title=title.substring(0,title.length()-1);
        }
        return title;
    }

    public static String getSchoolSubTitle(int _id) {
        if (schoolClassDts == null) {
            return null;
        }
        String title = "";
        for (SchoolClassDt dt : schoolClassDts) {
            // Same slash-joined child titles, taken from the school list.
            if (dt.ParentId == _id) {
                title+=dt.Name+"/";
            }
        }
        if (!title.equals("")){
            title=title.substring(0,title.length()-1);
        }
        return title;
    }

    public static String getParentName(int _id) {
        if (goodsClassDtList == null) {
            return null;
        }
        String name = "";
        for (GoodsClassDt dt : goodsClassDtList) {
            // The loop does not stop at a match, so with duplicate Ids the last match wins. When
            // nothing matches, the result is "".
            if (dt.Id == _id) {
                name = dt.Name;
            }
        }
        return name;
    }

    public static String getSchoolParentName(int _id) {
        if (schoolClassDts == null) {
            return null;
        }
        String name = "";
        for (SchoolClassDt dt : schoolClassDts) {
            // Same last-match lookup by Id over the school list.
            if (dt.Id == _id) {
                name = dt.Name;
            }
        }
        return name;
    }
}
