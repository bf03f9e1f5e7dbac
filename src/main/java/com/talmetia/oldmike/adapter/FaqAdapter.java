/*
 * Renders FAQ entries as an expandable RecyclerView list: each FAQ group is a question card, and
 * its FAQResponse children are answer cards shown beneath it when the group is expanded. The
 * expandable base class decides which rows exist and calls the bind methods; the holders get their
 * fields through ButterKnife.bind in their constructors. Group rows change their corners, accent
 * line and arrow by expansion state, and answer rows containing a terms-of-purchase phrase become
 * a link opening the faq_url page.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.captain_miao.optroundcardview.OptRoundCardView;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.FAQ;
import com.talmetia.oldmike.model.FAQResponse;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Adapter for expandable FAQ items
 */

public class FaqAdapter extends ExpandableRecyclerViewAdapter<FaqAdapter.FaqViewHolder, FaqAdapter.FaqResponseViewHolder> {

    private Context context;

    public FaqAdapter(Context context, List<? extends ExpandableGroup> groups) {
        super(groups);
        this.context = context;
    }

    @Override
    public FaqViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.faq_question_layout, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public FaqResponseViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.faq_response_layout, parent, false);
        return new FaqResponseViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(FaqAdapter.FaqResponseViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {

        // The group is cast to FAQ, so every group passed to the constructor must be a FAQ whose
        // items are FAQResponse objects.
        FAQResponse faq = ((FAQ) group).getItems().get(childIndex);
        // Matching is a case-sensitive substring search for either marker phrase; all other
        // answers are set as plain text.
        if (faq.getResponse().contains("Terms of purchase") || faq.getResponse().contains("K\u00f6pvillkor")) {
            // the whole response opens the terms page
            SpannableStringBuilder mySpannableStringBuilder = new SpannableStringBuilder(faq.getResponse());

            ClickableSpan myClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // ACTION_VIEW with the faq_url string leaves the choice of the app that opens
                    // it to the system.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.faq_url)));
                    context.startActivity(intent);
                }
            };
            mySpannableStringBuilder.setSpan(myClickableSpan, 0, faq.getResponse().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.faqResponse.setText(mySpannableStringBuilder);
            // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span
            // would not react.
            holder.faqResponse.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.faqResponse.setText(faq.getResponse());
            holder.faqResponse.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Hiding the top shadow and top corners lets the answer card sit flush under its question
        // card.
        holder.responseCardView.showTopEdgeShadow(false);
        holder.responseCardView.showRightTopCorner(false);
        holder.responseCardView.showLeftTopCorner(false);
    }

    @Override
    public void onBindGroupViewHolder(FaqViewHolder holder, int flatPosition, ExpandableGroup group) {

        // Both branches set corners, line background and arrow because group holders are recycled
        // between expanded and collapsed groups. Expanded cards pass false for the last two corner
        // flags so they meet the answer card below.
        if (isGroupExpanded(group)) {
            holder.questionCardView.showCorner(true, true, false, false);
            holder.yellowLine.setBackground(context.getResources().getDrawable(R.drawable.faq_yellow_line_round_expanded));
            holder.ivArrow.setImageResource(R.drawable.arrow_up);
        } else {
            holder.yellowLine.setBackground(context.getResources().getDrawable(R.drawable.faq_yelow_line_round_collapsed));
            holder.questionCardView.showCorner(true, true, true, true);
            holder.ivArrow.setImageResource(R.drawable.arrowdown);

        }
        holder.faqQuestion.setText(group.getTitle());
    }


    /**
     * Question row; its fields are filled by ButterKnife.bind in the constructor.
     */
    class FaqViewHolder extends GroupViewHolder {

        @BindView(R.id.faq_question)
        TextView faqQuestion;

        @BindView(R.id.faq_question_card)
        OptRoundCardView questionCardView;

        @BindView(R.id.v_yellow_line)
        View yellowLine;
        @BindView(R.id.iv_arrow)
        ImageView ivArrow;

        public FaqViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


        }
    }

    /**
     * Answer row, bound the same way.
     */
    class FaqResponseViewHolder extends ChildViewHolder {

        @BindView(R.id.faq_response)
        TextView faqResponse;

        @BindView(R.id.faq_response_card)
        OptRoundCardView responseCardView;


        public FaqResponseViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

    }


}
