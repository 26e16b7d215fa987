package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.models.AdvertisementPage;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.LoadingDialog;
import java.io.File;
import java.util.ArrayList;
import library.GoldPriceFragment;
import library.PurchaseHelper;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat", "NewApi" })
public class PDFActivity extends AppCompatActivity
		implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener,
		SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener,
		PurchaseHelper.PurchaseListener, SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

	public final String baseUrl;

	public String storagePath;
	public String cacheDir;
	public ArrayList<PageItem> pageItems;
	public int pageCount;
	public boolean isPreview;
	public String direction;
	public int totalPages;
	public int pageOffset;
	public int currentPage;
	private final int footerHeight;
	public int pageIndex;
	private final int pageHeight, pageWidth;
	private int currentIndex, downloadedCount;
	private String docName;

	private String articleTitle;
	private int displayWidth;
	private ImageView coverImage;
	private boolean firstRun;
	private String articleSubtitle;
	public Button actionButton;
	private boolean articlesAvailable;
	private String action;
	public int maxPage;
	public boolean cancelled;

	public boolean isDoublePage;
	public int viewMode;
	private ArrayList<Bookmarks> bookmarks;

	private DownloadTask downloadTask;
	private PageLoadTask currentLoadTask;
	private String encryptedFlag, fingerprint;
	private ArrayList<GetKinesis> kinesisList;
	private ArrayList<AdvertisementPage> adPages;
	private LoadingDialog loadingDialog;

	private String authSecret;
	private boolean isArticleMode;

	private String currentTitle;

	@SuppressLint("NewApi")
	public class DownloadTask extends BackgroundTask<Void, String, Void> {
		/**
		 * The flag is checked once per page. Clearing it stops the loop before the next page but
		 * does not interrupt a download already in progress.
		 */
		boolean running = true;

		@Override
		protected Void doInBackground(Void... params) {
			int i;
			if (isArticleMode) {
				createImageFromPdf();
			} else if (direction.equals("0")) {
				// Pages are fetched front to back
				for (i = 0; i < pageItems.size(); i++) {
					if (running) {
						if (!pageItems.get(i).getDevicePath().equals("")) {
							File file1 = new File(storagePath, pageItems.get(i).getDevicePath() + ".pdf");
							if (!file1.exists()) {
								if (isPreview) {
									// The server numbers page files from 1, while device paths
									// count from 0. So device path "4" is fetched as
									// "<docName>/5.pdf" and stored locally as "4.pdf".
									downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
											pageItems.get(i).getDevicePath() + ".pdf", i, 0);
								} else {
									// "-3" is published at most once per run, and only when the
									// first page of a full issue has to be downloaded.
									if (i == 0 && firstRun) {
										firstRun = false;
										publishProgress(new String[]{"-3"});
									}
									if (encryptedFlag.equals("1")) {
										downloadFile(docName + "/" + fingerprint + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
												pageItems.get(i).getDevicePath() + ".pdf", i, 0);
									} else {
										downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
												pageItems.get(i).getDevicePath() + ".pdf", i, 0);
									}
								}
							}
							// This is checked again rather than placed in an else, because the
							// download above may have just created the file. A failed download
							// leaves the page uncounted and unrendered.
							if (file1.exists()) {
								downloadedCount = downloadedCount + 1;
								File file;
								try {
									file = new File(cacheDir + "/" + pageItems.get(i).getDevicePath());
									// A zero-length cached render counts as broken, so it is
									// deleted and rendered again. When cancelled, nothing further
									// is done for this page.
									if (file.exists() || cancelled) {
										if (!cancelled) {
											if (file.length() == 0) {
												file.delete();
												renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
											} else {
												measurePage(Integer.parseInt(pageItems.get(i).getDevicePath()), "", false);
												File thumb = new File(cacheDir + "/" + pageItems.get(i).getDevicePath() + "_1");
												if (!thumb.exists() && !cancelled) {
													// When storage and cache are different folders, a
													// thumbnail already in storage is copied instead of
													// being generated again.
													if (!storagePath.equalsIgnoreCase(cacheDir)) {
														if (new File(storagePath + "/" + pageItems.get(i).getDevicePath()
																+ "_1").exists()) {
															copyFile(new File(storagePath + "/" + pageItems.get(i)
																			.getDevicePath() + "_1"),
																new File(cacheDir + "/" + pageItems.get(i).getDevicePath()
																		+ "_1"));
														} else {
															createThumbnail(null, Integer.parseInt(pageItems.get(i)
																	.getDevicePath()), i, -1);
														}
													} else {
														createThumbnail(null, Integer.parseInt(pageItems.get(i)
																.getDevicePath()), i, -1);
													}
												} else {
													// Progress "-1,<devicePath>,<index>" reports a page
													// whose thumbnail is already cached.
													publishProgress(new String[]{"-1," + pageItems.get(i).getDevicePath()
															+ "," + i});
												}
											}
										}
									} else {
										if (!storagePath.equalsIgnoreCase(cacheDir)) {
											if (new File(storagePath + "/" + pageItems.get(i).getDevicePath()).exists()) {
												copyFile(new File(storagePath + "/" + pageItems.get(i).getDevicePath()),
														new File(cacheDir + "/" + pageItems.get(i).getDevicePath()));
											} else {
												renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
											}
										} else {
											renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (pageItems.get(i).getType().equals("adpdf")) {
							PageItem item = pageItems.get(i);
							File adDir = new File(EvrorexApp.rootDir + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId() + ".pdf");
							if (!adDir.exists()) {
								downloadAdFile(item.getCampaignId(), item.getUrl(), item.getCampaignId());
							}

							// The rendered output has the same name without ".pdf". It is produced
							// only when missing; otherwise the page is just measured. The last
							// argument separates the plain file from the "_land" one.
							if (!new File(EvrorexApp.rootDir + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId()).exists()) {
								renderPage(-1, i, false, -1, EvrorexApp.rootDir + "/ads/" + item.getCampaignId(), true, item.getCampaignId(), true);
							} else {
								measurePage(-1, item.getCampaignId(), true);
							}

							adDir = new File(EvrorexApp.rootDir + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId() + "_land.pdf");
							if (!adDir.exists()) {
								String url = item.getUrl();
								// The landscape variant sits beside the portrait URL, so
								// ".../ad.pdf" becomes ".../ad_land.pdf". Only the last ".pdf" is
								// replaced.
								url = url.substring(0, url.lastIndexOf(".pdf")) + "_land.pdf";
								downloadAdFile(item.getCampaignId(), url, item.getCampaignId() + "_land");
							}
							if (!new File(EvrorexApp.rootDir + "/ads/" + item.getCampaignId() + "/"
									+ item.getCampaignId() + "_land").exists()) {
								renderPage(-1, i, false, -1, EvrorexApp.rootDir + "/ads/" + item.getCampaignId(), true, item.getCampaignId(), false);
							} else {
								measurePage(-1, item.getCampaignId(), false);
							}
						} else if (pageItems.get(i).getType().equals("zip")) {
							// A zip ad counts as present once an index.html exists at the top level or one folder down
							if (pageItems.get(i).isDirectDownload()) {
								File adDir = new File(EvrorexApp.rootDir + "/ads/" + pageItems.get(i).getCampaignId() + "/"
										+ pageItems.get(i).getTitle());
								boolean isDownload = true;
								// A missing, non-directory or unlistable folder means the zip has
								// to be fetched.
								if (!adDir.exists() || !adDir.isDirectory() || adDir.list() == null) {
									isDownload = true;
								} else {
									if (new File(adDir + "/index.html").exists()) {
										isDownload = false;
									} else {
										for (int j = 0; j < adDir.list().length; j++) {
											if (new File(adDir + "/" + adDir.list()[j] + "/index.html").exists()) {
												isDownload = false;
												break;
											} else {
												isDownload = true;
											}
										}
									}

								}

								if (isDownload) {
									downloadAdZip(pageItems.get(i).getUrl(), pageItems.get(i).getTitle(), i, pageItems.get(i).getCampaignId());
								}
							} else {
								// Zips that are not direct downloads live under the issue's
								// storage, keyed by ad page number. They are fetched from the
								// issue's path, with the fingerprint folder added when encrypted.
								File zipDirectory = new File(storagePath + "/ads/" + pageItems.get(i).getAdPageNo());
								boolean isDownload = true;
								if (!zipDirectory.exists() || !zipDirectory.isDirectory()) {
									isDownload = true;
								} else {
									if (new File(zipDirectory + "/index.html").exists()) {
										isDownload = false;
									} else {
										// An empty folder leaves isDownload true, so the zip is
										// fetched again.
										for (int j = 0; j < zipDirectory.list().length; j++) {
											if (new File(zipDirectory + "/" + zipDirectory.list()[j] + "/index.html").exists()) {
												isDownload = false;
												break;
											} else {
												isDownload = true;
											}
										}
									}
								}
								if (isDownload) {
									if (encryptedFlag.equalsIgnoreCase("1")) {
										downloadPageZip(docName + "/" + fingerprint + "/" + pageItems.get(i).getAdPageNo() + ".zip", i);
									} else {
										downloadPageZip(docName + "/" + pageItems.get(i).getAdPageNo() + ".zip", i);
									}
								}
							}
						}
					}
				}
			} else {
				// Pages are fetched back to front
				for (i = pageItems.size() - 1; i >= 0; i--) {
					// This direction handles only pages with a device path, so "adpdf" and "zip"
					// entries are not fetched here.
					if (running && !pageItems.get(i).getDevicePath().equals("")) {
						File file = new File(storagePath, pageItems.get(i).getDevicePath() + ".pdf");
						if (!file.exists()) {
							if (isPreview) {
								downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
										pageItems.get(i).getDevicePath() + ".pdf", i, 0);
							} else {
								// Going backwards, the "-3" signal fires on the last index instead
								// of the first.
								if (i == pageItems.size() - 1 && firstRun) {
									firstRun = false;
									publishProgress(new String[]{"-3"});
								}
								if (encryptedFlag.equals("1")) {
									downloadFile(docName + "/" + fingerprint + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
											pageItems.get(i).getDevicePath() + ".pdf", i, 0);
								} else {
									downloadFile(docName + "/" + (Integer.parseInt(pageItems.get(i).getDevicePath()) + 1) + ".pdf",
											pageItems.get(i).getDevicePath() + ".pdf", i, 0);
								}
							}
						}
						if (file.exists()) {
							downloadedCount = downloadedCount + 1;
							try {
								File file2 = new File(cacheDir + "/" + pageItems.get(i).getDevicePath());
								if (file2.exists() || cancelled) {
									if (!cancelled) {
										if (file2.length() == 0) {
											file2.delete();
											renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
										} else {
											File thumb = new File(cacheDir + "/" + Integer.parseInt(pageItems.get(i).getDevicePath()) + "_1");
											if (!thumb.exists() && !cancelled) {
												createThumbnail(null, Integer.parseInt(pageItems.get(i).getDevicePath()), i, -1);
											}
										}
									}
								} else {
									renderPage(Integer.parseInt(pageItems.get(i).getDevicePath()), i, false, -1, storagePath, false, "", false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			return null;
		}
	}

	private class PageLoadTask extends BackgroundTask<String, Void, Void> {
		/**
		 * Each download and render step checks this flag first, so clearing it skips any steps not
		 * yet started.
		 */
		public boolean alive;

		@Override
		protected Void doInBackground(String... params) {
			// Any failure is only logged and ends this load.
			try {
				// Single-page view, or double view showing one page, loads only params[0], with
				// params[1] as its slot index.
				if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
					if (alive && !new File(storagePath + "/" + params[0] + ".pdf").exists()) {
						if (encryptedFlag.equals("1")) {
							// Encrypted pages come from a path where every "files" in docName
							// becomes "sgfiles", with the fingerprint added as an extra folder.
							downloadTask.downloadFile(docName.replace("files", "sgfiles") + "/" + fingerprint + "/" +
											(Integer.parseInt(params[0]) + 1) + ".pdf",
									params[0] + ".pdf", Integer.parseInt(params[0]), 0);
						} else {
							downloadTask.downloadFile(docName + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf",
									params[0] + ".pdf", Integer.parseInt(params[0]), 1);
						}
					}
					if (alive && !new File(storagePath + "/" + params[0]).exists() && new File(storagePath + "/" + params[0] + ".pdf").exists()) {
						downloadTask.renderPage(Integer.parseInt(params[0]), Integer.parseInt(params[1]), true, -1, storagePath, false, "", false);
					}
				} else if (viewMode == 2) {
					// "-1" means the spread has no left-hand page, so only the right-hand one is
					// loaded.
					if (!params[0].equalsIgnoreCase("-1")) {
						if (alive && !new File(storagePath + "/" + params[0] + ".pdf").exists()) {
							if (encryptedFlag.equals("1")) {
								downloadTask.downloadFile(docName.replace("files", "sgfiles") + "/" + fingerprint + "/" +
												(Integer.parseInt(params[0]) + 1) + ".pdf",
										params[0] + ".pdf", Integer.parseInt(params[0]), 0);
							} else {
								downloadTask.downloadFile(docName + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf",
										params[0] + ".pdf", Integer.parseInt(params[0]), 1);
							}
						}
						if (alive && !new File(storagePath + "/" + Integer.parseInt(params[0])).exists() && new File(storagePath + "/" + params[0] + ".pdf").exists()) {
							// Spread s fills slots 2s-1 and 2s, so spread 3 renders into slots 5
							// and 6. The fourth argument is that slot minus the empty slots before
							// it.
							downloadTask.renderPage(Integer.parseInt(params[0]), Integer.parseInt(params[1]) * 2 - 1, true,
									Integer.parseInt(params[1]) * 2 - 1 - countEmptyBefore(Integer.parseInt(params[1]) * 2 - 1), storagePath, false, "", false);
						}
					}
					// The right-hand page of the spread, unless this spread ends the issue
					if (viewMode == 2 && Integer.parseInt(params[1]) * 2 != pageCount + pageOffset) {
						// The right-hand page is device page params[0]+1, fetched from server file
						// params[0]+2 because remote numbering starts at 1.
						if (alive && !new File(storagePath + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf").exists()) {
							if (encryptedFlag.equals("1")) {
								downloadTask.downloadFile(docName.replace("files", "sgfiles") + "/" + fingerprint + "/" + (Integer.parseInt(params[0]) + 2) + ".pdf",
										(Integer.parseInt(params[0]) + 1) + ".pdf", (Integer.parseInt(params[0]) + 1), 1);
							} else {
								downloadTask.downloadFile(docName + "/" + (Integer.parseInt(params[0]) + 2) + ".pdf",
										(Integer.parseInt(params[0]) + 1) + ".pdf", (Integer.parseInt(params[0]) + 1), 1);
							}
						}
						if (alive && !new File(storagePath + "/" + (Integer.parseInt(params[0]) + 1)).exists() && new File(storagePath + "/" + (Integer.parseInt(params[0]) + 1) + ".pdf").exists()) {
							downloadTask.renderPage((Integer.parseInt(params[0]) + 1), Integer.parseInt(params[1]) * 2, true,
									Integer.parseInt(params[1]) * 2 - countEmptyBefore(Integer.parseInt(params[1]) * 2), storagePath, false, "", false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing the reference lets the next page load start. For a bookmark open, the
			// full-issue download starts here only once, because articlesAvailable is cleared
			// first.
			alive = false;
			currentLoadTask = null;
			if (action.equalsIgnoreCase("bookmark") && articlesAvailable) {
				articlesAvailable = false;
				if (downloadTask == null) {
					downloadTask = new DownloadTask();
				}
				downloadTask.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[0]);
			}
		}

	}
}
