/*
 * Pages through a fixed list of prebuilt views, and each page's key object is the view itself.
 * instantiateItem adds the view at that position to the pager and returns it, and destroyItem
 * removes that same view.
 */
package elink.mobile.im.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	
	ArrayList pageViews;

	public ImagePagerAdapter(ArrayList pageViews){
		this.pageViews = pageViews;
	}
	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Identity works here because instantiateItem returns the page view itself as the key.
		return view == obj;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) pageViews.get(position));
		
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View)pageViews.get(position));
		return pageViews.get(position);
	}

	

}
