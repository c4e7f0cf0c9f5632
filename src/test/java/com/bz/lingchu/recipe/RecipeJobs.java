package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.api.CookbookApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Shared by the recipe browsing, detail and comment tests: the 新菜 tab, its rows, a recipe's detail from there. */
public abstract class RecipeJobs extends AppTest {
	private static int seq;
	MainActivity main;
	PullToRefreshListView list;

	/** Opens MainActivity on the 新菜 tab and waits for its first page. */
	void newRecipes() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(2);
		waitFor(() -> (list = main.findViewById(R.id.production_list_view)) != null);
		waitFor(() -> rows().size() > 0);
	}

	/** Each row of the list as "name|style/method/taste/time|price|score". */
	List<String> rows() {
		List<String> r = new ArrayList<>();
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			r.add(text(v, R.id.production_tv_name) + "|" + text(v, R.id.production_tv_attribute) + "|"
					+ text(v, R.id.production_tv_MaterialPrize) + "|" + text(v, R.id.production_tv_score));
		}
		return r;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row of the named recipe. */
	void tap(String name) {
		List<String> r = rows();
		int i = 0;
		while (!r.get(i).startsWith(name + "|"))
			i++;
		ListView lv = list.getRefreshableView();
		lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
	}

	/** The detail of the named recipe, opened from its row on the 新菜 tab. */
	CookBookDetailActivity detail(String name) {
		newRecipes();
		tap(name);
		return next(CookBookDetailActivity.class);
	}

	/** The text of view id in each row of an adapter view, as the adapter draws them. */
	static List<String> texts(AdapterView<?> v, int id) {
		List<String> r = new ArrayList<>();
		Adapter a = v.getAdapter();
		for (int i = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0; a != null && i < a.getCount(); i++)
			r.add(text(a.getView(i, null, v), id));
		return r;
	}

	/** Registers and logs in a new user (100 points). */
	static void newUser() throws Exception {
		String phone = String.format("137%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
		ask(h -> CookbookApi.userRegister("厨友" + phone, phone, "123456", h));
		loginAs(phone, "123456");
	}

	interface Call {
		void send(AsyncHttpResponseHandler h) throws Exception;
	}

	/** Sends a request through CookbookApi and returns the backend's reply, which must be a success. */
	static JSONObject ask(Call call) throws Exception {
		String[] body = new String[1];
		call.send(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] b) {
				body[0] = new String(b);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] b, Throwable e) {
				body[0] = "{}";
			}
		});
		waitFor(() -> body[0] != null);
		JSONObject o = new JSONObject(body[0]);
		assertEquals(body[0], "success", o.optString("status"));
		return o;
	}
}
