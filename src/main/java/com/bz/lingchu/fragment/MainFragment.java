/*
 * Builds the home screen: one view tree is inflated in onCreate, and initViews wires its
 * recommended cookbook pager, match and activity list, recommended user page and post list. Every
 * onResume sends four requests keyed by the current user id, and each of the four response
 * handlers parses the JSON envelope and passes the result array to the matching show method, which
 * rebuilds only its own section. The productions list is kept index-aligned with the cookbook
 * pages so that a page click can find its full record by id. The posts list is shared with a
 * broadcast receiver that bumps a post's comment count. initViews must run before any response
 * arrives, because the show methods write into the fields it creates.
 */
package com.bz.lingchu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.ActiveDetailActivity;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.MatchDetailActivity;
import com.bz.lingchu.activity.NewsDetailActivity;
import com.bz.lingchu.activity.UserDetailActivity;
import com.bz.lingchu.adapter.ActivityListAdapter;
import com.bz.lingchu.adapter.MainCookBookAdapter;
import com.bz.lingchu.adapter.MainPagerViewAdapter;
import com.bz.lingchu.adapter.NewsListAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.Post;
import com.bz.lingchu.bean.ProductionInfo;
import com.bz.lingchu.bean.RecipeMetrics;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的配方书页面
 * 
 */
