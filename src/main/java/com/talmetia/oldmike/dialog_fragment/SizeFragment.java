/*
 * Shows one Property's modifications in a RecyclerView and leaves all selection logic to
 * ExtrasAdapter in single-choice mode. The dialog itself holds no state and returns no result; the
 * caller learns of a change through the ChangeModification event and through the mutated Property.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.adapter.ExtrasAdapter;
import com.talmetia.oldmike.model.Property;

/**
 * Single choice among a property's modifications. ExtrasAdapter writes the choice into the
 * property's Modification objects and posts ChangeModification with the price difference, so the
 * property must be the article's own instance (the arguments keep the reference).
 */
public class SizeFragment extends DialogFragment {
    private static final String PROPERTY = "property";

    public static SizeFragment newInstance(Property property) {
        Bundle args = new Bundle();
        args.putParcelable(PROPERTY, property);
        SizeFragment fragment = new SizeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_size, container, false);
        // The title comes from the Property, and the list below is the Property's own
        // modifications list.
        Property property = getArguments().getParcelable(PROPERTY);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(property.getTitle());
        RecyclerView rvModifications = view.findViewById(R.id.rvModifications);
        rvModifications.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing the Property's own modification list lets the adapter's changes land in that
        // Property rather than in a copy; SelectType.single sets the adapter's choice mode.
        rvModifications.setAdapter(new ExtrasAdapter(getContext(), property.getModifications(), Property.SelectType.single));
        // Closing only dismisses: choices the adapter already wrote stay, and there is no cancel
        // that undoes them.
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        return view;
    }
}
