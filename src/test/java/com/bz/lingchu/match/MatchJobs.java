/*
 * Helpers shared by the match tests. matchTab builds MainActivity, switches to tab 1 and stores
 * the activity and its inner ListView in main and list, and tap, row and match then work on that
 * state. match calls matchTab only while main is still null. It drains queued intents before
 * tapping the titled row, then waits until the detail's toolbar shows that title. until and
 * started wrap waitFor: until advances the main looper by 50 ms on each check, and started returns
 * the first intent that nextIntent yields.
 */
package com.bz.lingchu.match;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.MatchDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the match tests: the 活动 tab, its rows, a match's detail opened from there. */
abstract class MatchJobs extends AppTest {
	MainActivity main;
	ListView list;

	/** Opens MainActivity on the 活动 tab and waits for its list. */
	ListView matchTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tabHost is static on MainActivity, so the tab switch goes through the class rather than
		// through main.
		MainActivity.tabHost.setCurrentTab(1);
		waitFor(() -> main.findViewById(R.id.activity_lv) != null);
		list = ((PullToRefreshListView) main.findViewById(R.id.activity_lv)).getRefreshableView();
		// More than one item is required because the header counts as an item, so a count of 1
		// means no data rows yet.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** Taps the row with the given title (rows start at position 1, after the list's header). */
	void tap(ListView lv, String title) {
		// Starting at getHeaderViewsCount skips the header, and the same index i is passed as both
		// position and id to performItemClick.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++)
			if (title.equals(text(row(lv, i), R.id.activity_tv_title))) {
				lv.performItemClick(row(lv, i), i, i);
				return;
			}
		// No row matched, so the test fails with the missing title as its message.
		throw new AssertionError(title);
	}

	/** The detail of the titled match, opened from its row on the 活动 tab once it shows its action. */
	MatchDetailActivity match(String title) {
		if (main == null)
			matchTab();
		// Empties the queue of started intents so that the intent taken after the tap belongs to
		// the tap.
		drain();
		tap(list, title);
		MatchDetailActivity d = next(MatchDetailActivity.class);
		waitFor(() -> title.equals(text(d.getWindow().getDecorView(), R.id.toolbar_title)));
		return d;
	}

	static String button(MatchDetailActivity d) {
		return text(d.getWindow().getDecorView(), R.id.activity_detail_btn);
	}

	static void drain() {
		while (nextIntent() != null)
			;
	}

	static View row(ListView list, int i) {
		// Renders a fresh view each call (convertView null), so the result reflects the adapter's
		// data at call time rather than a recycled row.
		return list.getAdapter().getView(i, null, list);
	}

	/** waitFor that also lets the screen's clock run (layout passes, delayed posts). */
	static void until(BooleanSupplier done) {
		waitFor(() -> {
			// Each check first advances the main looper by 50 ms, so posted and delayed work runs
			// between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return done.getAsBoolean();
		});
	}

	static Intent started() {
		// The one-element array lets the lambda keep the intent it pulled; the first non-null
		// intent ends the wait and is returned.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextIntent()) != null);
		return i[0];
	}
}
