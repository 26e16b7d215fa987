package com.evrorex.maglibrary.pdf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.ForexPrice;
import com.evrorex.maglibrary.utils.ArticleHelper;
import com.evrorex.maglibrary.utils.CommandListener;
import java.io.File;
import java.util.ArrayList;
import library.GoldPriceFragment;
import library.PurchaseFragment;
import app.library.SubscriptionPlanFragment;
import pdf.pages.PageItem;
import app.magazine.tasks.PurchaseReporter;
import app.magazine.tasks.SingleIssuePurchaseTask;
import app.magazine.tasks.SubscriptionPurchaser;

/**
 * Reader screen for a magazine issue. It also receives the subscription, purchase, gold price,
 * command and EzRead sheet callbacks that it implements.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "NewApi"})
public class PDFActivity extends AppCompatActivity implements ArticleHelper.SubscriptionCallback, PurchaseReporter.PurchaseListener, SingleIssuePurchaseTask.PurchaseListener, SubscriptionPurchaser.SubscriptionListener, PurchaseFragment.PurchaseListener, SubscriptionPlanFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, CommandListener, EzReadSettingsSheet.SheetDestroyListener {

    // Top control strip. hideControls slides it up by its own height and leaves it INVISIBLE, so
    // it keeps its layout space.
    private ViewSwitcher pageSwitcher;
    public int pageCount;

    private Handler handler;

    public String storagePath;

    private ForexPrice forexPrice;

    // Compared with 1 and 2 in highlightThumbnails. Mode 1, or mode 2 with isDoublePage, treats
    // the displayed view index as an index into pageItems.
    public int viewMode;

    public String issueName;

    // Compared with "1" in highlightThumbnails, so it must be non-null before that method runs.
    // "1" selects the 85 dp gallery shift and 4 px padding, and any other value selects 125 dp and
    // 2 px.
    private String layoutMode;

    public boolean isDoublePage;

    private int currentIndex;

    private DisplayMetrics displayMetrics;
    private String currentTitle;

    private Gallery thumbnailGallery;
    private RelativeLayout bottomBar;
    private LinearLayout bottomToolbar;

    // Gate for hideControls and for thumbnail highlighting. Nothing is hidden or highlighted while
    // it is false.
    public boolean controlsVisible;

    private String docName;

    // Added into the last-view index in the paired layout: pageCount / 2 + pageOffset + 1.
    public int pageOffset;
    private float progressPercent;

    private LinearLayout extraButtonsLayout;
    private LinearLayout ezreadLayout;
    private LinearLayout adContainer;

    private ReaderView readerView;

    private Runnable autoHideTask;

    private Runnable autoHideRunnable;
    private Runnable hideToolsTask;
    public Button actionButton;

    public String magazineId;
    public ArrayList<PageItem> pageItems;
    private String magazineName;
    private String issueId;


    // Hides the on-screen controls. It only acts when they are showing. The flag is cleared before
    // the animations start, so a second call during the 200 ms slide does nothing.
    void hideControls() {
        if (controlsVisible) {
            if (handler != null) {
                // Cancels any pending auto-hide so it cannot fire in the middle of this hide.
                handler.removeCallbacks(autoHideTask);
                handler.removeCallbacks(autoHideRunnable);
            }

            // Hides the extra button and EzRead rows 3000 ms after the slide animations start,
            // separately from them.
            hideToolsTask = new Runnable() {
                @Override
                public void run() {
                    extraButtonsLayout.setVisibility(View.GONE);
                    ezreadLayout.setVisibility(View.GONE);

                    if (handler != null)
                        handler.removeCallbacks(hideToolsTask);
                }
            };

            handler.postDelayed(hideToolsTask, 3000);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.pump_disapear);
            adContainer.startAnimation(anim);
            adContainer.setVisibility(View.GONE);
            controlsVisible = false;

            // Slides the strip up by its full height so it ends fully off-screen. It is set
            // INVISIBLE only when the animation ends, so the slide stays visible while it runs.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -pageSwitcher.getHeight());
            animate.setDuration(200);
            animate.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageSwitcher.setVisibility(View.INVISIBLE);
                }
            });

            pageSwitcher.startAnimation(animate);

            // Slides the bottom bar down by the gallery height plus the toolbar height, which
            // covers both. These heights are read now, so a bar that has not been laid out yet
            // (height 0) does not move.
            TranslateAnimation animate1 = new TranslateAnimation(0, 0, 0, thumbnailGallery.getHeight() + bottomToolbar.getHeight());
            animate1.setDuration(200);
            animate1.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // After the slide, the action button switches to the "show" drawable and the
                // gallery is removed from layout.
                @Override
                public void onAnimationEnd(Animation animation) {
                    actionButton.setBackgroundResource(R.drawable.show);
                    thumbnailGallery.setVisibility(View.GONE);

                    // If the extra buttons are still on screen, the auto-hide countdown restarts
                    // from 3000 ms.
                    if (extraButtonsLayout.getVisibility() == View.VISIBLE) {
                        if (handler != null)
                            handler.removeCallbacks(autoHideTask);
                        handler.postDelayed(autoHideTask, 3000);
                    }

                    findViewById(R.id.docname_layout1).setVisibility(View.GONE);
                    readerView.setButtonVisible(false);
                }
            });

            bottomBar.startAnimation(animate1);
        }
    }

    // Positions the thumbnail gallery and marks the thumbnails of the current page or spread.
    // Adapter positions become child indexes by subtracting getFirstVisiblePosition(). Off-screen
    // positions give null children, so each step checks for null.
    protected void highlightThumbnails(int position) {
        int displayedIndex = readerView.getDisplayedViewIndex();
        // On the first view the gallery is shifted left by half the screen width plus half an
        // extra amount. For example, on a 1080 px wide screen at density 3 with layoutMode "1",
        // the extra is 85 dp = 255 px and the left margin is -(540 + 127) = -667. Any other view
        // resets the margin to 0.
        if (displayedIndex == 0) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbnailGallery.getLayoutParams();
            int extra = layoutMode.equals("1") ? (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics())) : (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics()));
            mlp.setMargins(-(displayMetrics.widthPixels / 2 + extra / 2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        } else {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbnailGallery.getLayoutParams();
            mlp.setMargins(0, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        }
        // Web pages and ad pages have no thumbnail highlight.
        if (controlsVisible && (!(readerView.getDisplayedView() instanceof WebPageView))
                && !(readerView.getDisplayedView() instanceof AdPDFPageView)) {
                // In this branch each displayed view is one entry of pageItems.
                if (viewMode == 1 || (viewMode == 2 && isDoublePage)) {
                    int largest = 0;
                    int pos = readerView.getDisplayedViewIndex();
                    int loc = readerView.getDisplayedViewIndex() - position;
                    int leftmost = 0;
                    int leftEmpty = 0;
                    int leftFirstLeftEmpty = 0;
                    int rightEmpty = 0;
                    int rightThirdEmpty = 0;
                    int pageNumber = 0;
                    // size() is evaluated first, so largest is already set even if get or parseInt
                    // fails. A non-numeric title or an out-of-range index leaves pageNumber at 0,
                    // which takes the even branch.
                    try {
                        largest = pageItems.size();
                        pageNumber = Integer.parseInt(pageItems.get(pos).getTitle()) - 1;
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // the zero-based page number decides which side of the spread is current
                    if (pageNumber % 2 == 0) {
                        // Even zero-based page (title "3" gives 2): the pair is loc - 1 and loc,
                        // and the two thumbnails on each side are cleared. For example, loc 6
                        // highlights 5 and 6, and clears 4, 3, 7 and 8.
                        leftmost = loc - 1;
                        leftEmpty = loc - 2;
                        leftFirstLeftEmpty = loc - 3;
                        rightEmpty = loc + 1;
                        rightThirdEmpty = loc + 2;
                    } else {
                        // Odd zero-based page (title "4" gives 3): loc moves up by one, so the
                        // pair is the old loc and old loc + 1. For example, loc 6 highlights 6 and
                        // 7, and clears 5, 4, 8 and 9.
                        leftmost = loc;
                        leftEmpty = loc - 1;
                        leftFirstLeftEmpty = loc - 2;
                        rightEmpty = loc + 2;
                        rightThirdEmpty = loc + 3;
                        loc += 1;
                    }
                    // On the first view only one thumbnail is highlighted. The next two to its
                    // right are reset to the plain border.
                    if (pos == 0) {
                        View v1 = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (v1 != null) {
                            ImageView image = (ImageView) v1.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View rightVisibleView = thumbnailGallery.getChildAt(rightEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                        View rightStartVisibleView = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightStartVisibleView != null) {
                            ImageView image = (ImageView) rightStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    } else if (pos == largest) {

                        View leftVisibleView = thumbnailGallery.getChildAt(leftmost - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            if (layoutMode.equals("1")) {
                                image.setPadding(4, 4, 4, 4);
                            } else {
                                image.setPadding(2, 2, 2, 2);
                            }
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(leftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                        View leftEndView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                    } else {

                        // Middle views highlight both pages of the pair. They reset up to four
                        // thumbnails on each side, so an earlier highlight within that distance is
                        // cleared.
                        View rightVisibleView = thumbnailGallery.getChildAt(leftmost - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View middleVisibleView = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (middleVisibleView != null) {
                            ImageView image = (ImageView) middleVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftVisibleView = thumbnailGallery.getChildAt(leftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEndView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEnd1View = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEnd1View != null) {
                            ImageView image = (ImageView) leftEnd1View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEndView = thumbnailGallery.getChildAt(rightEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEndView != null) {
                            ImageView image = (ImageView) rightEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd4View = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd4View != null) {
                            ImageView image = (ImageView) rightEnd4View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd3View = thumbnailGallery.getChildAt(rightThirdEmpty + 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd3View != null) {
                            ImageView image = (ImageView) rightEnd3View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd2View = thumbnailGallery.getChildAt(rightThirdEmpty + 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd2View != null) {
                            ImageView image = (ImageView) rightEnd2View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    }
                } else {
                    int largest = 0;
                    // Here each displayed view holds two pages, so the page index is the view
                    // index times 2. For example, view 3 reads pageItems index 6.
                    int pos = readerView.getDisplayedViewIndex() * 2;
                    int loc = pos - position;
                    int left = 0;
                    int leftEmpty = 0;
                    int leftFirstLeftEmpty = 0;
                    int right = 0;
                    int rightThirdEmpty = 0;
                    int pageNumber = 0;
                    try {
                        // The last-view index. For example, pageCount 20 and pageOffset 0 give 11.
                        // It is compared against the view index, not against pos.
                        largest = pageCount / 2 + pageOffset + 1;
                        pageNumber = Integer.parseInt(pageItems.get(pos).getTitle()) - 1;
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // the zero-based page number decides which side of the spread is current
                    if (pageNumber % 2 == 0) {
                        left = loc - 1;
                        leftEmpty = loc - 2;
                        leftFirstLeftEmpty = loc - 3;
                        right = loc + 1;
                        rightThirdEmpty = loc + 2;
                    } else {
                        left = loc;
                        leftEmpty = loc - 1;
                        leftFirstLeftEmpty = loc - 2;
                        right = loc + 2;
                        rightThirdEmpty = loc + 3;
                        loc += 1;
                    }
                    if (pos == 0) {

                        View v1 = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (v1 != null) {
                            ImageView image = (ImageView) v1.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }

                        View rightVisibleView = thumbnailGallery.getChildAt(right - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }

                        View rightStartVisibleView = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightStartVisibleView != null) {
                            ImageView image = (ImageView) rightStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    } else if (readerView.getDisplayedViewIndex() == largest) {

                        View leftVisibleView = thumbnailGallery.getChildAt(left - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            if (layoutMode.equals("1")) {
                                image.setPadding(4, 4, 4, 4);
                            } else {
                                image.setPadding(2, 2, 2, 2);
                            }
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(left - 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEndView = thumbnailGallery.getChildAt(left - 3 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    } else {
                        View leftVisibleView = thumbnailGallery.getChildAt(left - thumbnailGallery.getFirstVisiblePosition());
                        if (leftVisibleView != null) {
                            ImageView image = (ImageView) leftVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View rightVisibleView = thumbnailGallery.getChildAt(loc - thumbnailGallery.getFirstVisiblePosition());
                        if (rightVisibleView != null) {
                            ImageView image = (ImageView) rightVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
                        }
                        View leftStartVisibleView = thumbnailGallery.getChildAt(leftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftStartVisibleView != null) {
                            ImageView image = (ImageView) leftStartVisibleView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEndView = thumbnailGallery.getChildAt(leftFirstLeftEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEndView != null) {
                            ImageView image = (ImageView) leftEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEnd1View = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEnd1View != null) {
                            ImageView image = (ImageView) leftEnd1View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View leftEnd2View = thumbnailGallery.getChildAt(leftFirstLeftEmpty - 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (leftEnd2View != null) {
                            ImageView image = (ImageView) leftEnd2View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEndView = thumbnailGallery.getChildAt(right - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEndView != null) {
                            ImageView image = (ImageView) rightEndView.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd1View = thumbnailGallery.getChildAt(rightThirdEmpty - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd1View != null) {
                            ImageView image = (ImageView) rightEnd1View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd2View = thumbnailGallery.getChildAt(rightThirdEmpty + 1 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd2View != null) {
                            ImageView image = (ImageView) rightEnd2View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                        View rightEnd3View = thumbnailGallery.getChildAt(rightThirdEmpty + 2 - thumbnailGallery.getFirstVisiblePosition());
                        if (rightEnd3View != null) {
                            ImageView image = (ImageView) rightEnd3View.findViewById(R.id.thumb_image);
                            image.setBackgroundResource(R.drawable.borderxmlplain);
                        }
                    }
                }

        }
    }

    // videoPath must be non-null. The file name is the text after the first ':', or the whole
    // string when there is no ':'. For example, "video:clip.mp4" resolves to storagePath +
    // "/clip.mp4".
    protected void openVideo(String videoPath, String audioDetails, boolean isAppn) {
        String video = videoPath.substring((videoPath.indexOf(':') + 1), videoPath.length());
        if (video != null && !video.isEmpty()) {
            String videoPath1 = storagePath + "/" + video;
            if (videoPath1 != null && !videoPath1.isEmpty()) {
                File file = new File(videoPath1);
                if (file.exists()) {
                    Intent shareIntent = new Intent(this, VideoPlayer.class);
                    // SINGLE_TOP reuses a VideoPlayer already on top of the task instead of
                    // stacking a second one.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    shareIntent.putExtra("path", videoPath1);
                    shareIntent.putExtra("duration", 00);
                    shareIntent.putExtra("source", 0);
                    startActivity(shareIntent);
                    // A link event is recorded only when isAppn is false.
                    if (!isAppn) {
                        recordLinkEvent(video, videoPath1, false);
                    }
                } else {
                    // A file that is not on disk goes to handleMissingVideo along with the audio
                    // details.
                    handleMissingVideo(video, audioDetails);
                }
            }
        }
    }

    public void sendEmail(String emailId) {
        @SuppressLint("DefaultLocale")
        final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // Builds a mailto URI with an empty subject and body, and the address passed as the "to"
        // parameter.
        emailIntent.setData(Uri.parse("mailto:?subject=" + "" + "&body=" + ""
                + "&to=" + emailId));
        startActivity(emailIntent);
    }

    @Override
    public void showSubscriptionPrices(String text) {
        // Skipped once the activity is finishing, so the dialog is not shown on an activity that
        // is going away.
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            SubscriptionPlanFragment plan = SubscriptionPlanFragment.newInstance(magazineName, magazineId, text, forexPrice);

            // "subscription_prices" is the tag under which the fragment manager holds this dialog.
            plan.show(manager, "subscription_prices");
        }
    }

}
