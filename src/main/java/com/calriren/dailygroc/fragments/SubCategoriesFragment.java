/*
 * Shows a category's sub-categories as two linked lists: the left list holds the sub-categories
 * fetched for the category passed in through newInstance, and the right list holds the child
 * categories of whichever one is selected. handleAPIResponse builds both adapters, then routes the
 * first entry through onSubCategoryOneClicked so it is shown as selected; later taps on the left
 * list go through the same method. Taps that open a category, including the view-all button, are
 * forwarded to the host activity, which must implement MainFragment.Callback.
 */
package com.calriren.dailygroc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.SubCategoriesAdapter1;
import com.calriren.dailygroc.adapters.SubCategoriesAdapter2;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.models.Category;
import com.calriren.dailygroc.models.SubCategory;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;

import java.util.List;

import org.json.JSONException;

public class SubCategoriesFragment extends BaseRefreshableFragment implements SubCategoriesAdapter1.Callback {

    private RecyclerView rvSubCat1, rvSubCat2;
    private Category category;
    private TextView tvSubCategory1Title;
    private SubCategoriesAdapter1 subCat1Adapter;
    private SubCategoriesAdapter2 subCat2Adapter;
    private View rootLayout;
    /**
     * The sub-category currently highlighted; each load sets it to the first parsed entry, and the
     * view-all button reads it, so it is null until the first response arrives.
     */
    private SubCategory selSubCat;
    private MainFragment.Callback actCallback;
    /**
     * True while the next onSubCategoryOneClicked call is the one made by a load; that call then
     * selects the entry instead of opening it, and the flag is cleared.
     */
    boolean isFirstClick = true;

    /**
     * Puts the category in the arguments under "category"; onCreateView reads it back with
     * getSerializableOrThrow, which throws if it is absent.
     */
    public static SubCategoriesFragment newInstance(Category category) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        final SubCategoriesFragment subCategoriesFragment = new SubCategoriesFragment();
        subCategoriesFragment.setArguments(bundle);
        return subCategoriesFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // MainFragment.Callback.
        this.actCallback = (MainFragment.Callback) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_sub_categories, container, false);

        tvSubCategory1Title = (TextView) rootLayout.findViewById(R.id.tvSubCategory1Title);

        // Must be read before onBeforeFirstContentLoad, because that starts the load and
        // getRequestBuilder uses the category's id.
        category = (Category) getSerializableOrThrow("category");

        rvSubCat1 = (RecyclerView) rootLayout.findViewById(R.id.rvSubCat1);
        rvSubCat2 = (RecyclerView) rootLayout.findViewById(R.id.rvSubCat2);

        rvSubCat1.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSubCat2.setLayoutManager(new LinearLayoutManager(getActivity()));

        rootLayout.findViewById(R.id.tvViewAllProducts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the selected sub-category as a category of its own, built from its id,
                // title and image URL.
                final Category category = new Category(selSubCat.getId(), selSubCat.getTitle(), selSubCat.getImageUrl(), false, null, null);
                actCallback.onCategoryClicked(category);
            }
        });

        // Runs ref with no action bar titles and without enabling home, then loadContent(true);
        // the lists and title view must already be set up because the response handler uses them.
        onBeforeFirstContentLoad(R.id.llSubCats);
        return rootLayout;
    }

    @Override
    protected View getFragmentRootLayout() {
        return rootLayout;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        return new APIRequestBuilder("/get_sub_categories", null).addParam("category_id", category.getId());
    }

    @Override
    protected void handleAPIResponse(boolean isClearList, APIResponse response) throws JSONException {
        final List<SubCategory> subCategoryList = SubCategory.parse(response.getJSONObjectData().getJSONArray("sub_categories"));
        // New adapters are built on every load, so a refresh replaces both lists rather than
        // updating them.
        subCat1Adapter = new SubCategoriesAdapter1(getActivity(), subCategoryList, this);
        rvSubCat1.setAdapter(subCat1Adapter);

        selSubCat = subCategoryList.get(0);


        subCat2Adapter = new SubCategoriesAdapter2(selSubCat.getCategoryList(), this);
        rvSubCat2.setAdapter(subCat2Adapter);

        // Each load shows the first entry, even one with no child categories, rather than opening it.
        isFirstClick = true;
        onSubCategoryOneClicked(selSubCat);
    }

    @Override
    public String getTitle() {
        return category.getTitle();
    }

    @Override
    public void onSubCategoryOneClicked(SubCategory subCategory) {


        // An entry with no child categories has nothing to show on the right, so a user tap opens
        // it directly; the load's own call, with isFirstClick true, skips this branch.
        if (!isFirstClick && subCategory.getCategoryList().isEmpty()) {
            actCallback.onCategoryClicked(new Category(subCategory.getId(), subCategory.getTitle(), subCategory.getImageUrl(), false, null, null));
        } else {
            if (isFirstClick) {
                isFirstClick = false;
            }
            tvSubCategory1Title.setText(subCategory.getTitle());

            // Clears the old highlight before setting the new one; on the load's call both refer
            // to the same object, so it ends up selected.
            selSubCat.setIsSelected(false);
            subCategory.setIsSelected(true);
            selSubCat = subCategory;


            subCat1Adapter.notifyDataSetChanged();

            // Swaps the right-hand list to the children of the chosen entry.
            subCat2Adapter.setData(subCategory.getCategoryList());
            subCat2Adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCategoryClicked(Category category) {
        // Forwards a category chosen from a list to the host activity.
        actCallback.onCategoryClicked(category);
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }
}
