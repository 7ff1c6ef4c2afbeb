/*
 * Lists Supernotif models in a RecyclerView, and each row is bound by SupernotifViewHolder with
 * the shared SupernotifInterface. Besides showing them, the adapter edits the models in place.
 * copy spreads one item's settings to all others, showError marks and opens the item matching an
 * edition id, and clearErrors empties every item's error fields. Each of these ends with
 * reloadData, which swaps in a new list holding the same models and refreshes all rows.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.intefaces.SupernotifInterface;
import com.selrino.selrino.models.Supernotif;
import com.selrino.selrino.viewholders.SupernotifViewHolder;

import java.util.ArrayList;

public class SupernotifAdapter extends RecyclerView.Adapter<SupernotifViewHolder> {
    // ATTRIBUTES //

    private Context context;
    private SupernotifInterface supernotifInterface;
    private LayoutInflater mInflater;
    private ArrayList<Supernotif> data;

    // CONSTRUCTORS //

    public SupernotifAdapter(Context _context, SupernotifInterface _supernotifInterface, ArrayList<Supernotif> _data) {
        context = _context;
        supernotifInterface = _supernotifInterface;
        data = _data;

        // The inflater comes from the constructor's context, not from the parent passed to
        // onCreateViewHolder.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // RECYCLERVIEW ADAPTER METHODS //

    @NonNull
    @Override
    public SupernotifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root means the parent's layout params are not applied to the row's
        // root view.
        View v = mInflater.inflate(R.layout.supernotif, null);
        return new SupernotifViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SupernotifViewHolder holder, int position) {
        // The holder gets the interface so row edits can be reported back.
        holder.bind(context, supernotifInterface, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // METHODS //

    public void copy(Supernotif sourceSupernotif) {
        // The identity check skips the source itself; every other item takes the source's enabled
        // flag, city, country, address fields, radius and tags.
        for (int i = 0; i < data.size(); i ++) {
            Supernotif targetSupernotif = data.get(i);
            if (targetSupernotif != sourceSupernotif) {
                targetSupernotif.setEnabled(sourceSupernotif.getEnabled());
                targetSupernotif.setCity(sourceSupernotif.getCity());
                targetSupernotif.setCountry(sourceSupernotif.getCountry());
                targetSupernotif.setAddressGoogle(sourceSupernotif.getAddressGoogle());
                targetSupernotif.setAddressX(sourceSupernotif.getAddressX());
                targetSupernotif.setAddressY(sourceSupernotif.getAddressY());
                targetSupernotif.setRadius(sourceSupernotif.getRadius());
                targetSupernotif.setTags(sourceSupernotif.getTags());
            }
        }

        // The interface is told once, after all items are updated, and only if one was given.
        if (supernotifInterface != null) {
            supernotifInterface.didChange();
        }

        reloadData();
    }

    /**
     * Returns the index of the item whose edition id matches, or null when edition_id is -1 or
     * nothing matches; if several match, the last one's index is returned. error_fields must be
     * non-null whenever an item matches.
     */
    public Integer showError(int edition_id, ArrayList<String> error_fields, RecyclerView recyclerView) {
        Integer error_index = null;

        if (edition_id != -1) {
            for (int i = 0; i < data.size(); i ++) {
                Supernotif sn = data.get(i);
                // Items without an edition id are skipped by the null check before the numeric
                // comparison.
                if (sn.getEditionId() != null && sn.getEditionId() == edition_id) {
                    error_index = i;

                    // A "tags" error also opens the themes section so the failing field is
                    // visible; ["tags"] sets both open flags, while ["radius"] opens only the
                    // item.
                    if (error_fields.contains("tags")) {
                        sn.setOpenThemes(true);
                    }
                    sn.setOpen(true);

                    sn.setErrorFields(error_fields);
                }
            }
        }

        // Always scrolls to the top, wherever the matching item is.
        recyclerView.smoothScrollToPosition(0);

        reloadData();

        return error_index;
    }

    public void clearErrors() {
        for (int i = 0; i < data.size(); i ++) {
            Supernotif sn = data.get(i);
            sn.setErrorFields(new ArrayList<>());
        }

        reloadData();
    }

    public void reloadData() {
        // The new list holds the same model objects; only the list changes, so a list obtained
        // earlier from getData is no longer the adapter's list.
        data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public ArrayList<Supernotif> getData() {
        // Returns the live list, which is replaced on every reloadData.
        return data;
    }
}
