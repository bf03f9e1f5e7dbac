/*
 * Renders promo codes as cards showing a discount label, the end date twice, a title, a
 * usage-count line and a fixed "use code" caption. Taps on a card go to the inherited item-click
 * listener with the code and its position. The discount suffix is picked from the code's type, and
 * the usage line is made plural by appending a suffix to its format string.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.PromoCode;
import com.talmetia.oldmike.utils.RVArrayAdapter;

import java.util.List;
import java.util.Locale;

public class PromoCodeAdapter extends RVArrayAdapter<PromoCode>
{
    /**
     * Holds the discount suffix chosen in the latest onBindViewHolder call; because it is a field
     * rather than a local, it is shared across binds.
     */
    private String value;
    private Context mContext;

    public PromoCodeAdapter(@NonNull Context context, @NonNull List<PromoCode> items)
    {
        super(context, items);
        mContext = context;
    }

    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Every view type gets the same card layout; the type from getItemViewType does not change
        // it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_choose_code_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holdr, int position)
    {
        final PromoCode item = getItem(position);

        // A "percentage" type gets the percentage suffix and a "fixed" type the currency suffix,
        // so a value of 10 shows as 10 followed by that suffix.
        if (item.getType().equals("percentage"))
        {
            value = mContext.getString(R.string.precentage);
        }
        else if (item.getType().equals("fixed"))
        {
            value = mContext.getString(R.string.kr);
        }
        ViewHolder holder = (ViewHolder) holdr;
        holder.tvDiscount.setText(item.getValue() + value);
        holder.tvDate.setText(getDate(item.getEnd_date()));
        holder.tvDate2.setText(getDate(item.getEnd_date()));
        holder.tvTitle.setText(item.getTitle());

        // A count above 1 takes a plural form. When the default locale's ISO3 country is "swe",
        // "er" is appended to the can_be_used format; otherwise "s" is appended. A count of 1 or
        // less uses the format unchanged. The suffix is added before formatting, so it lands after
        // whatever the format string ends with.
        if (Integer.valueOf(item.getCan_be_used())> 1)
        {
            if (Locale.getDefault().getISO3Country().equalsIgnoreCase("swe"))
            {
                holder.tvNoTimes.setText(String.format(mContext.getString(R.string.can_be_used) + "er", item.getCan_be_used()));
            }
            else
            {
                holder.tvNoTimes.setText(String.format(mContext.getString(R.string.can_be_used) + "s", item.getCan_be_used()));
            }
        }
        else
        {
            holder.tvNoTimes.setText(String.format(mContext.getString(R.string.can_be_used), item.getCan_be_used()));
        }
        holder.tvUseCode.setText(R.string.use_code);
        // The listener is checked at click time, so one set after binding still receives taps.
        holder.itemView.setOnClickListener(view ->
        {
            if(onItemClickListener != null)
            {
                onItemClickListener.onItemClick(view, item, position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvDiscount;
        public TextView tvDate;
        TextView tvDate2;
        public TextView tvTitle;
        TextView tvNoTimes;
        TextView tvUseCode;

        ViewHolder(View itemView)
        {
            super(itemView);
            tvDiscount = itemView.findViewById(R.id.tv_discount);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDate2 = itemView.findViewById(R.id.tv_date2);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvNoTimes = itemView.findViewById(R.id.tv_noTimes);
            tvUseCode = itemView.findViewById(R.id.tv_useCode);
        }
    }

    /**
     * Keeps the first ten characters of the end-date string. A shorter string throws
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    private String getDate(String string)
    {
        return string.substring(0,10);
    }
}
