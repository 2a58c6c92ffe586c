package com.elrotro.appstore.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elrotro.appstore.network.bean.GuideADBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Banner pages: one image each; a tap opens the page the banner links to.
 */
public class BannerAdapter extends PagerAdapter {
    private final Context context;
    private List<GuideADBean> banners;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void notifyDataSetChanged(List<GuideADBean> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GuideADBean banner = banners.get(position);
        SimpleDraweeView image = new SimpleDraweeView(container.getContext());
        image.setImageURI(banner.getImg_url());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(banner.getAd_url())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getAd_url()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
