package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.facebook.CallbackManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.talmetia.oldmike.R;

import java.util.Objects;

/**
 * Thank-you dialog shown after a successful rating, offering to share a fixed image through the
 * Facebook share dialog.
 */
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
        setStyle(1, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        this.callbackManager = CallbackManager.Factory.create();
        // The ShareDialog is bound to this fragment in onCreate, before any view exists, so it is
        // ready on the first tap.
        this.shareDialog = new ShareDialog(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_rate_thank_you_fragment_dialog, viewGroup, false);
        inflate.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RateThankYouFragmentDialog.this.dismiss();
            }
        });
        ((Button) inflate.findViewById(R.id.btnShareFacebook)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RateThankYouFragmentDialog dialog = RateThankYouFragmentDialog.this;
                // The image is decoded again on every tap and becomes the only photo in the shared
                // content.
                Bitmap decodeResource = BitmapFactory.decodeResource(dialog.getResources(), R.drawable.share_img);
                SharePhoto build = new SharePhoto.Builder().setBitmap(decodeResource).build();
                SharePhotoContent build2 = new SharePhotoContent.Builder().addPhoto(build).build();
                dialog.shareDialog.show(build2);
            }
        });
        return inflate;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        // Throws NullPointerException at once if the dialog has no window. FEATURE_NO_TITLE must
        // be requested before content is set.
        Objects.requireNonNull(onCreateDialog.getWindow()).requestFeature(1);
        return onCreateDialog;
    }
}
