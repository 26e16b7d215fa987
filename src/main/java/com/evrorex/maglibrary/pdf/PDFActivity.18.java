package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.googleinappbilling.util.IabHelper;
import com.evrorex.maglibrary.models.GetKinesis;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.utils.Values;
import com.evrorex.maglibrary.views.LoadingDialog;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import library.GoldPriceFragment;
import library.PurchaseHandler;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageBounds;
import pdf.pages.PageItem;
import pdf.pages.ReadingState;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback,
		PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener,
		SubscriptionPurchaser.SubscriptionListener, PurchaseHandler.PurchaseListener,
		SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener,
		CommandListener, EzReadSettingsSheet.SheetDestroyListener {

	public int screenWidth;
	public int screenHeight;
	private BackgroundTask<Void, Void, Void> cleanupTask;
	public String storagePath;
	private UserDetails userDetails;
	public String cacheDir;
	public int viewMode;
	public boolean cancelled;
	private PdfiumCore pdfiumCore;
	private String layoutMode;
	public boolean isDoublePage;
	private int pageCount;
	private String coverUrl;
	private String authSecret;
	private int currentIndex;
	private String currentUrl2;
	private String authorName;
	private IabHelper billingHelper;
	private int retryCount;
	private LinearLayout bottomBar3;
	private LoadingDialog loadingDialog;
	private ProgressDialog progressDialog;
	private ReaderView readerView;
	private Values appValues;
	public Button actionButton;
	private ImageView coverImage2;
	public int currentPage;
	public int currentPage3;
	public final String baseUrl;
	final Context context;
	private final int maxPages;
	private final int maxPage;
	private final int pageMarginRight;
	private final int fortumoRequestCode;
	private final int displayWidth;
	private final int displayHeight;
	private final int footerHeight;
	public boolean isPreview;
	public String[] pageFiles;
	public String magazineId;
	public String issueId;
	private String bookKey;
	public int pageOffset;
	public ArrayList<PageItem> pageItems;
	private String encryptedFlag;
	private String issueCode;
	private String currentTitle;
	private ArrayList<GetKinesis> kinesisList;
	private String articleTitle;
	private String mediaBaseUrl;

	@SuppressLint("NewApi")
	public class DownloadTask extends BackgroundTask<Void, String, Void> {
		boolean running = true;

		/**
		 * Downloads an ad archive into the ads folder named by folderName, unpacks it, then posts
		 * "-4,<page>" so that page can pick up the unpacked content.
		 */
		private void downloadAdZip(String fileUrl, String fileName,
								   int page, String folderName) {

			String adsDir = EvrorexApp.baseDir + "/ads/" + folderName;

			File adsDirFile = new File(adsDir);
			if (!adsDirFile.exists()) {
				adsDirFile.mkdirs();
			}

			File indexFile = new File(adsDirFile.getPath() + "/" + fileName
					+ ".zip");
			OutputStream os = null;
			InputStream is = null;
			try {
				URL url = new URL(fileUrl);
				// The multi-argument URI constructor quotes characters that are illegal in a URI,
				// so paths and queries with spaces still form a valid request.
				URI uri = new URI(url.getProtocol(), url.getUserInfo(),
						url.getHost(), url.getPort(), url.getPath(),
						url.getQuery(), url.getRef());

				url = uri.toURL();

				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Redirects are handled by hand, and only a single 301 hop is followed; other 3xx
				// codes fall through to the download as they are.
				con.setInstanceFollowRedirects(false);
				con.connect();

				if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
					String urlContent = con.getHeaderField("Location");
					con.disconnect();
					url = new URL(urlContent);
					con = (HttpURLConnection) url.openConnection();
					con.setInstanceFollowRedirects(false);
					con.connect();
				}

				is = new BufferedInputStream(url.openStream());
				// The written file must match the advertised Content-Length, otherwise the archive
				// is deleted.
				long len = con.getContentLength();
				indexFile.createNewFile();
				os = new FileOutputStream(indexFile);
				byte[] data = new byte[8192];
				int count;
				while ((count = is.read(data)) != -1) {
					os.write(data, 0, count);
				}

				if (indexFile.length() != len) {
					indexFile.delete();
				}

				unpackFile(indexFile);
				// Posted only when unpacking returns without throwing.
				publishProgress(new String[] { "-4," + page });

			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.log(e);
			} finally {
				// The downloaded archive is removed once it has been unpacked
				indexFile.delete();
				try {
					os.flush();
					os.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		private String getFileNameFromUrl(String url) {
			int queryIndex = url.lastIndexOf('?');
			return queryIndex > 1 ? url.substring(url.lastIndexOf('/') + 1, queryIndex)
					: url.substring(url.lastIndexOf('/') + 1);
		}

		/**
		 * Progress is the share currentId/pages as a percent, plus currentPage, minus 2, clamped
		 * at 0. For currentId 3, pages 10 and currentPage "1" this gives 30 + 1 - 2 = 29. Values
		 * of 100 or more are never pushed to the view.
		 */
		private void updatePageProgress(String currentPage, String currentId,
										String pages) {
			if (!(readerView.getDisplayedView() instanceof WebPageView)
					&& readerView.getDisplayedView() != null) {

				String currentPg = "" + readerView.getDisplayedViewIndex();
				float offset = Float.parseFloat(currentPage);
				int value = (int) ((((float) Integer
						.parseInt(currentId) / Integer.parseInt(pages)) * 100.0f) + offset);
				value -= 2;
				if (value <= 0)
					value = 0;
				// In the two-page layout, spread index i shows pages 2i-1 and 2i. Index 3 holds
				// pages 5 and 6. The left page gets flag true and the right page gets false. Other
				// layouts need the page to equal the displayed index.
				if (viewMode != 1 && (viewMode != 2 || !isDoublePage)) {
					int pgCount = (readerView.getDisplayedViewIndex() * 2) - 1;
					int pgCount2 = (readerView.getDisplayedViewIndex() * 2);

					if (pgCount == Integer.parseInt(currentPage)) {
						if (value < 100) {
							((PDFPageView) readerView.getDisplayedView()).updateProgress(
									value, 1, true, readerView
											.getDisplayedViewIndex());
						}
					} else if (pgCount2 == Integer.parseInt(currentPage) && value < 100) {
						((PDFPageView) readerView.getDisplayedView()).updateProgress(
								value, 1, false, readerView
										.getDisplayedViewIndex());
					}
				} else if (Integer.parseInt(currentPg) == Integer
						.parseInt(currentPage) && value < 100) {
					((PDFPageView) readerView.getDisplayedView()).updateProgress(
							value, 1, true, readerView
									.getDisplayedViewIndex());
				}
			}

		}

		/**
		 * Favourite pages are written as WEBP at quality 80 on API 14 and up, otherwise as JPEG at
		 * 100.
		 */
		private void saveBitmap(Bitmap image, String strFilePath, String pageNo) {

			if (image != null) {
				File imageFile = new File(strFilePath, "" + pageNo);
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(imageFile);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						image.compress(Bitmap.CompressFormat.WEBP, 80, os);
					} else
						image.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty file is removed so it is never taken for a cached page.
				if (imageFile.length() == 0) {
					imageFile.delete();
				}
			}
		}

		/**
		 * The bitmap is recycled at the end, so callers must not use it after this call.
		 */
		private void savePageBitmap(Bitmap image, int page,
									int currentId, int pages) {
			if (image != null) {

				File imageFile = new File(cacheDir, "" + page);
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(imageFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
					// Stamp the user id on selected pages
					if (!isPreview && ((pageItems.size() - 3) == currentId || (pageItems.size() - 6) == currentId)) {
						image.getWidth();
						int h = image.getHeight();

						Bitmap bmpWithBorder = image;
						String text = userDetails.getUserID();
						// This draws onto the page bitmap itself, so the bitmap has to be mutable.
						Canvas canvas = new Canvas(bmpWithBorder);
						canvas.drawBitmap(image, 0.0f, 0.0f, null);
						Paint paint = new Paint();
						paint.setColor(Color.LTGRAY);
						paint.setTextSize(7);
						paint.setAlpha(180);
						paint.setAntiAlias(true);
						canvas.drawText(text, 10, h - 10, paint);
					}
				}

				// The page image is stored as JPEG data behind a three byte prefix
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				// The file is the JPEG bytes shifted by three, with three bytes of value 32 in
				// front. A 50,000-byte JPEG becomes a 50,003-byte file.
				byte[] artBArray = new byte[byteArray.length + 3];
				artBArray[0] = (byte) 32;
				artBArray[1] = (byte) 32;
				artBArray[2] = (byte) 32;
				for (int i = 0; i < byteArray.length; i++) {
					artBArray[i + 3] = byteArray[i];
				}
				try {
					os.write(artBArray);
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imageFile.length() == 0) {
					imageFile.delete();
				}

				// Also create thumbnail
				File thumbnail = new File(cacheDir + "/" + page + "_1");
				// The thumbnail is rebuilt only when it is missing or empty. This must run before
				// recycle, below.
				if (!thumbnail.exists()) {
					createThumbnail(image, page, currentId, pages);
				} else if (thumbnail.length() == 0) {
					thumbnail.delete();
					createThumbnail(image, page, currentId, pages);
				}

				image.recycle();

			}
		}

		/**
		 * Builds the "<page>_1" thumbnail at 90x120 dp when layoutMode is "1", otherwise at
		 * 125x160 dp. At density 2.0 that is 180x240 or 250x320 px. Afterwards it posts
		 * "-1,<currentId>,<pages>".
		 */
		private void createThumbnail(Bitmap image, int page,
									 int currentId, int pages) {
			Bitmap image1 = null;
			boolean isBitmapNull = false;
			if (image == null) {
				image = BitmapFactory.decodeFile(cacheDir + "/" + page);
				isBitmapNull = true;
			}

			File thumbnail = new File(cacheDir, page + "_1");
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(thumbnail);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			try {
				if (PDFActivity.this.layoutMode.equalsIgnoreCase("1")) {
					int px = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
									.getDisplayMetrics());
					int px2 = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
									.getDisplayMetrics());

					image1 = Bitmap.createScaledBitmap(image, px, px2, true);
				} else {
					int px = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 125, getResources()
									.getDisplayMetrics());
					int px2 = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 160, getResources()
									.getDisplayMetrics());

					image1 = Bitmap.createScaledBitmap(image, px, px2, true);
				}
			} catch (OutOfMemoryError e) {
				ErrorLogger.log(e);
				System.gc();
				return;
			}

			image1.compress(Bitmap.CompressFormat.JPEG, 100, os);
			try {
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (thumbnail.length() == 0) {
				thumbnail.delete();
			}

			image1.recycle();
			// Only a bitmap decoded here is recycled. A bitmap passed in belongs to the caller.
			if (isBitmapNull) {
				image.recycle();
			}

			publishProgress(new String[] { "-1," + currentId + "," + pages });
		}

		/**
		 * This is a move: the source is deleted, but only after both streams are closed without
		 * error.
		 */
		private void copyFile(File src, File dst) {
			try {
				InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				src.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Renders one page on a background task. maxPage3 is the folder and controlNumber the file
		 * name for favourites. Note that pages reaches savePageBitmap as currentId, and offset
		 * reaches it as pages.
		 */
		private void renderPage(final int page, final int pages,
								final boolean searched, final int offset, String maxPage3,
								boolean isFavarite, String controlNumber, boolean isRead) {

			BackgroundTask<ReadingState, Void, Void> renderPageTask = new BackgroundTask<ReadingState, Void, Void>() {

				@Override
				protected Void doInBackground2(ReadingState... params) {

					ReadingState state = params[0];
					// cancelled is checked once, before the work starts.
					if (!cancelled) {

						try {
							ParcelFileDescriptor fd = null;
							PdfDocument document = null;
							String pwd = "";

							// For favourites, read state picks "<name>.pdf" and otherwise
							// "<name>_land.pdf". These files open without a password.
							if (state.isFavorite()) {
								if (state.isRead()) {
									fd = ParcelFileDescriptor
											.open(new File(
															state.getTitle()
																	+ "/"
																	+ state.getSubtitle()
																	+ ".pdf"),
													ParcelFileDescriptor.MODE_READ_ONLY);
								} else {
									fd = ParcelFileDescriptor
											.open(new File(
															state.getTitle()
																	+ "/"
																	+ state.getSubtitle()
																	+ "_land"
																	+ ".pdf"),
													ParcelFileDescriptor.MODE_READ_ONLY);
								}
								document = pdfiumCore.newDocument(fd);
							} else {
								fd = ParcelFileDescriptor
										.open(new File(
														state.getTitle()
																+ "/" + state.getPageNumber()
																+ ".pdf"),
												ParcelFileDescriptor.MODE_READ_ONLY);

								if (encryptedFlag.equals("1")) {
									pwd = issueCode;
								} else {
									pwd = appValues.getPdfPassword();
								}

								// Passwords containing "_v2_" open a copy of the file's bytes,
								// with the page number plus one appended to the password. Page 4
								// uses pwd + "5".
								if (pwd.contains("_v2_")) {
									int pg = state.getPageNumber();

									File file = new File(storagePath
											+ "/" + pg + ".pdf");
									byte[] bytes = readFileBytes(file);
									int ips = bytes.length;

									// Drop the byte at index 1 before opening the data
									byte[] file1Data = new byte[bytes.length - 1];
									// Copies every byte except index 1. [a,b,c,d] becomes [a,c,d].
									for (int z = 0; z < ips - 1; z++) {
										if (z >= 1) {
											file1Data[z] = bytes[z + 1];
										} else if (z < 1) {
											file1Data[z] = bytes[z];
										}
									}
									document = pdfiumCore.newDocument(file1Data,
											pwd + (pg + 1));
								} else {
									document = pdfiumCore.newDocument(fd,
											pwd);
								}
							}

							pdfiumCore.z(document,
									0);

							int width = pdfiumCore.p(document, 0);
							int height = pdfiumCore.l(document, 0);

							if (state.isFavorite()) {
								if (state.isRead()) {
									pdfiumCore.F(state.getSubtitle(),
											new PointF(width, height));
								} else {
									pdfiumCore.G(state.getSubtitle(),
											new PointF(width, height));
								}
							} else {
								pdfiumCore.J(state.getPageNumber(),
										new PointF(width, height));
							}

							// Links are collected for two fit sizes, but the bitmap is rendered
							// only at the first.
							PointF fitSize = computeFitSize(width, height, true);

							List<PdfDocument.Link> links = pdfiumCore
									.n(document,
											(int) fitSize.x, (int) fitSize.y);

							if (state.isFavorite()) {
								if (state.isRead()) {
									pdfiumCore.E(state.getSubtitle(), links, true);
								}
							} else {
								pdfiumCore.I(state.getPageNumber(), links, true);
							}

							PointF fitSize2 = computeFitSize(width, height, false);

							List<PdfDocument.Link> links2 = pdfiumCore
									.n(document,
											(int) fitSize2.x, (int) fitSize2.y);

							if (state.isFavorite()) {
								if (!state.isRead()) {
									pdfiumCore.E(state.getSubtitle(), links2, false);
								}
							} else {
								pdfiumCore.I(state.getPageNumber(), links2, false);
							}

							if (!state.isFavorite()) {
								if (pdfiumCore.q(document, 0)) {

									// Highlight rectangles are read from the same page file with
									// the same password. Each is mapped to both fit sizes as a
									// "MEDIA:<label>" link.
									ArrayList<PageBounds> boundsList = parseHighlightRects(storagePath + "/" + state.getPageNumber() + ".pdf", pwd);

									if (boundsList != null && boundsList.size() > 0) {
										List<PdfDocument.Link> bounds2Links = new ArrayList<>();
										List<PdfDocument.Link> bounds2Links2 = new ArrayList<>();
										for (PageBounds bounds : boundsList) {
											RectF rect = pdfiumCore.mapRectToDevice(document, 0, 0, 0, (int) fitSize.x, (int) fitSize.y, 0, bounds.getBounds());

											PdfDocument.Link boundsLinks = new PdfDocument.Link(rect, 0, "MEDIA:" + bounds.getLabel());
											bounds2Links.add(boundsLinks);

											rect = pdfiumCore.mapRectToDevice(document, 0, 0, 0, (int) fitSize2.x, (int) fitSize2.y, 0, bounds.getBounds());

											boundsLinks = new PdfDocument.Link(rect, 0, "MEDIA:" + bounds.getLabel());
											bounds2Links2.add(boundsLinks);
										}

										pdfiumCore.M(state.getPageNumber(), bounds2Links);

										pdfiumCore.N(state.getPageNumber(), bounds2Links2);
									}

								}
							}

							// RGB_565 has no alpha and uses 2 bytes per pixel. A 1000x1400 page
							// takes about 2.8 MB.
							Bitmap bitmap = Bitmap.createBitmap((int) fitSize.x, (int) fitSize.y,
									Bitmap.Config.RGB_565);

							pdfiumCore.renderPageBitmap(document, bitmap, 0, 0,
									0, (int) fitSize.x, (int) fitSize.y, false);

							if (state.isFavorite()) {
								if (state.isRead()) {
									saveBitmap(bitmap, state.getTitle(),
											state.getSubtitle());
								} else {
									saveBitmap(bitmap, state.getTitle(),
											state.getSubtitle() + "_land");
								}
							} else {
								savePageBitmap(bitmap,
										state.getPageNumber(),
										state.getPageCount(),
										state.getScrollY());
							}

							if (pdfiumCore != null) {
								if (document != null) {
									pdfiumCore.b(document);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}

			};

			ReadingState readingState = new ReadingState();
			readingState.setTitle(maxPage3);
			readingState.setFavorite(isFavarite);
			readingState.setSubtitle(controlNumber);
			readingState.setPageNumber(page);
			readingState.setPageCount(pages);
			readingState.setLocked(searched);
			readingState.setScrollY(offset);
			readingState.setRead(isRead);

			// Searched pages use a new ThreadPerTaskExecutor instead of the default execute.
			if (searched)
				renderPageTask.executeOnExecutor(new ThreadPerTaskExecutor(), readingState);
			else
				renderPageTask.execute(readingState);
		}
	}


}
