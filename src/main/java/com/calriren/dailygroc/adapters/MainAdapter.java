/*
 * Builds the home screen as one recycler list of four row kinds placed by position: an ad banner
 * at position 0, one row per category, a label row, then one row per special offer.
 * getItemViewType derives the kind from the position alone, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder and the holder click callbacks map the position back to an
 * index in categories or specialOffers using the same offsets. Category and offer taps go to
 * MainFragment.Callback, while ad taps go through the internal and external ad adapters to their
 * own callbacks.
 */
package com.calriren.dailygroc.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.callback.ExternalAdCallback;
import com.calriren.dailygroc.callback.InternalAdCallback;
import com.calriren.dailygroc.fragments.MainFragment;
import com.calriren.dailygroc.models.Ad;
import com.calriren.dailygroc.models.Category;
import com.calriren.dailygroc.models.SpecialOffer;
import com.calriren.dailygroc.utils.ViewPagerAutoScroller;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * The adapter class for displaying categories in the gridview. It handles creation of the layout, initializes and represents the data for the user to see
 */
public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct.
     */
    private static final int VIEW_TYPE_BANNER = 1;
    private static final int VIEW_TYPE_CATEGORY = 2;
    private static final int VIEW_TYPE_SPECIAL_OFFERS_LABEL = 3;
    private static final int VIEW_TYPE_SPECIAL_OFFERS = 4;
    /**
     * Intervals handed to each ViewPagerAutoScroller; the internal ad pager gets twice the
     * interval of the external one.
     */
    private static final long INTERNAL_AD_BANNER_INTERVAL = 4000;
    private static final long EXTERNAL_AD_BANNER_INTERVAL = 2000;

    private final Context context;
    private final List<Category> categories;
    private final List<SpecialOffer> specialOffers;
    private final List<Ad> internalAds;
    private final List<Ad> externalAds;
    private final MainFragment.Callback callback;
    private final InternalAdCallback internalAdCallback;
    private final ExternalAdCallback externalAdCallback;
    private final LayoutInflater inflater;

    /**
     * Class constructor
     *
     * @param context                the context which uses this adapter
     * @param categories             the raw data from the server to display
     * @param callback               callback for clicks on Items
     * @param internalAds            list of ads
     * @param internalAdCallback     callback for clicks on internal ad Items
     * @param externalAds            list of external ads
     * @param externalAdCallback     callback for clicks on external ad Items
     * @param specialOffersSpanCount the number of items visible in the special offers section
     * @param specialOffers          the raw list of special offers from the server
     */
    public MainAdapter(Context context, List<Category> categories, MainFragment.Callback callback,
                       List<Ad> internalAds, InternalAdCallback internalAdCallback,
                       List<Ad> externalAds, ExternalAdCallback externalAdCallback,
                       int specialOffersSpanCount, List<SpecialOffer> specialOffers) {
        this.context = context;
        this.categories = categories;
        this.callback = callback;
        this.internalAds = internalAds;
        this.internalAdCallback = internalAdCallback;
        this.externalAds = externalAds;
        this.externalAdCallback = externalAdCallback;
        this.inflater = LayoutInflater.from(context);
        this.specialOffers = specialOffers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates its own layout without attaching it to parent, because RecyclerView
        // attaches the row itself.
        switch (viewType) {
            case VIEW_TYPE_BANNER:
                return new AdViewHolder(inflater.inflate(R.layout.main_internal_external_ad_layout, parent, false));
            case VIEW_TYPE_CATEGORY:
                return new CategoryViewHolder(inflater.inflate(R.layout.category_grid_row, parent, false));
            case VIEW_TYPE_SPECIAL_OFFERS_LABEL:
                return new SpecialOffersLabelHolder(inflater.inflate(R.layout.special_offers_label, parent, false));
            case VIEW_TYPE_SPECIAL_OFFERS:
                return new SpecialOffersHolder(inflater.inflate(R.layout.dummy_special_offers_row, parent, false));
            // Cannot be reached from getItemViewType, which only returns the four codes above.
            default:
                throw new IllegalArgumentException("Undefined view type " + viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 categories and 3 offers, position 0 is the banner, 1 to 5 are categories, 6 is
        // the label and 7 to 9 are offers. Every position past the label falls into the offer
        // branch, so getItemCount is what bounds it.
        if (position == 0)
            return VIEW_TYPE_BANNER;
        else if (position >= 1 && position <= categories.size())
            return VIEW_TYPE_CATEGORY;
        else if (position == categories.size() + 1)
            return VIEW_TYPE_SPECIAL_OFFERS_LABEL;
        else
            return VIEW_TYPE_SPECIAL_OFFERS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawViewHolder, final int position) {
        // On each bind the banner row wires both pagers to fresh ad adapters, and only the
        // internal pager is tied to the circle page indicator.
        if (getItemViewType(position) == VIEW_TYPE_BANNER) {
            AdViewHolder viewHolder = (AdViewHolder) rawViewHolder;
            InternalAdAdapter internalAdAdapter = new InternalAdAdapter(context, internalAds, internalAdCallback);
            ExternalAdAdapter externalAdAdapter = new ExternalAdAdapter(context, externalAds, externalAdCallback);
            viewHolder.vpInternalAds.setAdapter(internalAdAdapter);
            // Set after the pager has its adapter, because the indicator reads its pages from that
            // adapter.
            viewHolder.cpiInternalAds.setViewPager(viewHolder.vpInternalAds);
            new ViewPagerAutoScroller(internalAds.size(), viewHolder.vpInternalAds, INTERNAL_AD_BANNER_INTERVAL).start();
            viewHolder.vpExternalAds.setAdapter(externalAdAdapter);
            new ViewPagerAutoScroller(externalAds.size(), viewHolder.vpExternalAds, EXTERNAL_AD_BANNER_INTERVAL).start();
        } else if (getItemViewType(position) == VIEW_TYPE_CATEGORY) {
            Log.i("ContentValues", "CategoryLog \u2014 Workinh");
            CategoryViewHolder viewHolder = (CategoryViewHolder) rawViewHolder;
            // Category rows start at position 1 because the banner takes position 0, hence the
            // minus one; the holder click callback uses the same offset.
            final Category category = categories.get(position - 1);
            // Three fixed titles are shown as a text button in place of the normal title and
            // image. Each branch sets the visibility of all three views, so a recycled row never
            // keeps the other layout.
            if (category.getTitle().equals("Offer Zone") || category.getTitle().equals("Latest") || category.getTitle().equals("Popular Products")) {
                viewHolder.Cat.setVisibility(View.VISIBLE);
                viewHolder.Cat.setText(category.getTitle());
                viewHolder.tvCategoryTitle.setVisibility(View.GONE);
                viewHolder.ivCategoryIcon.setVisibility(View.GONE);
            } else {
                viewHolder.tvCategoryTitle.setVisibility(View.VISIBLE);
                viewHolder.ivCategoryIcon.setVisibility(View.VISIBLE);
                viewHolder.tvCategoryTitle.setText(category.getTitle());
                ImageLoader.getInstance().displayImage(category.getImageUrl(), viewHolder.ivCategoryIcon);
                Log.i("ContentValues", "ImageURRl " + category.getImageUrl());
                viewHolder.Cat.setVisibility(View.GONE);
            }
            // A Button handles its own taps, so it needs this listener to report its category.
            viewHolder.Cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCategoryClicked(categories.get(position - 1));
                }
            });
            System.out.println("CategoryTitleHere " + category.getTitle());


        } else if (getItemViewType(position) == VIEW_TYPE_SPECIAL_OFFERS_LABEL) {
            // The label row stays in the list even when there are no offers, only hidden, so the
            // offer positions after it do not move.
            if (specialOffers.isEmpty())
                ((SpecialOffersLabelHolder) rawViewHolder).row.setVisibility(View.GONE);
            else
                ((SpecialOffersLabelHolder) rawViewHolder).row.setVisibility(View.VISIBLE);
        } else {
            SpecialOffersHolder viewHolder = (SpecialOffersHolder) rawViewHolder;
            // Offers start after the banner, the categories and the label: with 5 categories,
            // position 7 maps to offer 7 - 5 - 2 = 0.
            SpecialOffer specialOffer = specialOffers.get(position - categories.size() - 2);
            ImageLoader.getInstance().displayImage(specialOffer.getImageUrl(), viewHolder.ivOfferImage);
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows, the banner and the label, plus one row per category and per offer; with
        // no data at all this still yields 2.
        return categories.size() + specialOffers.size() + 2;
    }

    /**
     * Holds the two ad pagers and the indicator, and passes a null callback, so no row-level click
     * is defined for the banner.
     */
    private class AdViewHolder extends BaseRecyclerViewHolder {
        final ViewPager vpInternalAds;
        final ViewPager vpExternalAds;
        final CirclePageIndicator cpiInternalAds;

        AdViewHolder(View view) {
            super(view, null);
            vpInternalAds = (ViewPager) view.findViewById(R.id.vpInternalAds);
            vpExternalAds = (ViewPager) view.findViewById(R.id.vpExternalAds);
            cpiInternalAds = (CirclePageIndicator) view.findViewById(R.id.cpiInternalAds);
        }
    }

    /**
     * The view holder containing the representation for displaying one category.
     */
    private class CategoryViewHolder extends BaseRecyclerViewHolder {
        final TextView tvCategoryTitle;
        final ImageView ivCategoryIcon;
        /**
         * Shown only for the three fixed category titles, in place of the title and icon.
         */
        Button Cat;

        CategoryViewHolder(View view) {
            // Row taps map back to a category with the same minus-one offset used when binding.
            super(view, new BaseViewHolderCallback() {
                @Override
                public void onItemClick(int position) {
                    callback.onCategoryClicked(categories.get(position - 1));
                }
            });
            tvCategoryTitle = (TextView) view.findViewById(R.id.tvCategoryTitle);
            ivCategoryIcon = (ImageView) view.findViewById(R.id.ivCategoryIcon);
            Cat = (Button) view.findViewById(R.id.Cat);

        }
    }

    /**
     * The view holder containing the representation for displaying one special offer banner
     */
    private class SpecialOffersHolder extends BaseRecyclerViewHolder {
        final ImageView ivOfferImage;

        SpecialOffersHolder(View view) {
            super(view, new BaseViewHolderCallback() {
                @Override
                public void onItemClick(int position) {
                    // Uses the same offset as binding: position minus the category count minus two
                    // indexes specialOffers.
                    callback.onSpecialOfferClicked(specialOffers.get(position - categories.size() - 2));
                }
            });
            ivOfferImage = (ImageView) view.findViewById(R.id.ivOfferImage);
        }
    }

    /**
     * The view holder which contains the label for the special offers section
     */
    private class SpecialOffersLabelHolder extends BaseRecyclerViewHolder {
        /**
         * The whole inflated row, so bind can hide or show the label as one unit.
         */
        private final View row;

        public SpecialOffersLabelHolder(View view) {
            super(view, null);
            this.row = view;
        }
    }
}
