/*
 * Pager adapter that builds one ArticleWebPageFragment view per article, adds it straight to the
 * pager container and keeps it in a position-keyed map so later calls can reach the live page.
 * instantiateItem and destroyItem keep that map in step with the pages the pager holds. The public
 * zoom, speech and title helpers act only on positions still in the map and do nothing otherwise.
 * Fetched GetArticle objects are cached separately by position. The page count and each page's
 * magazine name are read when a page is created, so setArticles and setMagazineName must run
 * before the pager asks for pages.
 */
package com.evrorex.maglibrary;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.maglibrary.fragment.ArticleWebPageFragment;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.models.GetArticle;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.views.ArticleParentViewPager;

import java.util.ArrayList;

public class ArticlePagerAdapter extends PagerAdapter{

	private Context context;

	private int currentItem = 0;
    private ArrayList<Articles> articles = new ArrayList<>();
    /**
     * Fetched articles by pager position; entries outlive page destruction and are overwritten
     * only by cacheArticle.
     */
    private SparseArray<GetArticle> articleCache = new SparseArray<>();
	/**
	 * Live page views keyed by position, filled in instantiateItem and cleared in destroyItem.
	 */
	private SparseArray<ArticleWebPageFragment> fragments = new SparseArray<>();
    private SparseArray<ArticleWebPageFragment> secondaryFragments = new SparseArray<>();
	/**
	 * currentFragment is the page created most recently, which can be a preloaded neighbour rather
	 * than the visible page.
	 */
	private ArticleWebPageFragment currentFragment, selectedFragment;
	private String screenType = "";
	private String magazineName = "";
	private ArticleParentViewPager viewPager;
	private int magazineId, selectedPosition;
	private String magKey;
	private boolean isFreeArticle;
	private UserDetails userDetails;

    public ArticlePagerAdapter(Context context, FragmentManager fm, ArticleParentViewPager viewPager, int magId, String magKey, boolean isFreeArticle){
		this.viewPager = viewPager; 
		this.magazineId = magId;
		this.magKey = magKey;
		this.context = context;
		this.isFreeArticle = isFreeArticle;
		screenType = context.getString(R.string.screen_type);
	}

	public String getMagazineName() {
		return magazineName;
	}

	/**
	 * id is a pager position, since each page's id is set to its position when it is created;
	 * nothing happens if that page is not instantiated.
	 */
	public void reloadFragment(int id){
		ArticleWebPageFragment fragment = fragments.get(id);
		if(fragment != null){
			fragment.initTextToSpeech();
		}
	}
	public void setArticles(ArrayList<Articles> articles) {
		this.articles = articles;
	}

	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}

    public void setUserDetails(UserDetails userDetails){
        this.userDetails = userDetails;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	/**
	 * Zooms the page at position and then runs showFragment on showPosition; selectedFragment and
	 * selectedPosition are recorded even when no page exists there.
	 */
	public void updateFragmentContent(String name, int showPosition, int position, int zoom){
		selectedFragment = fragments.get(position);
		selectedPosition = position;
		if(selectedFragment != null){
			selectedFragment.applyZoom(name, zoom);
			showFragment(showPosition);
		}
	}


	public void cacheArticle(GetArticle getArticle, int position) {
		articleCache.put(position, getArticle);
	}

    public GetArticle getCachedArticle(int position) {
        return (GetArticle) articleCache.get(position);
    }

    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The object is the page view itself, because instantiateItem returns the view it added.
		ArticleWebPageFragment fragment = (ArticleWebPageFragment) object;
		fragment.stopSpeech();
		// The entry is dropped only while it still maps to this instance, so a newer page already
		// registered at the same position is kept.
		if(fragments.get(position) == fragment) fragments.remove(position);
	}

	@Override
	public int getCount() {
        // setArticles may store null, and counting that as zero pages keeps instantiateItem from
        // reading it.
        if(articles!=null){
            return articles.size();
        }else{
            return 0;
        }
	}

	@Override
	public int getItemPosition(Object object){
		// Every page is reported as changed, so notifyDataSetChanged destroys and recreates all
		// instantiated pages.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "Page " + position;
	}

    @Override
	public Object instantiateItem(ViewGroup container, int position) {
		String nextTitle = "";
		String thumb = "";
		// With 5 articles, position 4 gives next == 5 == count, so there is no next article;
		// position 2 takes its title and thumb from article 3.
		int next = position+1;
		if(next == getCount()){
			nextTitle = "lastArticle";
		} else {
			nextTitle =  articles.get((position+1)).getTitle();
			thumb =  articles.get((position+1)).getThumb();
		}

		// The last page gets an empty next title instead of the marker set above, and an empty
		// thumb.
		if(position == articles.size()-1)  currentFragment = new ArticleWebPageFragment(context, articles.get(position), position,viewPager,magazineId,"",magKey,isFreeArticle,thumb);
		else currentFragment = new ArticleWebPageFragment(context, articles.get(position), position,viewPager,magazineId,nextTitle,magKey,isFreeArticle,thumb);
		currentFragment.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(articles.size()-1 == position) currentFragment.setLastItem(true);
		currentFragment.initViews();
		// The id equals the position, which reloadFragment relies on when it looks a page up.
		currentFragment.setId(position);
		currentFragment.setMagazineName(getMagazineName());
		container.addView(currentFragment);
		// A later page created at the same position replaces this entry.
		fragments.append(position, currentFragment);
		return currentFragment;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == ((View) arg1));
	}

	public void pauseFragment(int position) {

		ArticleWebPageFragment fragment = fragments.get(position);
		if(fragment != null) fragment.stopSpeech();
	}

	public void showFragment(int position) {
		ArticleWebPageFragment fragment = fragments.get(position);
		if(fragment != null) fragment.stopSpeech();		
	}

	public void updateFragmentTitle(String nextTitle, String nextThumb, int position){
		ArticleWebPageFragment fragment = fragments.get(position);
		if(fragment != null) fragment.speakArticle(nextTitle, nextThumb);
	}

}
