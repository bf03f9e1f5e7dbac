/*
 * Shows one category's item list, fetched page by page, and opens ArticleActivity when an item is
 * tapped. onCreateView builds the adapter and a PagedLoader and requests the first page. The
 * adapter asks for later pages through loadMore. The loader gets each page's request from
 * makeNewCallWithPage and hands results back through onLoaded and onLoadingFinished. When the
 * first page arrives and promo codes exist, one promo code chosen at random is spliced into it.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.adapter.RVAdapterArticles;
import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.paginator.IListItem;
import com.talmetia.oldmike.paginator.PagedLoader;
import com.talmetia.oldmike.utils.PromoCodesHolder;
import com.talmetia.oldmike.utils.RVArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;

public class FragmentArticles extends Fragment
        implements PagedLoader.OnLoadListener, PagedLoader.OnNewCallListener,
        RVAdapterArticles.LoadMoreArticles, RVArrayAdapter.OnItemClickListener {
    /**
     * Bundle key under which newInstance stores the category id and onCreate reads it back.
     */
    private static final String CATEGORY_ID = "categoryId";

    /**
     * Stays 0 when the fragment has no arguments, and 0 is then sent as the category in every page
     * request.
     */
    private long categoryId;
    private RVAdapterArticles adapter;
    private PagedLoader<Article.ArticlePage> pagedLoader;

    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;
    @BindView(R.id.tvEmptyView)
    TextView tvEmptyView;
    @BindView(R.id.rvArticles)
    RecyclerView rvArticles;

    private Random randomGenerator;

    public FragmentArticles() {
        // Required empty public constructor
    }

    public static final String ARTICLE_ID = "article_id";

    /**
     * Passes the id through the arguments Bundle rather than a constructor, because Android
     * rebuilds fragments with the empty constructor and restores only their arguments.
     */
    public static FragmentArticles newInstance(long categoryId) {
        FragmentArticles fragment = new FragmentArticles();
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getLong(CATEGORY_ID);
        }

        randomGenerator = new Random();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_articles, container, false);
        ButterKnife.bind(this, view);

        // requireNonNull makes a detached fragment fail here at once instead of handing the
        // adapter a null Context.
        adapter = new RVAdapterArticles(Objects.requireNonNull(getContext()), new ArrayList<>(), this, true);

        rvArticles.setAdapter(adapter);
        rvArticles.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnItemClickListener(this);

        // The click and load listeners are attached before reset and the first loadNextPage, so
        // the first page's results have somewhere to go.
        pagedLoader = new PagedLoader<>(this);
        pagedLoader.setOnLoadListener(this);
        pagedLoader.reset();
        pagedLoader.loadNextPage();

        return view;
    }

    @Override
    public void loadMore() {
        pagedLoader.loadNextPage();
    }

    @Override
    public void onLoaded(boolean success, List<IListItem> items) {
        tvEmptyView.setVisibility(View.GONE);
        // The promo branch runs only for a successful first page, detected by the adapter still
        // being empty. It uses the incoming items, while the else branch, taken on failure too,
        // re-adds pagedLoader.getItems().
        if (success && items != null && adapter.getItemCount() == 0 &&
                PromoCodesHolder.getInstance().getPromoCodes() != null &&
                PromoCodesHolder.getInstance().getPromoCodes().size() > 0) {
            // Insert a random promo code as the second item of the first page
            int index = randomGenerator.nextInt(PromoCodesHolder.getInstance().getPromoCodes().size());
            IListItem bannerItem = PromoCodesHolder.getInstance().getPromoCodes().get(index);

            List<IListItem> tempList = new ArrayList<>();
            // Puts the banner before the element at index 1. For example, [a,b,c] becomes
            // [a,banner,b,c].
            for (int i = 0; i < items.size(); i++) {
                if (i == 1)
                    tempList.add(bannerItem);
                tempList.add(items.get(i));
            }

            // With fewer than two items the loop never reaches index 1, so the banner goes last:
            // [a] becomes [a,banner] and [] becomes [banner].
            if (items.size() < 2)
                tempList.add(bannerItem);

            adapter.addAll(tempList, true);
        } else {
            adapter.addAll(pagedLoader.getItems(), true);
            // An empty adapter here means nothing was loaded, so the empty view replaces the
            // spinner.
            if (adapter.getItemCount() == 0) {
                tvEmptyView.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadingFinished() {
        pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View v, Object item, int position) {
        // The article id comes from adapter.getItemId(position), not from the clicked item object.
        startActivity(new Intent(getActivity(), ArticleActivity.class)
                .putExtra(ARTICLE_ID, adapter.getItemId(position)));
    }

    @Override
    public Call<ApiResponse<Article.ArticlePage>> makeNewCallWithPage(int page) {
        return App.get().getService().getProducts(categoryId, page);
    }
}
