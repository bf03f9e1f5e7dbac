/*
 * Shows a thank-you dialog with a close icon and a button that shares a bundled image as a
 * Facebook photo post. onCreate creates the share dialog tied to this fragment, and the share
 * button builds the photo content and passes it to that dialog each time it is pressed.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.facebook.CallbackManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.talmetia.oldmike.R;

import java.util.Objects;

public class RateThankYouFragmentDialog extends DialogFragment {
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    public static RateThankYouFragmentDialog newInstance() {
        Bundle bundle = new Bundle();
        RateThankYouFragmentDialog rateThankYouFragmentDialog = new RateThankYouFragmentDialog();
        rateThankYouFragmentDialog.setArguments(bundle);
        return rateThankYouFragmentDialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        this.callbackManager = CallbackManager.Factory.create();
        // Built with this fragment, so the share dialog is launched from it.
        this.shareDialog = new ShareDialog(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_rate_thank_you_fragment_dialog, viewGroup, false);
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateThankYouFragmentDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.btnShareFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is decoded from resources again on every press and wrapped as the only
                // photo of the share content.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_img);
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(content);
            }
        });
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // requireNonNull makes a dialog without a window fail here with a NullPointerException
        // before the title feature is requested.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
