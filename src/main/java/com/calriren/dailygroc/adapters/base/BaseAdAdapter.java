/*
 * Pages through a list of ads, each page an ad_row layout whose image is loaded from the ad's URL.
 * Pages are built and added to the pager when it asks for them and removed when it discards them,
 * and the page view itself serves as the key object. A tap on a page's image reaches the subclass
 * through onAdClicked with that page's index.
 */
package com.calriren.dailygroc.adapters.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.models.Ad;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class BaseAdAdapter extends PagerAdapter
{
    private static final String TAG = BaseAdAdapter.class.getSimpleName();
    private final List<Ad> adList;
    private final LayoutInflater inflater;

    public BaseAdAdapter(Context c, List<Ad> adList)
    {
        inflater = LayoutInflater.from(c);
        this.adList = adList;
    }

    public List<Ad> getAdList()
    {
        return adList;
    }

    protected abstract void onAdClicked(int position);

    @Override
    public int getCount()
    {
        return adList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup pager, final int position)
    {
        // Inflated without attaching so the view can be added explicitly below, after its image
        // and click handler are set.
        View myImageLayout = inflater.inflate(R.layout.ad_row, pager, false);
        Ad ad = adList.get(position);
        ImageView ivAdImage = (ImageView) myImageLayout.findViewById(R.id.ivAdImage);
        ivAdImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                System.out.println("position: " + position);
                onAdClicked(position);
            }
        });
        ImageLoader.getInstance().displayImage(ad.getImageUrl(), ivAdImage);
        pager.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast requires the root of ad_row to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Matches because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
