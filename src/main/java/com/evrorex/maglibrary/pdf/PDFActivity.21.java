package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import library.GoldPriceFragment;
import library.ProgressFragment;
import app.library.SubscriptionPlanFragment;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.AddBookMarkModel;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.CurrentIssue;
import com.evrorex.maglibrary.models.DeleteBookmark;
import com.evrorex.maglibrary.models.GetDetailedArticles;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserId;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import webservice.BookmarkWebService;
import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "NewApi" })
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback,
		PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener,
		SubscriptionPurchaser.SubscriptionListener, ProgressFragment.ProgressListener,
		SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener,
		CommandListener, EzReadSettingsSheet.SheetDestroyListener {

	private final int displayWidth;
	private final int displayHeight;

	final Context context;
	public int viewMode;
	private UserDetails userDetails;

	private CurrentIssue currentIssue;
	private LinearLayout articlesLayout;

	private DatabaseHelper apiService;
	private ArrayList<Articles> articles;
	private ArrayList<Articles> articlesCache;
	private ArrayList<Articles> articles2;

	private ArrayList<Bookmarks> bookmarks;
	private ArrayList<Bookmarks> pendingBookmarks;
	private ArrayList<String> bookmarkedPages;
	private DownloadTask downloadTask;

	public String magazineId;
	public String issueId;
	private String magazineName;
	public String feedType;
	public int currentPage2;
	private String previewPath;

	private String articleTitle;
	private int currentPosition;
	private int currentIndex;
	private String articleTitle2;
	private String articleSection;
	private int pageIndex;
	private int firstPageOffset;
	private String articleTitle3;
	private LinearLayout bottomBar3;

	public boolean isPreview;
	public boolean cancelled;

	/**
	 * @class LoadArticlesTask
	 */
	private class LoadArticlesTask extends BackgroundTask<String, Void, GetDetailedArticles> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetDetailedArticles doInBackground2(String... params) {
            ApiServices apiServices = ApiServiceFactory.createMaglistsV1Api();
			GetDetailedArticles articles = new GetDetailedArticles();
            try {
                // The caller must pass at least three strings; params[0] goes to both the request
                // and the database save.
                Call<GetDetailedArticles> getLatestIssueCall = apiServices.getEasyReadByIssue(params[0], params[2], "8.3.3");
                ArrayList<Articles> list = new ArrayList<>();
                // If execute() throws, the empty model created above is returned. If the body is
                // null, the dereference below throws and null is returned. In both cases the
                // database and the in-memory lists keep their earlier contents.
                articles = getLatestIssueCall.execute().body();
                list.addAll(articles.Articles);

				// The fetched articles are stored before the in-memory lists are touched, so a
				// failure while refreshing the lists does not lose the saved copy.
				apiService.saveEasyReadArticles(params[1], params[0], list);

				// All three lists are cleared before articles2 is refilled, so they hold only this
				// response and never mix it with an earlier load.
				if (!articles2.isEmpty()) {
					articles2.clear();
				}
				if (PDFActivity.this.articles.size() > 0) {
					PDFActivity.this.articles.clear();
				}
				if (!articlesCache.isEmpty()) {
					articlesCache.clear();
				}
				articles2.addAll(list);
				addEasyReadArticles(list);
				highlightArticles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return articles;
		}

		@Override
		protected void onPostExecute2(GetDetailedArticles result) {
			super.onPostExecute2(result);
			// The panel is shown only outside preview and when at least one article arrived.
			// onEasyReadArticlesLoaded runs either way, even after a failed fetch.
			if (!isPreview && articles2 != null && articles2.size() > 0 && articlesLayout != null) {
				articlesLayout.setVisibility(View.VISIBLE);
			}
			onEasyReadArticlesLoaded();
		}
	}

	// Sends a delete request for one bookmark, then on success updates the stored bookmarks,
	// rebuilds the in-memory list without that position and records the event.
	public class DeleteBookmarkTask extends BackgroundTask<Void, Void, DeleteBookmark> {

		String pageNumber;
		String bookmarkId;
		String position;

		private DeleteBookmarkTask(String _position, String _pageNumber, String _bookmarkId) {
			position = _position;
			pageNumber = _pageNumber;
			bookmarkId = _bookmarkId;
		}

		@Override
		protected DeleteBookmark doInBackground2(Void... params) {

			BookmarkWebService bookmarkWebService = new BookmarkWebService(PDFActivity.this);
            DeleteBookmark deleteBookmark = null;

            UserId userId = new UserId();
            userId.setUid(userDetails.getUuID());
            userId.setMid(magazineId);
            userId.setIss_id(issueId);
            userId.setPi(String.valueOf(currentPage2));
            userId.setPi(String.valueOf(currentPage2));
            userId.setId(bookmarkId);
            // The device's ANDROID_ID is sent along with the user id in the request.
            userId.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            userId.setOs("android");
            deleteBookmark = bookmarkWebService.deleteBookmark(userId);
            return deleteBookmark;
		}

		@Override
		protected void onPostExecute2(DeleteBookmark deleteBookmarkMessage) {
			super.onPostExecute2(deleteBookmarkMessage);
			// Only a "Success" status changes local state; any other reply leaves the database and
			// the bookmark list as they were.
			if (deleteBookmarkMessage != null && deleteBookmarkMessage.getStatus().equals("Success")) {
				// Local removal uses the first pending bookmark's id, not the bookmarkId given to
				// this task, so pendingBookmarks must hold at least one entry when a delete
				// succeeds.
				apiService.removeBookmark(pendingBookmarks.get(0).getId());
				apiService.setLastBookmarkId(pendingBookmarks.get(0).getId());
				apiService.saveBookmarks(pendingBookmarks, "2");

				// Rebuild the bookmark list without the removed position
				ArrayList<Bookmarks> bookmarksListTemp = new ArrayList<>();
				for (int i = 0; i < bookmarks.size() - 1; i++) {
					new Bookmarks();
					final Bookmarks bookmarkz = bookmarks.get(i);
					// The position string is parsed as a list index; it must be numeric, or
					// Integer.valueOf throws NumberFormatException here.
					if (i != Integer.valueOf(position)) {
						bookmarksListTemp.add(bookmarkz);
					}
				}
				// A new list instance replaces the old one, so any reference held to the previous
				// list keeps its old contents.
				bookmarks = new ArrayList<>();
				bookmarks.addAll(bookmarksListTemp);
				loadBookmarks();

				HashMap<String, Object> values = new HashMap<>();
				values.put("Magazine ID", magazineId);
				values.put("Issue ID", issueId);
				values.put("Page Number", pageNumber);
				values.put("Action", "Removed");
				values.put("OS", "Android");
				AppUtils.trackEvent(context, values);
				updateReaderState();
			}
		}
	}

	// Sends an add request for the current page, then on success stores the new bookmark locally
	// and records the event.
	public class AddBookmarkTask extends BackgroundTask<Void, Void, AddBookMarkModel> {
		String pageNumber;

		public AddBookmarkTask(String _pageNumber) {
			pageNumber = _pageNumber;
		}

		@Override
		protected AddBookMarkModel doInBackground2(Void... params) {
			BookmarkWebService bookmarkWebService = new BookmarkWebService(PDFActivity.this);
            AddBookMarkModel addBookMarkModel = null;

            UserId userId = new UserId();
            userId.setUid(userDetails.getUuID());
            userId.setMid(magazineId);
            userId.setIss_id(issueId);
            userId.setPi(String.valueOf(currentPage2));
            userId.setIt("1");
            userId.setBp("1");
            userId.setBt("1");
            // The title is sent as the magazine name and the article title joined by "|".
            userId.setTit(magazineName + "|" + articleTitle3);
            userId.setOs("android");
            userId.setFt(feedType);
            userId.setUdid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            addBookMarkModel = bookmarkWebService.addBookmark(userId);
            return addBookMarkModel;
		}

		@Override
		protected void onPostExecute2(AddBookMarkModel addBookMarkMessage) {
			super.onPostExecute2(addBookMarkMessage);
			if (addBookMarkMessage != null && addBookMarkMessage.getStatus().equals("Success")) {

                Bookmarks bookmarks = new Bookmarks();
                long largeTime = System.currentTimeMillis();
                // The bookmark date is stored in whole seconds, for example 5,123 ms becomes 5.
                long trimTime = largeTime / 1000;
                bookmarks.setUid(userDetails.getUuID());
                bookmarks.setBp("1");
                bookmarks.setIt(articleSection);
                bookmarks.setId(addBookMarkMessage.getMsg().getId());
                bookmarks.setTit(magazineName);
                bookmarks.setMid(magazineId);
                bookmarks.setFt(feedType);
                bookmarks.setPi(pageNumber);
                bookmarks.setBd(Long.toString(trimTime));
                bookmarks.setIss_id(issueId);
                bookmarks.setBt("1");
                pendingBookmarks.add(bookmarks);

                // Without the database helper, the bookmark list, the page set and the reader
                // state all stay unchanged, even though the server reported success.
                if (apiService != null) {
                    apiService.setLastBookmarkId(pendingBookmarks.get(0).getId());
                    apiService.saveBookmarks(pendingBookmarks, "1");
                    apiService.cacheBookmarks(pendingBookmarks);
                    PDFActivity.this.bookmarks.add(bookmarks);
                    bookmarkedPages.add(pageNumber);
                    updateReaderState();

                    HashMap<String, Object> values = new HashMap<>();
                    values.put("Magazine ID", magazineId);
                    values.put("Issue ID", issueId);
                    values.put("Page Number", pageNumber);
                    values.put("Action", "Added");
                    values.put("OS", "Android");
                    AppUtils.trackEvent(context, values);
                }
			}
		}
	}

	public static class PageThumbHolder {
		private LinearLayout container;
		private ImageView thumbImage;
		private ImageView easyReadIcon;
		private TextView pageLabel;
		private FrameLayout frame;
		private LinearLayout.LayoutParams containerParams2;
		private LinearLayout.LayoutParams containerParams;
	}

}
