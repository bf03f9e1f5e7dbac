/*
 * Shows two FAQ sections, basic questions and personal data, each in its own RecyclerView filled
 * from a pair of string-array resources. setQuestionAndResponseList pairs the question at index i
 * with the response at the same index. It wraps each response in a one-element list and hands both
 * lists to separate FaqAdapter instances.
 */
package com.talmetia.oldmike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.adapter.FaqAdapter;
import com.talmetia.oldmike.model.FAQ;
import com.talmetia.oldmike.model.FAQResponse;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends AbsActivity {

    @BindView(R.id.faq_recycler_view_basic)
    RecyclerView basicQuestionRecyclerView;

    @BindView(R.id.faq_recycler_view_personal_data)
    RecyclerView faqRecyclerPersonalData;

    /**
     * One adapter per section, each created over its own list after that list is filled.
     */
    FaqAdapter faqBasicQuestionAdapter;
    FaqAdapter faqPersonalDataAdapter;

    List<FAQ> basicQuestionList;
    List<FAQ> personalDataQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this);
        basicQuestionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, this list does not dispatch nested scroll events to its
        // parent; the same holds for the personal data list.
        basicQuestionRecyclerView.setNestedScrollingEnabled(false);
        faqRecyclerPersonalData.setLayoutManager(new LinearLayoutManager(this));
        faqRecyclerPersonalData.setNestedScrollingEnabled(false);
        // The lists must exist before setQuestionAndResponseList appends to them.
        basicQuestionList = new ArrayList<>();
        personalDataQuestions = new ArrayList<>();
        setQuestionAndResponseList();
    }

    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, FAQActivity.class));
    }

    /**
     * Each response array must have at least as many items as its question array; a shorter one
     * throws ArrayIndexOutOfBoundsException, and extra responses are ignored. With three questions
     * and three answers, a section gets three FAQ items, each holding one FAQResponse.
     */
    private void setQuestionAndResponseList() {

        // The loop bound comes only from the question array, which is re-read from resources on
        // every pass.
        for(int i = 0; i < getResources().getStringArray(R.array.faq_basic_questions).length; i++){
            FAQResponse response = new FAQResponse(getResources().getStringArray(R.array.faq_response_to_basic_question)[i]);
            List<FAQResponse> responseList = new ArrayList<>();
            responseList.add(response);
            FAQ faq = new FAQ(getResources().getStringArray(R.array.faq_basic_questions)[i], responseList);
            basicQuestionList.add(faq);
        }
        for(int i = 0; i < getResources().getStringArray(R.array.faq_personal_data_question).length; i++){
            FAQResponse response = new FAQResponse(getResources().getStringArray(R.array.faq_response_personal_data)[i]);
            List<FAQResponse> responseList = new ArrayList<>();
            responseList.add(response);
            FAQ faq = new FAQ(getResources().getStringArray(R.array.faq_personal_data_question)[i], responseList);
            personalDataQuestions.add(faq);
        }
        faqPersonalDataAdapter = new FaqAdapter(this, personalDataQuestions);
        faqBasicQuestionAdapter = new FaqAdapter(this, basicQuestionList);
        basicQuestionRecyclerView.setAdapter(faqBasicQuestionAdapter);
        faqRecyclerPersonalData.setAdapter(faqPersonalDataAdapter);
    }
}
