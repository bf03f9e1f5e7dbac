/*
 * Pages through instructions in a ViewPager, one page per entry of the given int array. Each entry
 * is read as a string resource holding HTML, and the page's TextView renders it through
 * Html.fromHtml, with ImageGetter turning each image source name into a drawable from the app or
 * the Android platform. Pages are added to and removed from the container directly, and the
 * inflated layout itself serves as the key object.
 */
package com.talmetia.oldmike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.utils.DisplayManager;

/**
 * Shows instruction pages whose HTML text embeds drawable images
 */
public class InstructionPagerAdapter extends PagerAdapter {
    private Context context;
    private int[] instructionPictures;

    public InstructionPagerAdapter(Context context, int[] instructionPictures) {
        this.context = context;
        this.instructionPictures = instructionPictures;
    }

    @Override
    public int getCount() {
        // A null or empty array yields zero pages.
        return (instructionPictures != null && instructionPictures.length > 0) ? instructionPictures.length : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.instruction_pager_layout, container, false);
        String imgRes = context.getResources().getString(instructionPictures[position]);
        TextView textView = layout.findViewById(R.id.iv_instruction);
        textView.setText(Html.fromHtml(imgRes, new ImageGetter(context), null));
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    private class ImageGetter implements Html.ImageGetter {

        private Context context;
        DisplayManager displayManager;

        public ImageGetter(Context context) {
            this.context = context;
            displayManager = new DisplayManager();
        }

        @Override
        public Drawable getDrawable(String source) {
            int id;

            // Image sources are drawable resource names, looked up first in the app's own package.
            id = context.getResources()
                    .getIdentifier(source, "drawable", context.getPackageName());

            if (id == 0) {
                // the drawable resource wasn't found in our package, maybe it is a stock android drawable?
                id = context.getResources()
                        .getIdentifier(source, "drawable", "android");
            }

            // A name found in neither package returns null, so Html.fromHtml gets no drawable for
            // that image.
            if (id == 0) {
                return null;
            }

            Drawable d = context.getResources()
                    .getDrawable(id);
            // Bounds shift the image left of center: with a 1080 px screen width and a 400 px
            // image, left is (1080 - 400) / 2 = 340 minus 30dp in pixels, and right is left plus
            // 400; the height is the intrinsic height.
            d.setBounds((int) ((displayManager.screenWidth - d.getIntrinsicWidth()) / 2 - DisplayManager.convertDpToPixel(30, context)), 0,
                    (int) ((displayManager.screenWidth - d.getIntrinsicWidth()) / 2 - DisplayManager.convertDpToPixel(30, context)) + d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;

        }

    }
}
