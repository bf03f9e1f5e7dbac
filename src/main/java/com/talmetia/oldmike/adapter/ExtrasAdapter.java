/*
 * Lists the modifications of a product as checkbox rows in a RecyclerView, each with a title and
 * price. Locked modifications are grayed and answer taps with a toast; others toggle through their
 * checkbox, whose listener calls selectModification. In single mode choosing one clears the others
 * and posts a ChangeModification event with the price difference through EventBus; in multi mode
 * only the tapped item's flag changes. The checkChangeEnabled field is shared between binding and
 * the listener so that check changes made by the code are ignored.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.bus.ChangeModification;
import com.talmetia.oldmike.model.Modification;
import com.talmetia.oldmike.model.Property;
import com.talmetia.oldmike.utils.RVArrayAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.calnedor.jutils.Alert;

/**
 * Displays extras of chosen product
 */

public class ExtrasAdapter extends RVArrayAdapter<Modification> {

    private Property.SelectType selectType;
    private Context mContext;
    /**
     * False only while onBindViewHolder sets the checkbox state, so the listener left from an
     * earlier binding of this recycled holder does not treat it as a user change.
     */
    private boolean checkChangeEnabled = true;

    public ExtrasAdapter(@NonNull Context context, @NonNull List<Modification> data, Property.SelectType selectType) {
        super(context, data);
        this.selectType = selectType;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_modification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final Modification item = getItem(position);
        final ViewHolder holder = (ViewHolder) holder1;
        holder.check.setText(context.getString(
                R.string.modification_name_price,
                item.getTitle()));
        holder.tvPrice
                .setText(context.getString(R.string.modification_price, item.getPrice()));

        // Locked items get a gray, unclickable checkbox; the else branch restores both because
        // holders are recycled across items.
        if (item.getIs_locked() == 1) {
            holder.check.setClickable(false);
            holder.check.setButtonDrawable(R.drawable.chackgray);
            holder.check.setTextColor(context.getResources().getColor(R.color.greyish));
        } else {
            holder.check.setClickable(true);
            holder.check.setButtonDrawable(R.drawable.checkbox_button);
            holder.check.setTextColor(context.getResources().getColor(R.color.check_box2));
        }

        // Taps anywhere on the row are forwarded to the checkbox, which then fires the
        // checked-change listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getIs_locked() == 1) {
                    Alert.showToast(mContext, R.string.dont_change_this);
                } else {
                    holder.check.performClick();
                }
            }
        });

        checkChangeEnabled = false;
        holder.check.setChecked(item.getIs_selected() == 1);
        holder.tvPrice.setSelected(item.getIs_selected() == 1);
        checkChangeEnabled = true;

        // Attached after the state is set and replaced on every bind, so it always refers to the
        // item at this position.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!checkChangeEnabled) {
                    return;
                }
                if (item.getIs_locked() == 0) {
                    selectModification(item, isChecked);
                    holder.tvPrice.setSelected(isChecked);
                }
            }
        });
    }

    private void selectModification(Modification item, boolean isChecked) {
        // Flips the changed flag on every toggle, so two toggles leave it as it was.
        item.setChanged(!item.isChanged());
        if (selectType == Property.SelectType.single) {
            //unselect all
            double diff = 0;
            // diff first holds the price of the currently selected item (the last one if several),
            // or 0 if none is selected.
            for (int tmp = 0; tmp < getItemCount(); tmp++) {
                if (getItem(tmp).getIs_selected() == 1) {
                    diff = getItem(tmp).getPrice().doubleValue();
                }
            }
            // Leaves only the tapped item selected.
            for (int i = 0; i < getItemCount(); i++) {
                if (item.getIs_locked() != 1) {
                    getItem(i).setIs_selected(getItem(i) == item ? 1 : 0);
                }
            }

            // The posted value is the new price minus the old: switching from a 10 modification to
            // a 15 one posts 5, and with nothing selected before, the full 15 is posted.
            for (int tmp = 0; tmp < getItemCount(); tmp++) {
                if (getItem(tmp).getIs_selected() == 1) {
                    diff = getItem(tmp).getPrice().doubleValue() - diff;
                    EventBus.getDefault().post(new ChangeModification(diff));
                }
            }
        } else if (selectType == Property.SelectType.multi) {
            if (item.getIs_locked() != 1) {
                item.setIs_selected(isChecked ? 1 : 0);
            }
        }
        // Rebinds all rows so checkboxes cleared in single mode are redrawn.
        notifyDataSetChanged();
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPrice;
        private TextView tvTitle;
        private CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            check = itemView.findViewById(R.id.cbTitle);
        }
    }
}
