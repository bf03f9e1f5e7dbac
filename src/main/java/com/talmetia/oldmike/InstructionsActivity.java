/*
 * Full-screen walkthrough that pages through a fixed array of instruction pictures. A page
 * indicator follows the current page. The Skip button shows on every page but the last, where
 * Finish takes its place, and both buttons close the activity.
 */
package com.talmetia.oldmike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.adapter.InstructionPagerAdapter;
import com.rd.PageIndicatorView;

import java.util.Locale;

public class InstructionsActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.btn_skip)
    TextView skipBtn;
    @BindView(R.id.btn_finish)
    TextView finishBtn;
    @BindView(R.id.page_indicator)
    PageIndicatorView pageIndicator;

    int[] instructionPictures;
    InstructionPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which Android enforces
        // by throwing if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_instructions);
        ButterKnife.bind(this);

        finishBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);

        if (Locale.getDefault().getDisplayLanguage().equals("svenska"))
            instructionPictures = Consts.INSTRUCTION_TEXT_ENGLISH;
        else instructionPictures = Consts.INSTRUCTION_TEXT_ENGLISH;
        pagerAdapter = new InstructionPagerAdapter(this, instructionPictures);

        // The indicator's dot count comes from the adapter, so it matches however many pictures
        // the array holds.
        pageIndicator.setCount(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setSelected(position);
                // Only the last position shows Finish. With 4 pages, position 3 shows Finish and
                // positions 0 to 2 show Skip.
                if (position == pagerAdapter.getCount() - 1) {
                    finishBtn.setVisibility(View.VISIBLE);
                    skipBtn.setVisibility(View.GONE);

                } else {
                    finishBtn.setVisibility(View.GONE);
                    skipBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Convenience launcher, so callers need only a Context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, InstructionsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        // Skip and Finish both just close the activity. Clicks from any other view fall through
        // with no effect.
        switch (v.getId()) {
            case R.id.btn_skip:
            case R.id.btn_finish:
                finish();
                break;
        }
    }
}
