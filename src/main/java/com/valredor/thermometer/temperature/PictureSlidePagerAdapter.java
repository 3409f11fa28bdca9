/*
 * Feeds three PictureSlideFragment pages to a pager, passing each position as the fragment's
 * index.
 */
package com.valredor.thermometer.temperature;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PictureSlidePagerAdapter extends FragmentStatePagerAdapter
{
	private static int TOTAL_PAGE_NUM = 3; //统计只显示3页
    public PictureSlidePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        return PictureSlideFragment.newInstance(position);
    }

    @Override
    public int getCount()
    {
        return TOTAL_PAGE_NUM;
    }
    
    @Override
	public int getItemPosition(Object object) 
    {
		// POSITION_NONE makes the pager rebuild every page when the data set changes.
		return POSITION_NONE;
	}
}
