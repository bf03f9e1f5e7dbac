/*
 * Shows one menu article and lets the user set a quantity, pick property modifications, write a
 * comment, and then add it to the cart or replace an existing cart line. With an "article_id"
 * extra it loads the article over the network and onDataLoaded fills the screen. Otherwise it
 * edits a cart item and its position taken from the intent. Every change mutates the shared
 * article field and then calls fillProperties to redraw: count buttons, results from
 * ExtrasActivity and ChangeModification bus events. Confirming writes to the local Cart singleton,
 * or for a group owner sends the item to the server first.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.bus.AddToCart;
import com.talmetia.oldmike.bus.ChangeModification;
import com.talmetia.oldmike.data_loader.NetworkDataProvider;
import com.talmetia.oldmike.dialog_fragment.AddModifiedToCartDialog;
import com.talmetia.oldmike.dialog_fragment.SizeFragment;
import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.GroupOrderResponse;
import com.talmetia.oldmike.model.Modification;
import com.talmetia.oldmike.model.Nutrition;
import com.talmetia.oldmike.model.Property;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.AnimationExpandCollapse;
import com.talmetia.oldmike.utils.SettingsManager;
import com.torverix.threed.MoreTextView;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.calnedor.dataloader.AndroidDataLoader;
import org.calnedor.dataloader.DataLoader;
import org.calnedor.fontwidgets.TypefaceHolder;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleActivity extends AbsActivity implements DataLoader.LoadListener<Article>, AddModifiedToCartDialog.OnAddModificationToCartListener {

    /**
     * Extra keys for the property flow: PROPERTY_PRICE and PROPERTY are read back in
     * onActivityResult, while MODIFICATION carries the property sent to ExtrasActivity.
     */
    public static final String PROPERTY_PRICE = "property_price";
    public static final String PROPERTY = "property";
    public static final String MODIFICATION = "modifications";

    /**
     * Key of the cart item passed in for editing; it is read only when no article_id extra is
     * present.
     */
    public static final String INTENT_EXTRA_ARTICLE = "article";
    /**
     * Request code for ExtrasActivity; onActivityResult handles no other code.
     */
    private static final int PROPERTY_CODE = 1001;
    @BindView(R.id.tvDescription)
    MoreTextView tvDescription;
    @BindView(R.id.tvNutritionalInfo)
    TextView tvNutritionalInfo;
    @BindView(R.id.cvNutritionalInfo)
    CardView cvNutritionalInfo;
    @BindView(R.id.tvAllergenInfo)
    TextView tvAllergenInfo;
    @BindView(R.id.cvAllergenInfo)
    CardView cvAllergenInfo;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.ivComment)
    ImageView ivComment;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.llProperties)
    LinearLayout llProperties;
    @BindView(R.id.tvTitle2)
    TextView tvTitle2;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.ivAdd)
    ImageView ivAdd;
    @BindView(R.id.ivSubtract)
    ImageView ivSubtract;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.ivTakeaway)
    ImageView ivTakeaway;
    @BindView(R.id.ivUnder18)
    ImageView ivUnder18;
    @BindView(R.id.ivNutritionInfoArrow)
    ImageView ivNutritionInfoArrow;
    @BindView(R.id.ivAllergensArrow)
    ImageView ivAllergensArrow;
    @BindView(R.id.cvComment)
    CardView cvComment;
    /**
     * Holds -1 when the intent has no article_id, which selects edit mode.
     */
    private long articleId;
    /**
     * Working copy that the buttons, comment field and property results mutate and that
     * fillProperties renders.
     */
    private Article article;
    /**
     * Deep copy taken before any edits; it is passed with article to AddModifiedToCartDialog so
     * the two can be compared.
     */
    private Article articleOriginal;
    private Cart.CartItem originalCartItem;
    /**
     * Index of the edited line in the cart's item list; it is -1 when the extra is absent.
     */
    int position;
    /**
     * Its text decides in onClick whether the confirm button adds a new item or edits an existing
     * one.
     */
    Button btnCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        tvHeaderTitle.setVisibility(View.GONE);
        // Binding has to follow setContentView so the annotated views exist in the inflated
        // layout.
        ButterKnife.bind(this);
        showBack();
        btnCheckout = findViewById(R.id.btnAddToCart);

        tvDescription.setTypeface(TypefaceHolder.getInstance().getTypeface(this, "Lato-Regular.ttf", TypefaceHolder.Source.asset));

        // getLongExtra returns the -1 default when the extra is missing, so -1 doubles as the
        // edit-mode marker.
        articleId = getIntent().getLongExtra("article_id", -1);
        if (articleId != -1) {
            AndroidDataLoader<Article> dataLoader = new AndroidDataLoader<>();


            // The loader reports back through this activity's LoadListener methods, and
            // onDataLoaded receives the fetched article.
            NetworkDataProvider<Article> netDataProvider = new NetworkDataProvider<>(App.get().getService().getProduct(articleId));
            dataLoader.addProvider(netDataProvider);

            dataLoader.setListener(this);
            dataLoader.loadData();
        } else {
            // Changing the label is what later sends onClick down the edit branch, because the
            // mode is chosen by comparing this text.
            btnCheckout.setText(R.string.edit_article);
            originalCartItem = getIntent().getParcelableExtra(INTENT_EXTRA_ARTICLE);
            position = getIntent().getIntExtra("position", -1);
            // Without a cart item there is nothing to show; the return keeps fillProperties from
            // running on a null article.
            if (originalCartItem == null) {
                finish();
                return;
            }
            article = originalCartItem.getArticle();
            // The cart quantity is copied onto both the working article and its deep copy, so the
            // stepper starts at that value and the two begin equal.
            article.setCount(originalCartItem.getCount());
            articleOriginal = article.deepCopy();
            articleOriginal.setCount(originalCartItem.getCount());
            fillProperties();

            if (!article.isCommentAvailable()) {
                cvComment.setVisibility(View.GONE);
            } else {
                cvComment.setVisibility(View.VISIBLE);
            }

        }
        // Each edit of the comment box is written straight into article, so the text travels with
        // it to the cart or server.
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                article.setComment(s.toString());
            }
        });

    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddToCart:
                etComment.clearFocus();
                // Mode test: onCreate set the text to edit_article in edit mode, so matching
                // add_to_basket means a fresh add.
                if (btnCheckout.getText().toString().equalsIgnoreCase(getString(R.string.add_to_basket))) {

                    // A count other than 1 with modifications reported as changed (isNotChanged
                    // false) goes through the confirmation dialog instead. For example, 2 items
                    // with a new size open the dialog, while a single item is added directly. The
                    // choice comes back through OnAddModificationToCartListener.
                    if (article == null || (article.getCount() != 1 && !article.isNotChanged())) {
                        showYesNoDialog(article, articleOriginal);
                        break;
                    } else {
                        // Non-owners add locally and post AddToCart so listening screens refresh;
                        // group owners add through the server call.
                        if (!User.get().isGroupOwner()) {
                            Cart.getInstance().addToCart(article, article.getCount());
                            EventBus.getDefault().post(new AddToCart());
                            finish();
                        } else {

                            sendArticleToCart(article);

                        }
                    }
                } else {
                    if (article.getCount() != 1 && !article.isNotChanged()) {
                        showYesNoDialog(article, articleOriginal, position);
                    } else {
                        if (!User.get().isGroupOwner()) {
                            // Removing at position and then adding replaces the edited line, so
                            // position must be the index of that item in the list.
                            Cart.getInstance().getItems().remove(position);
                            Cart.getInstance().addToCart(article, article.getCount());
                            EventBus.getDefault().post(new AddToCart());
                            finish();
                        } else {
                            editArticleToCart(article);
                        }
                    }
                }
                break;
            case R.id.ivAdd:
                etComment.clearFocus();
                // The quantity is capped at 99, and the subtract branch keeps it at 1 or more;
                // each change redraws the price.
                if (article.getCount() != 99) {

                    article.setCount(article.getCount() + 1);
                    fillProperties();

                }
                break;
            case R.id.ivSubtract:
                etComment.clearFocus();
                if (article.getCount() > 1) {
                    article.setCount(article.getCount() - 1);
                    fillProperties();
                }
                break;
            case R.id.cvAllergenInfo:
                etComment.clearFocus();
                // Opening one panel collapses the comment box and the other info panel, so
                // normally only one section is expanded.
                if (tvAllergenInfo.getVisibility() == View.VISIBLE) {
                    AnimationExpandCollapse.collapse(tvAllergenInfo);
                    ivAllergensArrow.setSelected(false);
                } else {
                    AnimationExpandCollapse.expand(tvAllergenInfo);
                    AnimationExpandCollapse.collapse(etComment);
                    AnimationExpandCollapse.collapse(tvNutritionalInfo);
                    ivAllergensArrow.setSelected(true);
                }
                break;
            case R.id.cvNutritionalInfo:
                etComment.clearFocus();
                if (tvNutritionalInfo.getVisibility() == View.VISIBLE) {
                    AnimationExpandCollapse.collapse(tvNutritionalInfo);
                    ivNutritionInfoArrow.setSelected(false);
                } else {
                    AnimationExpandCollapse.expand(tvNutritionalInfo);
                    AnimationExpandCollapse.collapse(etComment);
                    AnimationExpandCollapse.collapse(tvAllergenInfo);
                    ivNutritionInfoArrow.setSelected(true);
                }
                break;
            case R.id.cvComment:
                // The comment card collapses only the nutrition panel when it opens.
                if (etComment.getVisibility() == View.VISIBLE) {
                    AnimationExpandCollapse.collapse(etComment);
                    ivComment.setSelected(false);
                } else {
                    AnimationExpandCollapse.expand(etComment);
                    AnimationExpandCollapse.collapse(tvNutritionalInfo);
                    ivComment.setSelected(true);
                }
                break;
        }
    }

    /**
     * Posts the article as JSON with the "add-item" action to the stored group. On success the
     * cart is filled from the server's returned item list and the screen closes. On an
     * unsuccessful response the activity stays open.
     */
    public void sendArticleToCart(final Article article) {
        Call<ApiResponse<GroupOrderResponse>> call = App.get().getService().sendArticleToCart2(SettingsManager.getGroupId(), article.articleToJson(), "add-item");
        MyRetrofitCallWrapper<ApiResponse<GroupOrderResponse>> callWrapper = new MyRetrofitCallWrapper<>(call, this, true);
        callWrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<GroupOrderResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<GroupOrderResponse>> call, @NonNull Response<ApiResponse<GroupOrderResponse>> response) {
                if (response.isSuccessful()) {
                    GroupOrderResponse groupOrderResponse = response.body().getData();
                    Cart.getInstance().addItemsToCart(groupOrderResponse.getItems(), true);
                    EventBus.getDefault().post(new AddToCart());
                    finish();
                }
            }
        });
    }

    /**
     * Sends the edited article with the "edit-item" action. On success non-owners replace the cart
     * line locally, while owners return RESULT_OK to the caller and close.
     */
    public void editArticleToCart(final Article article) {
        Call call = App.get().getService().sendArticleToCart(SettingsManager.getGroupId(), article.articleToJson(), "edit-item");
        MyRetrofitCallWrapper callWrapper = new MyRetrofitCallWrapper(call, this, true);
        callWrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful()) {
                    if (!User.get().isGroupOwner()) {
                        Cart.getInstance().getItems().remove(position);
                        Cart.getInstance().addToCart(article, article.getCount());
                        EventBus.getDefault().post(new AddToCart());
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PROPERTY_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // The returned price delta is added to the accumulated extra price, and a null
                    // myPrice counts as zero. For example, 1.50 plus a returned 0.50 gives 2.00.
                    BigDecimal myPrice = BigDecimal.valueOf(data.getExtras().getDouble(PROPERTY_PRICE));

                    Property property = data.getParcelableExtra(PROPERTY);
                    article.setMyPrice(BigDecimal.valueOf(article.getMyPrice() != null ? (article.getMyPrice().doubleValue() + myPrice.doubleValue()) : (myPrice.doubleValue())));
                    // fillProperties below rewrites tvPrice with the quantity-multiplied, rounded
                    // total.
                    tvPrice.setText(new BigDecimal(article.getMyPrice().doubleValue() + article.getPrice().doubleValue()).toString());
                    article.setProperty(property);
                    fillProperties();
                    // Comment availability is read again once the chosen property has been stored
                    // on the article.
                    if (!article.isCommentAvailable()) {
                        cvComment.setVisibility(View.GONE);
                    } else {
                        cvComment.setVisibility(View.VISIBLE);
                    }
                }
                break;

        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one. Position -1
     * tells the dialog this is an add, not an edit.
     */
    private void showYesNoDialog(Article article, Article originalArticle) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("add_to_cart_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        DialogFragment fragment = AddModifiedToCartDialog.newInstance(article, originalArticle, -1);

        fragment.show(ft, "add_to_cart_dialog");
    }

    /**
     * Edit-mode variant that passes the cart position so the dialog can replace that line.
     */
    private void showYesNoDialog(Article article, Article originalArticle, int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("add_to_cart_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        DialogFragment fragment = AddModifiedToCartDialog.newInstance(article, originalArticle, position);

        fragment.show(ft, "add_to_cart_dialog");
    }


    /**
     * Used for properties that are not multi-select; it shares the "dialog" tag, so a second tap
     * replaces the open dialog.
     */
    private void showSizeDialog(Property property) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        DialogFragment fragment = SizeFragment.newInstance(property);

        fragment.show(ft, "dialog");
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onDataLoaded(DataLoader.Result<Article> result) {

        if (result == null || result.data == null) {
            finish();
            return;
        }

        this.article = result.data;
        articleOriginal = article.deepCopy();
        article.setCount(1);

        if (!article.isCommentAvailable()) {
            cvComment.setVisibility(View.GONE);
        } else {
            if (cvComment.getVisibility() != View.VISIBLE) {
                cvComment.setVisibility(View.VISIBLE);
            }
        }

        // Start with each property's default modifications selected
        for (Property property : article.getProperties()) {
            for (Modification m : property.getModifications()) {
                m.setIs_selected(m.getIs_default());
            }
        }

        if (this.article == null)
            finish();
        fillProperties();
    }

    /**
     * Rebuilds every view from article. removeAllViews comes first so repeated calls do not stack
     * duplicate property rows.
     */
    private void fillProperties() {
        llProperties.removeAllViews();

        tvTitle2.setText(article.getTitle());

        // Unit price plus extras, times the count, rounded half-even to 2 places. For example,
        // (4.00 + 1.50) × 2 gives 11.00. myPrice must be non-null here.
        tvPrice.setText(new BigDecimal((article.getPrice().doubleValue() + article.getMyPrice().doubleValue()) * article.getCount()).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());

        tvCount.setText("" + article.getCount());

        if (article.getLabel().isUnder_18()) {
            ivUnder18.setVisibility(View.VISIBLE);
        } else {
            ivUnder18.setVisibility(View.GONE);
        }

        if (article.getLabel().isTakeaway()) {
            ivTakeaway.setVisibility(View.VISIBLE);
        } else {
            ivTakeaway.setVisibility(View.GONE);
        }
        GlideApp.with(this).load(article.getImage()).placeholder(R.drawable.no_image).dontAnimate().into(image);
        tvDescription.setText(article.getDescription());
        // Empty nutrition or allergen lists hide their cards; nothing here shows them again.
        if (article.getNutritions().size() == 0) {
            cvNutritionalInfo.setVisibility(View.GONE);
        }
        if (article.getAllergens().size() == 0) {
            cvAllergenInfo.setVisibility(View.GONE);
        }

        // Setting the text fires the comment TextWatcher, which writes the same string back into
        // article.
        etComment.setText(article.getComment());
        StringBuilder sb = new StringBuilder();
        for (Nutrition n : article.getNutritions()) {
            sb.append(n.getTitle() + ": " + n.getQuantity() + "\n");
        }
        tvNutritionalInfo.setText(sb.toString());

        sb = new StringBuilder();
        // Allergen titles are joined with ", " and the last one ends with a newline. For example,
        // titles A and B give "A, B\n".
        for (int i = 0; i < article.getAllergens().size(); i++) {
            sb.append(article.getAllergens().get(i).getTitle());
            if (i != article.getAllergens().size() - 1) {
                sb.append(", ");
            } else {
                sb.append("\n");
            }
        }

        tvAllergenInfo.setText(sb.toString());

        // One tapable row per property: multi-select properties open ExtrasActivity for a result,
        // and the others open the size dialog.
        for (final Property property : article.getProperties()) {
            View root = LayoutInflater.from(this).inflate(R.layout.layout_property, llProperties, false);
            TextView tvTitle = root.findViewById(R.id.tvTitle);

            tvTitle.setText(property.getTitle());


            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (property.getSelectType() == Property.SelectType.multi) {

                        startActivityForResult(new Intent(ArticleActivity.this, ExtrasActivity.class)

                                .putExtra(MODIFICATION, property), PROPERTY_CODE);
                    } else {
                        showSizeDialog(property);
                    }
                }
            });
            llProperties.addView(root);
        }

    }

    @Override
    public void onLoadingFinished(int resultCode) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)//Subscribe necessary for receiving messages posted to event bus
    public void onMessageEvent(ChangeModification event) {//Message events can be any class
        // Adds the event's price change to the accumulated extras, rounded half-even to 2 places,
        // then redraws the total.
        article.setMyPrice(BigDecimal.valueOf(article.getMyPrice().doubleValue() + event.getNewPrice()).setScale(2, BigDecimal.ROUND_HALF_EVEN));

        fillProperties();
    }
}
