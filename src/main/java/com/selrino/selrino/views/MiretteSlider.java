/*
 * Shows a list of mirettes in one horizontally scrolling row. setup hands the list to the adapter,
 * and tapping an item opens DetailActivity for that mirette. init, which every constructor runs,
 * creates the RecyclerView, layout manager and adapter once, so setup can be called again to swap
 * the data.
 */
package com.selrino.selrino.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selrino.selrino.DetailActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.adapters.HorizontalMiretteAdapter;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.intefaces.HorizontalMiretteAdapterInterface;

/**
 * Horizontal list of mirettes (organizer events before/after)
 */
public class MiretteSlider extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private HorizontalMiretteAdapter adapter;

    public MiretteSlider(Context context) {
        super(context);
        init();
    }

    public MiretteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiretteSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_mirette_slider, this);
        // Full parent width and content height; these params stay in effect when a parent adds the
        // view without giving its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With nested scrolling off, this inner row does not pass its scroll gestures to an
        // enclosing scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);

        adapter = new HorizontalMiretteAdapter(getContext(), true, new HorizontalMiretteAdapterInterface() {
            @Override
            public void deleteMirette(Mirette m) {
            }

            @Override
            public void onClickMirette(Mirette mirette) {
                // The detail screen receives both the id and the whole mirette serialized to JSON
                // with Gson. NEW_TASK is set because the context may not be an Activity. The
                // custom up/down transition is applied only when the context is one.
                Intent i = new Intent(getContext().getApplicationContext(), DetailActivity.class);
                i.putExtra("id", mirette.getId());
                i.putExtra("miretteGSON", new Gson().toJson(mirette));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).overridePendingTransition(R.anim.up, R.anim.down);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    public void setup(MirettesArrayList<Mirette> mirettes) {
        adapter.setData(mirettes);
    }
}
