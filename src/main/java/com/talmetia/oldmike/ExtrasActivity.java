/*
 * Shows the modifications of one Property passed in the Intent, and lets the user change
 * selections through ExtrasAdapter. The selected total is captured once on open. On Add it is
 * recomputed, and only the difference is returned along with the property. Close finishes without
 * a result.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.adapter.ExtrasAdapter;
import com.talmetia.oldmike.model.Modification;
import com.talmetia.oldmike.model.Property;

import java.util.ArrayList;

public class ExtrasActivity extends AbsActivity {

    @BindView(R.id.rvModifications)
    RecyclerView rvModifications;

    @BindView(R.id.tvTitle2)
    TextView tvTitle2;

    private Property property;
    /**
     * Selected total at open, used as the baseline for the returned delta.
     */
    private double propertyPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras);
        getSupportActionBar().hide();
        hideFooter();
        ButterKnife.bind(this);
        property = getIntent().getParcelableExtra("modifications");
        // Without a property there is nothing to show, so the activity closes and the return skips
        // all view setup.
        if (property == null) {
            finish();
            return;
        }

        propertyPrice = calculatePrice();
        ExtrasAdapter adapter = new ExtrasAdapter(this, new ArrayList<>(), property.getSelectType());
        adapter.addAll(property.getModifications(), true);
        rvModifications.setAdapter(adapter);
        rvModifications.setLayoutManager(new LinearLayoutManager(this));
        // Each run of whitespace becomes a single line break, so "Extra  cheese" is shown on two
        // lines.
        String caption = property.getTitle().replaceAll( "[\\t\\r\\s]+", "\n");
        tvTitle2.setText(caption);
    }

    /**
     * Sums the prices of modifications whose is_selected equals 1; any other value counts as
     * unselected. Selections priced 10 and 5 give 15.
     */
    private double calculatePrice() {
        double m = 0;
        for (Modification ms : property.getModifications()) {
            m += ms.getIs_selected() == 1 ? ms.getPrice() : 0d;
        }
        return m;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdd:
                Intent data = new Intent();
                // This is a delta, not a total: opening with 10 selected and leaving with 15
                // returns 5, and deselecting everything returns -10.
                data.putExtra("property_price", calculatePrice() - propertyPrice);
                data.putExtra("property", property);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ivClose:
                finish();
                break;
        }
    }
}