public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener,
        UiUtil.ResultCallback {

    // 根布局组件
    private View rootView;

    /**
     * 配方书相关变量
     */

    // 当前配方书 pagerview 位置
    private int currentCookBookPosition;
    // 配方书滑动视图组件
    private ViewPager cookBookPager = null;
    // 配方书适配器
    private MainCookBookAdapter cookBookAdapter;
    // 配方书页面数据源
    private ArrayList<View> cookBookViews;
    // 配方书数据对象
    private List<ProductionInfo> productions;

    /**
     * 赛事、活动列表相关变量
     */

    // 赛事、活动列表组件
    private ListView matchList;
    // 赛事、活动列表数据源
    private List<RecipeMetrics> matches;

    /**
     * 推荐会员相关变量
     */

    // 推荐会员滑动视图组件
    private ViewPager recommendPager;
    // 推荐会员页面数据源
    private ArrayList<View> recommendViews;

    // 推荐会员头像组件和对应的名称文本
    private TextView userName1Text;
    private TextView userName2Text;
    private TextView userName3Text;
    /**
     * The three portrait, role-icon and name slots are filled by position 0, 1 and 2 of the
     * recommended user response.
     */
    private ImageView userPortrait1;
    private ImageView userRole1Icon;
    private ImageView userPortrait2;
    private ImageView userRole2Icon;
    private ImageView userPortrait3;
    private ImageView userRole3Icon;

    /**
     * 帖子相关变量
     */

    // 帖子列表
    private ListView newsList;
    // 查看更多文本
    private TextView moreNewsText;
    // 帖子列表适配器
    private NewsListAdapter newsAdapter;
    // 帖子列数据源
    private List<Post> posts;

    // 获取该用户相关配方书请求回调
    // A reply that comes after the fragment has left its activity (e.g. the screen was closed
    // while the request of onResume was pending) is dropped, as are the other three handlers'.
    private final AsyncHttpResponseHandler cookBookHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            if (getActivity() == null)
                return;
            UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (getActivity() == null)
                return;
            // The body is decoded with the platform default charset before being parsed as a JSON
            // object.
            String dataStr = new String(responseBody);
            JSONObject data = null;
            try {
                data = new JSONObject(dataStr);
                // The envelope must have status "success". Any other status shows the server's
                // "msg" text. A missing key or malformed JSON, here or inside showCookBooks,
                // reaches the catch and shows the data format error instead.
                if (data.getString("status").equals("success")) {
                    // An empty result array skips showCookBooks, so the cookbook pages from the
                    // previous load stay on screen.
                    if (data.getJSONArray("result").length() > 0) {
                        showCookBooks(data.getJSONArray("result"));
                    }
                } else {
                    UiUtil.showToast(getActivity(), data.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(getActivity(),
                        R.string.abnormal_data_format);
            }
        }
    };

    // 获取赛事、活动的请求回调
    private final AsyncHttpResponseHandler matchHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            if (getActivity() == null)
                return;
            UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (getActivity() == null)
                return;
            String dataStr = new String(responseBody);
            JSONObject data = null;
            try {
                data = new JSONObject(dataStr);
                if (data.getString("status").equals("success")) {
                    if (data.getJSONArray("result").length() > 0) {
                        // Same envelope handling as the cookbook handler; an empty result leaves
                        // the previous match list in place.
                        showMatches(data.getJSONArray("result"));
                    }
                } else {
                    UiUtil.showToast(getActivity(), data.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(getActivity(),
                        R.string.abnormal_data_format);
            }
        }
    };

    // 获取推荐会员的请求回调
    private final AsyncHttpResponseHandler recommendHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            if (getActivity() == null)
                return;
            UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (getActivity() == null)
                return;
            String dataStr = new String(responseBody);
            JSONObject data = null;
            try {
                data = new JSONObject(dataStr);
                if (data.getString("status").equals("success")) {
                    if (data.getJSONArray("result").length() > 0) {
                        // An empty result leaves the three user slots showing whatever the last
                        // load put there.
                        showRecommendUsers(data.getJSONArray("result"));
                    }
                } else {
                    UiUtil.showToast(getActivity(), data.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(getActivity(),
                        R.string.abnormal_data_format);
            }
        }
    };

    // 获取帖子列表的请求回调
    private final AsyncHttpResponseHandler newsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            if (getActivity() == null)
                return;
            UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (getActivity() == null)
                return;
            String dataStr = new String(responseBody);
            JSONObject data = null;
            try {
                data = new JSONObject(dataStr);
                if (data.getString("status").equals("success")) {
                    if (data.getJSONArray("result").length() > 0) {
                        // An empty result keeps the old posts list, which the comment receiver
                        // then goes on updating.
                        showNews(data.getJSONArray("result"));
                    }
                } else {
                    UiUtil.showToast(getActivity(), data.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(getActivity(),
                        R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Increments a post's comment count when the "main.news.broadcast.action" broadcast arrives.
     * The "item" extra is the post's index in posts and defaults to 0 when absent. For example,
     * item=2 on a post with commentTotal 5 sets it to 6 and redraws the list.
     */
    BroadcastReceiver commentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("item", 0);
            // This ignores broadcasts that arrive before showNews has run, or that carry an index
            // outside the list; with three posts, item=3 is dropped.
            if (posts == null || newsAdapter == null || position < 0
                    || position >= posts.size()) {
                return;
            }
            posts.get(position).setCommentTotal(
                    posts.get(position).getCommentTotal() + 1);
            newsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Scans every entry, so if ids repeat the last match wins. When no id matches, it returns a
     * fresh empty ProductionInfo rather than null, so the detail intent always carries an object.
     */
    private ProductionInfo findProductionById(int id) {
        ProductionInfo p = new ProductionInfo();
        for (int i = 0; i < productions.size(); i++) {
            if (productions.get(i).getId() == id) {
                p = productions.get(i);
            }
        }
        return p;
    }

    /**
     * 初始化界面
     */
    public void initViews() {

        /***************************** 配方书组件 *****************************/
        cookBookPager = (ViewPager) rootView
                .findViewById(R.id.main_fragment_cook_book_view_pager);
        // These lists start empty so that the show methods can clear and refill them on each load.
        productions = new ArrayList<ProductionInfo>();
        cookBookViews = new ArrayList<View>();
        // The adapter is given the cookBookViews list, which showCookBooks clears and refills in
        // place instead of replacing.
        cookBookAdapter = new MainCookBookAdapter(cookBookViews);
        // This is the only assignment to this field, so each reload puts the pager back on its
        // first page.
        currentCookBookPosition = 0;
        /***************************** 赛事、活动列表组件 *****************************/
        matchList = (ListView) rootView
                .findViewById(R.id.main_fragment_match_lv);
        matches = new ArrayList<RecipeMetrics>();
        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Type "match" opens the match screen with id and status as string extras; for
                // example id 7 and status 1 become "7" and "1". Any other type opens the activity
                // screen with the id as an int extra under "matchId".
                if ("match".equals(matches.get(position).getType())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MatchDetailActivity.class);
                    intent.putExtra("id", "" + matches.get(position).getId());
                    intent.putExtra("status",
                            "" + matches.get(position).getStatus());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActiveDetailActivity.class);
                    intent.putExtra("matchId", matches.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        /***************************** 推荐会员组件 *****************************/
        LayoutInflater inflater = getActivity().getLayoutInflater();
        recommendViews = new ArrayList<View>();
        View temp = inflater.inflate(R.layout.main_recomm_users, null);

        userName1Text = (TextView) temp.findViewById(R.id.main_recomm_tv_user1);
        userName2Text = (TextView) temp.findViewById(R.id.main_recomm_tv_user2);
        userName3Text = (TextView) temp.findViewById(R.id.main_recomm_tv_user3);
        userPortrait1 = (ImageView) temp.findViewById(R.id.main_recomm_iv_user1);
        userRole1Icon = (ImageView) temp.findViewById(R.id.main_recomm_iv_v1);
        userPortrait2 = (ImageView) temp.findViewById(R.id.main_recomm_iv_user2);
        userRole2Icon = (ImageView) temp.findViewById(R.id.main_recomm_iv_v2);
        userPortrait3 = (ImageView) temp.findViewById(R.id.main_recomm_iv_user3);
        userRole3Icon = (ImageView) temp.findViewById(R.id.main_recomm_iv_v3);

        recommendViews.add(temp);
        recommendPager = (ViewPager) rootView.findViewById(R.id.main_view_pager);
        recommendPager.setAdapter(new MainPagerViewAdapter(getActivity(),
                recommendViews));
        recommendPager.setCurrentItem(0);
        /***************************** 帖子组件 *****************************/
        newsList = (ListView) rootView.findViewById(R.id.main_fragment_news_lv);
        moreNewsText = (TextView) rootView
                .findViewById(R.id.main_fragment_tv_more);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsDetailActivity.class);
                // The whole Post object goes into the intent, so Post must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("post", posts.get(position));
                getActivity().startActivity(intent);
            }
        });
        moreNewsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the host activity's static tab host to tab index 3 instead of opening a
                // new screen.
                MainActivity.tabHost.setCurrentTab(3);
            }
        });
    }

    @Override
    public void onResult(String result) {
        // UiUtil calls this back because the fragment passes itself as the callback in
        // showLoginDialog and to NewsListAdapter. The result string is ignored: any callback opens
        // login and finishes the activity.
        AppUtil.startLoginAndFinish(getActivity());
    }

    /**
     * 显示配方书
     * 
     * @param data
     * @throws JSONException
     */
    public void showCookBooks(JSONArray data) throws JSONException {
        // Both parallel lists are cleared together, so page i and productions entry i always
        // describe the same response item.
        if (cookBookViews.size() > 0)
            cookBookViews.clear();
        if (productions.size() > 0)
            productions.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject perObj = data.getJSONObject(i);
            // Each page is the inner layout of a freshly inflated item view, inflated without a
            // parent.
            final LinearLayout onePage = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(R.layout.item_main_cook_book, null)
                    .findViewById(R.id.item_main_cook_book_layout);
            /*
             * 最外层的线性布局建立了Tag和id
             */
            onePage.setTag(perObj.getInt("id"));
            // The item id doubles as the view id; the click handler reads it back through getId to
            // look up the matching ProductionInfo.
            onePage.setId(perObj.getInt("id"));
            ImageView production = (ImageView) onePage
                    .findViewById(R.id.production_iv_production);
            TextView name = (TextView) onePage
                    .findViewById(R.id.production_tv_name);
            RatingBar score = (RatingBar) onePage
                    .findViewById(R.id.production_rb_score);
            TextView productionScore = (TextView) onePage
                    .findViewById(R.id.production_tv_score);
            TextView materialPrize = (TextView) onePage
                    .findViewById(R.id.production_tv_MaterialPrize);
            TextView attribute = (TextView) onePage
                    .findViewById(R.id.production_tv_attribute);
            TextView sellingPoints = (TextView) onePage
                    .findViewById(R.id.production_tv_sellingPoints);
            // Only the first product image is shown. With an empty array the fixed server prefix
            // alone is passed to the image loader.
            String imageUrl = perObj.getJSONArray("productImageDir").length() > 0 ? perObj
                    .getJSONArray("productImageDir").get(0).toString() : "";
            ImageLoader.getInstance().displayImage(
                    "http://www.cookserver.example:8080/app"
                            + imageUrl, production, AppContext
                            .getInstance().imageOptions);
            name.setText(perObj.getString("cookName"));
            // score arrives as a string and is parsed to a float; for example "4.5" fills four and
            // a half stars and the label reads "4.5分".
            score.setRating(Float.parseFloat(perObj.getString("score")));
            productionScore.setText(perObj.getString("score") + "分");
            materialPrize.setText("￥" + perObj.getInt("materialPrice"));
            // This joins style, method, taste and cooking time with slashes; for example 川菜, 炒, 麻辣
            // and 15 give "川菜/炒/麻辣/15分钟".
            attribute.setText(perObj.getString("cookStyle") + "/"
                    + perObj.getString("cookingMethod") + "/"
                    + perObj.getString("taste") + "/"
                    + perObj.getInt("cookingTime") + "分钟");
            sellingPoints.setText(perObj.getString("sellingPoints"));
            // The page is captured as final so that the click can read its id at click time and
            // pass the full record to the detail screen.
            onePage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CookBookDetailActivity.class);
                    intent.putExtra("productionInfo",
                            findProductionById(onePage.getId()));
                    startActivity(intent);
                }
            });
            cookBookViews.add(onePage);

            // The full record is built from the same JSON object as the page, so it is added to
            // productions at the same index as the view.
            ProductionInfo p = new ProductionInfo();
            p.setId(perObj.getInt("id"));
            p.setUserId(perObj.getInt("userId"));
            p.setScore(Float.parseFloat(perObj.getString("score")));
            p.setStability(Float.parseFloat(perObj.getString("stability")));
            p.setCommentTotal(perObj.getInt("commentTotal"));
            p.setCollectedTotal(perObj.getInt("collectedTotal"));
            p.setCheckPoints(perObj.getInt("checkPoints"));
            p.setCookingTime(perObj.getInt("cookingTime"));
            p.setPrepareTime(perObj.getInt("prepareTime"));
            p.setMaterialPrice(perObj.getInt("materialPrice"));
            p.setCookName(perObj.getString("cookName"));
            p.setCookStyle(perObj.getString("cookStyle"));
            p.setCookingMethod(perObj.getString("cookingMethod"));
            p.setSellingPoints(perObj.getString("sellingPoints"));
            p.setTaste(perObj.getString("taste"));
            p.setUploadTime(perObj.getString("uploadTime"));
            p.setUserName(perObj.getString("userName"));
            p.setUserPortraitDir(perObj.getString("userPortraitDir"));
            p.setProductImageDir(perObj.getJSONArray("productImageDir")
                    .length() > 0 ? perObj.getJSONArray("productImageDir")
                    .get(0).toString() : "");
            p.setProductThumbDir(perObj.getJSONArray("productThumbDir")
                    .length() > 0 ? perObj.getJSONArray("productThumbDir")
                    .get(0).toString() : "");
            p.setIfCollected(perObj.getBoolean("ifCollected"));
            productions.add(p);
        }
        // The adapter is set again after the list changes, so the pager rebuilds its pages from
        // the refilled list.
        cookBookPager.setAdapter(cookBookAdapter);
        // The offscreen limit equals the page count, so every page stays created; five results
        // keep all five pages alive while swiping.
        cookBookPager.setOffscreenPageLimit(data.length());
        cookBookPager.setPageMargin(getResources().getDimensionPixelSize(
                R.dimen.page_margin));
        cookBookPager.setCurrentItem(currentCookBookPosition);
        // The fragment's page callbacks are empty, so selecting a page does not update
        // currentCookBookPosition.
        cookBookPager.setOnPageChangeListener(this);
    }

    /**
     * 加载推荐配方
     */
    public void fetchCookBooks() {
        try {
            // The request is keyed by the current user's id. Any exception raised while sending is
            // printed and swallowed, so the section keeps its previous content.
            CookbookApi.getRecommCooks(AppContext.getInstance().getUser()
                    .getId(), cookBookHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示登陆提示框
     * 
     * @param params
     */
    public void showLoginDialog(String params) {
        // Passes this fragment as the result callback with the tag "login", so its onResult is
        // what leads to the login screen.
        UiUtil.showConfirmDialog(getActivity(), "需要登录", "需要登录才能查看用户信息，是否马上登录？",
                "确认", "取消", "login", this);
    }

    /**
     * 显示赛事活动列表
     * 
     * @param data
     * @throws JSONException
     */
    public void showMatches(JSONArray data) throws JSONException {
        // matches is cleared in place, and a new ActivityListAdapter over it is set after the
        // loop.
        if (matches.size() > 0)
            matches.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject temp = data.getJSONObject(i);
            RecipeMetrics one = new RecipeMetrics();
            // The server's matchCookNums is stored as the entrant count. The click handler reads
            // id, status and type back through these same fields.
            one.setId(temp.getInt("id"));
            one.setStatus(temp.getInt("status"));
            one.setEntrantCount(temp.getInt("matchCookNums"));
            one.setTitle(temp.getString("title"));
            one.setIconPath(temp.getString("imageDir"));
            one.setThumbPath(temp.getString("thumbDir"));
            one.setCreateTime(temp.getString("createTime"));
            one.setType(temp.getString("type"));
            matches.add(one);
        }
        matchList.setAdapter(new ActivityListAdapter(getActivity(), matches));
    }

    /**
     * 加载赛事、活动列表
     */
    public void fetchMatches() {
        try {
            // Same pattern as fetchCookBooks: the request uses the user id and any exception is
            // printed and ignored.
            CookbookApi.getRecommMatchAndActivity(AppContext.getInstance()
                    .getUser().getId(), matchHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示推荐会员列表
     * 
     * @param data
     * @throws JSONException
     */
    public void showRecommendUsers(JSONArray data) throws JSONException {
        // Only entries 0 to 2 are used and later entries are skipped. With fewer than three
        // entries, the remaining slots keep their earlier content and listeners.
        for (int i = 0; i < data.length(); i++) {
            // temp is final because each click listener reads the user's id from it when the click
            // happens; the same holds for the other two slots.
            final JSONObject temp = data.getJSONObject(i);
            if (i == 0) {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                "http://www.cookserver.example:8080/app"
                                        + temp.getString("portraitDir"),
                                userPortrait1, AppContext.getInstance().imageOptions);
                userName1Text.setText(temp.getString("userName"));
                userPortrait1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A user id of -1 is treated as not logged in, and shows the login prompt
                        // instead of opening the profile.
                        if (AppContext.getInstance().getUser()
                                .getId() == -1) {
                            showLoginDialog("user");
                        } else {
                            try {
                                Intent intent = new Intent();
                                // The profile screen receives the user id as a string extra, for
                                // example "12".
                                intent.putExtra("userId", "" + temp.getInt("id"));
                                intent.setClass(getActivity(),
                                        UserDetailActivity.class);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The role badge image is picked by AppUtil.getRoleIcon from the user's roleId.
                userRole1Icon
                        .setImageResource(AppUtil.getRoleIcon(temp.getInt("roleId")));
            } else if (i == 1) {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                "http://www.cookserver.example:8080/app"
                                        + temp.getString("portraitDir"),
                                userPortrait2, AppContext.getInstance().imageOptions);
                userName2Text.setText(temp.getString("userName"));
                // The second slot repeats the first slot's click logic, reading from its own
                // captured JSON object.
                userPortrait2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppContext.getInstance().getUser()
                                .getId() == -1) {
                            showLoginDialog("user");
                        } else {
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("userId", "" + temp.getInt("id"));
                                intent.setClass(getActivity(),
                                        UserDetailActivity.class);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                userRole2Icon
                        .setImageResource(AppUtil.getRoleIcon(temp.getInt("roleId")));
            } else if (i == 2) {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                "http://www.cookserver.example:8080/app"
                                        + temp.getString("portraitDir"),
                                userPortrait3, AppContext.getInstance().imageOptions);
                userName3Text.setText(temp.getString("userName"));
                // The third slot repeats the same click logic as the first two.
                userPortrait3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppContext.getInstance().getUser()
                                .getId() == -1) {
                            showLoginDialog("user");
                        } else {
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("userId", "" + temp.getInt("id"));
                                intent.setClass(getActivity(),
                                        UserDetailActivity.class);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                userRole3Icon
                        .setImageResource(AppUtil.getRoleIcon(temp.getInt("roleId")));
            }
        }
    }

    /**
     * 加载推荐的会员
     */
    public void fetchRecommendUsers() {
        try {
            // Same pattern as the other fetch methods: exceptions are printed and the user slots
            // stay unchanged.
            CookbookApi.getRecommUsers(AppContext.getInstance().getUser()
                    .getId(), recommendHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示帖子列表
     * 
     * @param data
     * @throws JSONException
     */
    public void showNews(JSONArray data) throws JSONException {
        // Unlike matches, posts is replaced with a new list, and the receiver reads the field each
        // time so it sees the latest list.
        posts = new ArrayList<Post>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject temp = data.getJSONObject(i);
            Post one = new Post();
            one.setId(temp.getInt("id"));
            one.setCreateTime(temp.getString("createTime"));
            one.setContent(temp.getString("content"));
            one.setColumnName(temp.getString("columnName"));
            one.setCommentTotal(temp.getInt("commentTotal"));
            one.setLikeTotal(temp.getInt("likeTotal"));

            // The image and thumbnail path arrays are converted by UiUtil.toStringArray before
            // being stored on the post.
            one.setImageDirs(UiUtil.toStringArray(temp
                    .getJSONArray("imageDirs")));
            one.setThumbDirs(UiUtil.toStringArray(temp
                    .getJSONArray("thumbDirs")));
            one.setUserId(temp.getInt("userId"));
            one.setUserName(temp.getString("userName"));
            one.setUserPortraitDir(temp.getString("userPortraitDir"));
            one.setColumnId(temp.getInt("columnId"));
            one.setRoleId(temp.getInt("roleId"));
            posts.add(one);
        }

        // A new adapter is created for each load, and this fragment is passed as its
        // ResultCallback.
        newsAdapter = new NewsListAdapter(getActivity(), posts, this);
        newsList.setAdapter(newsAdapter);
    }

    /**
     * 加载帖子列表
     */
    public void fetchNews() {
        try {
            // Same pattern as the other fetch methods: exceptions are printed and the old posts
            // stay shown.
            CookbookApi.getRecommPosts(
                    AppContext.getInstance().getUser().getId(), newsHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here, without a parent, so that initViews can find the child
        // views before onCreateView runs. onCreateView then returns this same view.
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_main, null);
        IntentFilter intentFilter = new IntentFilter("main.news.broadcast.action");
        // The receiver is registered on the host activity and removed in onDestroy, so comment
        // updates arrive for the whole life of the fragment.
        getActivity().registerReceiver(commentReceiver, intentFilter);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated here only when onCreate did not already build rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);
        }
        // When the view is handed out again, the cookbook pager is told to redraw from its current
        // list.
        if (cookBookAdapter != null)
            cookBookAdapter.notifyDataSetChanged();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This call pairs with the registration in onCreate, on the same activity.
        getActivity().unregisterReceiver(commentReceiver);
    }

    @Override
    public void onResume() {
        // All four sections reload on every resume, for example after returning from a detail
        // screen. Responses can arrive in any order, and each one rewrites only its own section.
        fetchCookBooks();
        fetchMatches();
        fetchRecommendUsers();
        fetchNews();
        super.onResume();
    }

    /**
     * Intentionally empty: the fragment listens to the cookbook pager without reacting to scroll
     * state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This is empty, so the pager's selected page is not recorded.
     */
    @Override
    public void onPageSelected(int position) {

    }
}
