package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.clip.CropImage;
import com.evrorex.maglibrary.clip.CropImageView;
import com.evrorex.maglibrary.clip.CropimageDetailsModel;
import com.evrorex.maglibrary.models.Bookmarks;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.utils.CommandListener;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.EvrorexApp;
import com.evrorex.maglibrary.views.LoadingDialog;
import library.GoldPriceFragment;
import library.PlanOptionsFragment;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageItem;
import storage.PageSource;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements
        ArticleHelper.SubscriptionCallback,
        PurchaseReporter.PurchaseListener,
        SingleIssuePurchaseTask.PurchaseListener,
        SubscriptionPurchaser.SubscriptionListener,
        PlanOptionsFragment.OptionListener,
        SubscriptionPlanFragment.SubscriptionPlanListener,
        GoldPriceFragment.GoldPriceListener,
        CommandListener,
        EzReadSettingsSheet.SheetDestroyListener
{


	final Context context;


	private ReaderView readerView;
	private ImageView coverImage2;

	private ArrayList<PageItem> pageItems2;
	public String coverPath, issueId2, magazineId, direction;
	public String issueId,storagePath;
	private String bookmarkPath, issueCode;
	private String encryptedFlag;
	private Boolean bookmarkFlag;


	private ProgressDialog progressDialog;
	private File clipFile;
	Bitmap clipBitmap;

	private LoadingDialog loadingDialog;


	private int retryCount, pageNo;

	private PageSource downloadHelper;
	private ArrayList<Bookmarks> bookmarks;

	private int smallMarginPx;
	public int pageWidth, totalSize,pageCount;
	public boolean isDoublePage,isPreview;
	private String currentUrl2,issueCode3,articleTitle3,orientation,offlineFlag,layoutMode,issueName;

	public int pageOffset;
	private int currentIndex;
	private int currentPosition;

	private final int maxPage;

	private final int displayWidth;

	public final String baseUrl;

	private ImageLoader imageLoader;

	private LinearLayout bottomBar3;


	@SuppressLint("NewApi")
	public class DownloadTask extends BackgroundTask<Void, String, Void> {

        boolean running = true;

        private void downloadPage(String url, int i) {

            // Pages of an issue go under rootPath/<magazineId>/<magazineId>/<issueId>/ads, with
            // the magazine id repeated.
            final String DIR_PATH = EvrorexApp.rootPath + "/" + magazineId + "/" + magazineId + "/" + issueId + "/ads";
            File pageDir = new File(DIR_PATH);
            if (pageDir != null && !pageDir.exists()) pageDir.mkdirs();

            String fileName = getFileNameFromUrl(url);

            File pageFile = new File(pageDir.getPath() + "/" + fileName);
            InputStream in = null;
            OutputStream out = null;

            try {
                long fileLength = 0L;

                if (offlineFlag.equals("1")) {
                    // offline: the page is read from local storage
                    try {
                        in = downloadHelper.openPageStream(bookmarkPath, url);
                        fileLength = downloadHelper.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    URL imageUrl = new URL(url);
                    // The multi-argument URI constructor quotes characters that are illegal in a
                    // URI, such as spaces in the path or query, before the connection is opened.
                    URL newURL2 = new URI(imageUrl.getProtocol(), imageUrl.getUserInfo(), imageUrl.getHost(), imageUrl.getPort(), imageUrl.getPath(), imageUrl.getQuery(), imageUrl.getRef()).toURL();
                    HttpURLConnection connection = (HttpURLConnection) newURL2.openConnection();
                    // Redirects are followed by hand, and only for a single 301 hop. Other 3xx
                    // codes are not followed here.
                    connection.setInstanceFollowRedirects(false);
                    connection.connect();

                    if (connection.getResponseCode() == 301) {
                        String baseLocation = connection.getHeaderField("Location");
                        connection.disconnect();

                        newURL2 = new URL(baseLocation);
                        connection = (HttpURLConnection) newURL2.openConnection();
                        connection.setInstanceFollowRedirects(false);
                        connection.connect();
                    }
                    in = new BufferedInputStream(newURL2.openStream());
                    // When the server sends no length, getContentLength returns -1, so the size
                    // check below deletes the file.
                    fileLength = connection.getContentLength();
                }
                pageFile.createNewFile();

                out = new FileOutputStream(pageFile);

                byte[] buffer = new byte[8192];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                // A copy whose size differs from the reported length is deleted before unpackFile
                // is reached.
                if (pageFile.length() != fileLength)
                    pageFile.delete();

                unpackFile(pageFile);

                // Progress is reported as a single string holding a code and the page index. For
                // page 3 the value is "-4,3".
                publishProgress(new String[]{"-4," + i});

            } catch (Exception e) {
                ErrorLogger.logException(e);
                e.printStackTrace();

            } finally {
                // the downloaded archive is not kept
                pageFile.delete();
                try {
                    out.flush();
                    out.close();
                    in.close();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        private void downloadAd(String folderName, String url, String fileName) {

            // Ads are stored under rootPath/ads/<folderName>, which does not depend on the issue.
            final String DIR_PATH = EvrorexApp.rootPath + "/ads/" + folderName;
            File pageDir = new File(DIR_PATH);
            if (pageDir != null && !pageDir.exists()) pageDir.mkdirs();

            // The download is written under a "temp" prefix and renamed to <fileName>.pdf only
            // when its size matches. A partial file therefore never carries the final name.
            File pageFile = new File(DIR_PATH + "/" + "temp" + fileName);

            InputStream in = null;
            OutputStream out = null;

            try {
                URL imageUrl = new URL(url);
                URL newURL2 = new URI(imageUrl.getProtocol(), imageUrl.getUserInfo(), imageUrl.getHost(), imageUrl.getPort(), imageUrl.getPath(), imageUrl.getQuery(), imageUrl.getRef()).toURL();
                HttpURLConnection connection = (HttpURLConnection) newURL2.openConnection();

                // HEAD fetches only the headers and any 301 Location. The body is read by
                // openStream, which makes a new request. The 5 s timeouts apply to the header
                // request.
                connection.setRequestMethod("HEAD");
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.connect();

                if (connection.getResponseCode() == 301) {

                    String baseLocation = connection.getHeaderField("Location");
                    connection.disconnect();

                    newURL2 = new URL(baseLocation);
                    connection = (HttpURLConnection) newURL2.openConnection();

                    connection.setRequestMethod("HEAD");
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(5 * 1000);
                    connection.connect();
                }

                in = new BufferedInputStream(newURL2.openStream());

                long fileLength = connection.getContentLength();

                connection.disconnect();

                pageFile.createNewFile();

                out = new FileOutputStream(DIR_PATH + "/" + "temp" + fileName);

                byte[] buffer = new byte[8192];
                int len;

                // Clearing running stops the copy early. The short file then fails the length
                // check and is deleted.
                while ((len = in.read(buffer)) != -1 && running) {
                    out.write(buffer, 0, len);
                }

                if (pageFile.length() != fileLength)
                    pageFile.delete();
                else {
                    pageFile.renameTo(new File(DIR_PATH + "/" + fileName + ".pdf"));
                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    if (in != null)
                        in.close();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

	// Holds the views of one thumbnail row so a recycled row does not search its layout again.
	public static class PageThumbHolder {
		private LinearLayout container;
		private ImageView thumbImage;
		private FrameLayout frame;
		private TextView pageLabel;
		private ImageView easyReadIcon;

		private LinearLayout.LayoutParams containerParams, containerParams2;
	}
	// Saves the displayed page as a JPEG at quality 100 in files/ClippingImages/clip_image.jpg,
	// then opens the crop screen or the restriction dialog.
	private class ClipImageTask extends BackgroundTask<Void, Void, Uri> {

		String clipFileName;

		@Override
		protected Uri doInBackground(Void... params) {
			String imagePath = getFilesDir().getAbsolutePath() + "/ClippingImages/";
			File cacheDir = new File(imagePath);
			clipFileName = "clip_image";

			if (!cacheDir.exists())
				cacheDir.mkdirs();

			File clipImage = new File(imagePath, clipFileName + ".jpg");

			// Only one clip file exists at a time; each new clip replaces the last.
			if (clipImage.exists())
				clipImage.delete();

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(clipImage);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			// If the displayed view is not a PageView, clipBitmap keeps whatever value it held
			// before.
			if(readerView.getDisplayedView() instanceof PageView) {
				PageView pdfPageView = (PDFPageView) readerView.getDisplayedView();
				clipBitmap=pdfPageView.bitmapHolder.getBitmap();
			}
			clipBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			try {
				bos.flush();
				bos.close();
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dropping the reference lets the page bitmap be collected once it has been written.
			clipBitmap = null;

			return Uri.fromFile(clipImage);
		}


		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);

			String imageFolder = getFilesDir().getAbsolutePath() + "/ClippingImages/";

			File cacheDir = new File(imageFolder);
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			clipFile = new File(imageFolder, clipFileName + ".jpg");
			SharedPreferences prefs = getSharedPreferences("Crop_Restrict_Preference", MODE_PRIVATE);
			// The crop count is kept per issueId2 in "Crop_Restrict_Preference". This task only
			// reads it and never increases it. Below 5, the crop screen opens at once with 0
			// passed to d. From 5 on, the user must first accept the dialog, and then 80 is passed
			// to d and the orientation check to f.
			int count = prefs.getInt(issueId2, 0);
			if(count<5) {
				CropimageDetailsModel cropimageDetailsModel = new CropimageDetailsModel(String.valueOf((((PDFPageView)readerView.getDisplayedView()).getPage())), magazineId, issueId, issueCode,articleTitle3,storagePath,isDoublePage,direction,orientation);
				CropImage.a(result)
						.g(Uri.fromFile(clipFile))
						.c(cropimageDetailsModel)
						.e(CropImageView.d_2.ON)
						.h(true)
						.d(0)
						.f(false)
						.i(PDFActivity.this);
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
				alertDialogBuilder.setTitle("Crop and Share Restriction");
				alertDialogBuilder
						.setMessage("Since you've already cropped and shared 5 full pages from this issue, you can continue to crop and share 80% of the pages from now on.")
						.setPositiveButton(getResources().getString(R.string.ok_small),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								CropimageDetailsModel cropimageDetailsModel = new CropimageDetailsModel(String.valueOf((((PDFPageView)readerView.getDisplayedView()).getPage())), magazineId, issueId, issueCode,articleTitle3,storagePath,isDoublePage,direction,orientation);
								CropImage.a(result)
										.g(Uri.fromFile(clipFile))
										.c(cropimageDetailsModel)
										.e(CropImageView.d_2.ON)
										.h(true)
										.d(80)
										.f(orientation.equals("2"))
										.i(PDFActivity.this);
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

			// The progress dialog is closed in both branches, even while the restriction dialog is
			// still open.
			progressDialog.dismiss();
		}
	}

	// Each item and its id are simply the position in pageItems2.
	class ThumbnailAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private PageThumbHolder holder;

		public ThumbnailAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);

		}

		public int getCount() {
			return pageItems2.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Alignment, padding and layout params are worked out only when a row view is first
			// inflated. A recycled view keeps the ones made for the position it was first built
			// for; only the icon, label, frame background and image are refreshed for each
			// position.
			if (convertView == null) {
				try {
					holder = new PageThumbHolder();
					convertView = inflater.inflate(
							R.layout.pdfactivity_thumbnail, null);

					holder.container = convertView
							.findViewById(R.id.layout_thumnail_gallery);
					holder.thumbImage = convertView
							.findViewById(R.id.thumb_image);
					holder.pageLabel = convertView
							.findViewById(R.id.page_no1);
					holder.frame = convertView.findViewById(R.id.thumb_image_frame);
					holder.easyReadIcon = convertView.findViewById(R.id.is_easy_read_available);



					// In both modes the container is 15 dp wider and 35 dp taller than the frame.
					// For example, 100x155 around 85x120 when layoutMode is "1", and 140x195
					// around 125x160 otherwise.
					if (layoutMode.equals("1")) {

						holder.containerParams = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 85,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 120,
										getResources().getDisplayMetrics()));


						holder.containerParams.topMargin = currentPosition;

						holder.containerParams2 = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 100,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 155,
										getResources().getDisplayMetrics()));

					} else {

						holder.containerParams = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 125,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 160,
										getResources().getDisplayMetrics()));


						holder.containerParams.topMargin = currentPosition;

						holder.containerParams2 = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 140,
										getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 195,
										getResources().getDisplayMetrics()));

					}

					// An empty device path skips alignment, so the frame keeps the default
					// gravity.
					if (!pageItems2.get(position).getDevicePath().equals("")) {

						// The device path is read as a page number. With direction "0", even pages
						// sit left and odd pages right, and the padding on the side facing the
						// partner page is dropped so the two thumbnails join. The first and last
						// items keep padding on all sides. Any other direction swaps the sides and
						// leaves padding unchanged.
						if (direction.equalsIgnoreCase("0")) {
							// A device path that is not a number throws NumberFormatException. The
							// catch below handles it, and the finally block still applies the
							// layout params.
							if (Integer.parseInt(pageItems2.get(position).getDevicePath()) % 2 == 0) {
								if (position == 0)
									holder.thumbImage.setPadding(
											smallMarginPx, smallMarginPx,
											smallMarginPx, smallMarginPx);
								else
									holder.thumbImage.setPadding(0,
											smallMarginPx, smallMarginPx,
											smallMarginPx);
								holder.containerParams.gravity = Gravity.LEFT;
							} else {
								if (position == pageItems2.size() - 1)
									holder.thumbImage.setPadding(
											smallMarginPx, smallMarginPx,
											smallMarginPx, smallMarginPx);
								else
									holder.thumbImage.setPadding(
											smallMarginPx, smallMarginPx, 0,
											smallMarginPx);

								holder.containerParams.gravity = Gravity.RIGHT;
							}
						} else {
							if (Integer.parseInt(pageItems2.get(position).getDevicePath()) % 2 == 0) {
								holder.containerParams.gravity = Gravity.RIGHT;
							} else {
								holder.containerParams.gravity = Gravity.LEFT;
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					// These lines sit in finally so the params and tag are set even when alignment
					// fails.
					holder.container.setLayoutParams(holder.containerParams2);
					holder.frame.setLayoutParams(holder.containerParams);
					convertView.setTag(holder);
				}

			} else {
				holder = (PageThumbHolder) convertView.getTag();
			}
			try {
				if(pageItems2.get(position).isEasyRead())
					holder.easyReadIcon.setVisibility(View.VISIBLE);
				else
					holder.easyReadIcon.setVisibility(View.GONE);

				holder.pageLabel.setText(pageItems2.get(position).getTitle());
				holder.frame.setBackgroundResource(R.drawable.borderxmlplain);

				imageLoader.displayImage(
						pageItems2.get(position).getThumbNailURL(),
						holder.thumbImage, 0);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return convertView;
		}

	}



}
