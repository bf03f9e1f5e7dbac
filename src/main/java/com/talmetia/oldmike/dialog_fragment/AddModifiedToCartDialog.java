package com.talmetia.oldmike.dialog_fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.ArticleActivity;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.bus.AddToCart;
import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.User;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks ArticleActivity's user to confirm a changed article with a count other than 1. Yes adds it
 * (position -1) or replaces the cart line at position, the way ArticleActivity does directly: the
 * local cart for others, the group order on the server for a group owner.
 */
public class AddModifiedToCartDialog extends DialogFragment {
    private static final String ARTICLE = "article";
    private static final String POSITION = "position";

    public static AddModifiedToCartDialog newInstance(Article article, Article originalArticle, int position) {
        Bundle args = new Bundle();
        args.putParcelable(ARTICLE, article);
        args.putInt(POSITION, position);
        AddModifiedToCartDialog dialog = new AddModifiedToCartDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_cart_item, container, false);
        Article article = getArguments().getParcelable(ARTICLE);
        int position = getArguments().getInt(POSITION);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // A null article means its load has not finished yet, so there is nothing to add.
        if (article == null)
            tvTitle.setText(R.string.please_wait);
        else
            tvTitle.setText(getString(position == -1 ? R.string.add_modified_to_cart : R.string.edit_modified_in_cart, article.getCount(), article.getTitle()));
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            Activity activity = getActivity();
            dismiss();
            if (article != null)
                addToCart(activity, article, position);
        });
        view.findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        return view;
    }

    private void addToCart(Activity activity, Article article, int position) {
        if (User.get().isGroupOwner()) {
            // The owner's line goes to the group order, as ArticleActivity sends it.
            if (position == -1)
                ((ArticleActivity) activity).sendArticleToCart(article);
            else
                ((ArticleActivity) activity).editArticleToCart(article);
            return;
        }
        // An edit removes the old line first, so the article replaces it.
        if (position != -1)
            Cart.getInstance().getItems().remove(position);
        Cart.getInstance().addToCart(article, article.getCount());
        EventBus.getDefault().post(new AddToCart());
        activity.finish();
    }

    public interface OnAddModificationToCartListener {
        void onFragmentInteraction(Uri uri);
    }
}
