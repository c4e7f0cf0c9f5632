/*
 * Tests NewsDetailActivity reached from the 厨话 tab. open() starts MainActivity through
 * PostListTest.openNewsTab and taps the row whose content matches. It keeps the detail screen in
 * detail and its comment ListView in comments, which commentTexts reads. The tests cover the
 * post's text, photos and photo pager, its comments with an empty load-more, a comment added
 * through NewsCommentActivity with its result passed back, and a guest's like plus one vote per
 * comment.
 */
package com.bz.lingchu.post;

import static com.bz.lingchu.post.PostListTest.CAKE;
import static com.bz.lingchu.post.PostListTest.FISH;
import static com.bz.lingchu.post.PostListTest.count;
import static com.bz.lingchu.post.PostListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.NewsCommentActivity;
import com.bz.lingchu.activity.NewsDetailActivity;
import com.bz.lingchu.activity.PostDetailPhotoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** NewsDetailActivity: a post with its photos and comments, commenting, liking, voting on comments. */
public class PostDetailTest extends AppTest {

	private NewsDetailActivity detail;
	private ListView comments;

	/** Opens the post's detail from its row on the 厨话 tab and waits for its comments. */
	private void open(String content) {
		PullToRefreshListView list = PostListTest.openNewsTab();
		ListView news = list.getRefreshableView();
		// The click position is the row's index in contents plus 1 for the header; the id is 0.
		news.performItemClick(PostListTest.row(news, content), 1 + PostListTest.contents(list).indexOf(content), 0);
		detail = next(NewsDetailActivity.class);
		comments = ((PullToRefreshListView) detail.findViewById(R.id.news_detail_list)).getRefreshableView();
		// Only the adapter is waited for; the tests read rows through PostListTest.rows, which
		// skips headers.
		waitFor(() -> comments.getAdapter() != null);
	}

	private List<String> commentTexts() {
		List<String> l = new ArrayList<>();
		for (View r : rows(comments))
			l.add(text(r, R.id.news_comment_list_tv_content));
		return l;
	}

	@Test
	public void aPostShowsItsPhotosAndComments() {
		open(CAKE);
		View d = detail.getWindow().getDecorView();
		assertEquals("李小厨", text(d, R.id.news_detail_tv_user));
		assertEquals(CAKE, text(d, R.id.news_detail_tv_content));
		// The oldest comment comes last, since a new comment shows first, as the comment test
		// checks.
		assertEquals("组织很细腻", commentTexts().get(commentTexts().size() - 1));
		GridView photos = detail.findViewById(R.id.news_detail_grid);
		assertEquals(3, photos.getAdapter().getCount());
		// Tapping the third photo opens the pager on index 2 of 3.
		photos.performItemClick(photos.getAdapter().getView(2, null, photos), 2, 2);
		PostDetailPhotoActivity photo = next(PostDetailPhotoActivity.class);
		ViewPager pager = photo.findViewById(R.id.post_detail_photo_view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());

		// open runs again and builds a new MainActivity, so detail and comments now refer to the
		// new screen.
		open(FISH);
		List<String> fish = commentTexts();
		assertEquals("求菜谱！", fish.get(fish.size() - 2));
		assertEquals("看着就下饭", fish.get(fish.size() - 1));
		PullToRefreshListView pull = detail.findViewById(R.id.news_detail_list);
		// Reporting a scroll that shows every item and then an idle state asks for more comments;
		// none come, and the list is unchanged.
		pull.onScroll(comments, 0, comments.getCount(), comments.getCount());
		pull.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "没有更多数据了".equals(latestToast()));
		assertEquals(fish, commentTexts());
	}

	@Test
	public void aCommentFromTheDetailCountsAndShowsFirst() {
		loginAs("13800000005", "123456");
		open(FISH);
		// count parses the shown number, so the counter text must be a plain integer.
		int before = count(detail.getWindow().getDecorView(), R.id.news_detail_tv_comment);
		detail.findViewById(R.id.news_detail_layout_comment).performClick();
		NewsCommentActivity c = next(NewsCommentActivity.class);
		type(c, R.id.news_comment_ev_comment, "学会了，周末试试");
		c.findViewById(R.id.news_comment_bt_save).performClick();
		waitFor(c::isFinishing);
		// The comment screen's result code and intent are delivered to detail, with the comment
		// screen's own intent as the request.
		shadowOf(detail).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(before + 1, count(detail.getWindow().getDecorView(), R.id.news_detail_tv_comment));
		waitFor(() -> commentTexts().get(0).equals("学会了，周末试试")); // the comments stay shown while they reload
		// The first row's author must be the account logged in above.
		assertEquals("刘新手", text(rows(comments).get(0), R.id.news_comment_list_tv_user));
	}

	@Test
	public void aGuestLikesThePostAndVotesOnceOnEachComment() {
		// A fresh device id makes this guest new, so the like and the votes are not already
		// recorded for it.
		PostListTest.guestDevice();
		open(FISH);
		View d = detail.getWindow().getDecorView();
		int likes = count(d, R.id.news_detail_tv_like);
		detail.findViewById(R.id.news_detail_layout_like).performClick();
		waitFor(() -> count(d, R.id.news_detail_tv_like) == likes + 1);

		List<View> rows = rows(comments);
		// The last two comments, the oldest ones, are the two voted on.
		View first = rows.get(rows.size() - 2), second = rows.get(rows.size() - 1);
		int up = count(first, R.id.news_comment_list_tv_approval), down = count(second, R.id.news_comment_list_tv_disapproval);
		first.findViewById(R.id.news_comment_list_tv_approval).performClick();
		waitFor(() -> count(first, R.id.news_comment_list_tv_approval) == up + 1);
		second.findViewById(R.id.news_comment_list_iv_disapproval).performClick();
		waitFor(() -> count(second, R.id.news_comment_list_tv_disapproval) == down + 1);
		// A second vote on the first comment, this time a disapproval, is refused with a toast.
		first.findViewById(R.id.news_comment_list_iv_disapproval).performClick();
		waitFor(() -> "您已经评价过这条评论".equals(latestToast()));
	}
}
