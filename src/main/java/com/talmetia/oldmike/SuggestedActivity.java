/*
 * Shows a vertical list of suggested articles and decides where the user goes next. onCreate
 * attaches an empty adapter and then fills it with three hard-coded sample articles. onClick later
 * asks that same adapter whether any item was clicked, and uses the answer to choose between the
 * eat-in/out screen and the cart.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.adapter.SuggestionsAdapter;
import com.talmetia.oldmike.model.Article;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SuggestedActivity extends AbsActivity {

    private RecyclerView rvSuggestions;
    private SuggestionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested);
        getSupportActionBar().hide();

        hideFooter();

        rvSuggestions = findViewById(R.id.rvSuggestions);

        // The adapter is attached before any data exists, so the list has no rows until addAll
        // below supplies them.
        adapter = new SuggestionsAdapter(this, new ArrayList<Article>());

        rvSuggestions.setLayoutManager(new LinearLayoutManager(this));
        rvSuggestions.setAdapter(adapter);

        ArrayList<Article> articles = new ArrayList<>();


        Article article = new Article();
        // The String constructor gives an exact decimal price of 12.25 with scale 2, which the
        // double constructor does not guarantee for most prices.
        article.setPrice(new BigDecimal("12.25"));
        article.setTitle("burger with sweet potato");
        article.setDescription("Lorem ipsum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy");
        articles.add(article);

        article = new Article();
        article.setPrice(new BigDecimal("12.25"));
        article.setTitle("burger with sweet potato");
        article.setDescription("Lorem ipsum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy");
        articles.add(article);

        article = new Article();
        article.setPrice(new BigDecimal("12.25"));
        article.setTitle("burger with sweet potato");
        article.setDescription("Lorem ipsum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy, sed diam nonummy");
        articles.add(article);

        // All three samples are identical, so the list shows the same title, price and description
        // three times.
        adapter.addAll(articles, true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNext) {
            // If nothing in the list was picked, the user goes to EatInOutActivity. Otherwise the
            // cart opens with a flag saying the user came from this screen.
            if (!adapter.wasClicked()) {
                startActivity(new Intent(this, EatInOutActivity.class));
            } else {
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("fromSuggestions", true);
                startActivity(intent);
            }
        }
    }
}
