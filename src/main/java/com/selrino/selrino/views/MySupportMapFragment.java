package com.selrino.selrino.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment wrapped in a TouchableWrapper so that user touches on the map can be listened to
 */
public class MySupportMapFragment extends SupportMapFragment {

    public TouchableWrapper mTouchView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View originalContentView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(requireContext());
        mTouchView.addView(originalContentView);
        return mTouchView;
    }
}
