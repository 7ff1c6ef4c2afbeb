/*
 * Binds a list of Mirette records into RecyclerView rows, using one of two layouts chosen once by
 * the isMap flag: a narrow card sized from the parent's width, or a horizontal row. setData swaps
 * the backing list, onCreateViewHolder inflates the layout for the single view type, and
 * onBindViewHolder fills the image, category icon, dates, hour, price, title, business or place
 * name, distance and new badge, then adds type-specific image and selection or expiry state. Taps
 * go to MainActivity's search fragment when the context is MainActivity, otherwise to the optional
 * interface. deleteMirette asks for confirmation before removing a row and reporting it through
 * that same interface.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.intefaces.HorizontalMiretteAdapterInterface;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;
import com.selrino.selrino.viewholders.HorizontalMiretteViewHolder;

import java.util.ArrayList;

public class HorizontalMiretteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shown by the adapter; setData replaces it wholesale and deleteMirette shrinks
     * it in place.
     */
    private ArrayList<Mirette> arrayList = new ArrayList<>();
    private Context context;
    /**
     * Fixed at construction; getItemViewType maps true to type 0 and false to type 1, so every row
     * shares one layout.
     */
    private boolean isMap;
    /**
     * Stays null with the two-argument constructor, and then clicks outside MainActivity and
     * delete callbacks are dropped; both uses check for null first.
     */
    protected HorizontalMiretteAdapterInterface horizontalMiretteAdapterInterface;

    public HorizontalMiretteAdapter(Context context, boolean isMap) {
        this.context = context;
        this.isMap = isMap;
    }

    public HorizontalMiretteAdapter(Context context, boolean isMap, HorizontalMiretteAdapterInterface horizontalMiretteAdapterInterface) {
        this.context = context;
        this.isMap = isMap;
        this.horizontalMiretteAdapterInterface = horizontalMiretteAdapterInterface;
    }

    /**
     * Compares by reference: passing the same list instance again, even after its contents
     * changed, does not call notifyDataSetChanged. The caller's list is kept, not copied, so later
     * changes to it appear on the next bind.
     */
    public void setData(ArrayList<Mirette> arrayMirettes) {
        if (arrayList != arrayMirettes) {
            arrayList = arrayMirettes;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isMap ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HorizontalMiretteViewHolder miretteHolder = (HorizontalMiretteViewHolder) holder;
        final Mirette mirette = arrayList.get(position);

        // Builds the controller on the holder's old one so a recycled view reuses its Drawee
        // controller; an empty URL leaves the previous image until the type-specific block below
        // sets the controller again.
        if (!mirette.getPictureUrl().equals("")) {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(mirette.getPictureUrl()))
                    .build();

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(miretteHolder.image.getController());

            controller.setImageRequest(request);
            miretteHolder.image.setController(controller.build());
        }


        // -1 marks no icon; any other value is used as a drawable resource id.
        if (mirette.getIcon() != -1) {
            miretteHolder.imageCategory.setVisibility(View.VISIBLE);
            miretteHolder.imageCategory.setImageResource(mirette.getIcon());
        } else {
            miretteHolder.imageCategory.setVisibility(View.GONE);
        }

        // The date block shows only when showDate is set and at least one of from or to is
        // non-empty; otherwise it is made INVISIBLE rather than GONE, so it still takes up its
        // layout space.
        if((!mirette.getFrom().isEmpty() || !mirette.getTo().isEmpty()) && mirette.getShowDate()) {
            miretteHolder.dateContainer.setVisibility(View.VISIBLE);

            // Counts the visible ends of the range; the dash appears only when both are present,
            // e.g. from and to both set gives 2, from alone gives 1 and hides the dash.
            int dateLines = 0;
            if(!mirette.getFrom().isEmpty()) {
                miretteHolder.dateFrom1.setVisibility(View.VISIBLE);
                miretteHolder.dateFromTime1.setVisibility(View.VISIBLE);

                miretteHolder.dateFrom1.setText("" + mirette.getFrom());
                miretteHolder.dateFromTime1.setText("" + mirette.getFromTime());
                dateLines++;
            } else {
                miretteHolder.dateFrom1.setVisibility(View.GONE);
                miretteHolder.dateFromTime1.setVisibility(View.GONE);
            }

            if(!mirette.getTo().isEmpty()) {
                miretteHolder.dateTo1.setVisibility(View.VISIBLE);
                miretteHolder.dateToTime1.setVisibility(View.VISIBLE);

                miretteHolder.dateTo1.setText("" + mirette.getTo());
                miretteHolder.dateToTime1.setText("" + mirette.getToTime());

                dateLines++;
            } else {
                miretteHolder.dateTo1.setVisibility(View.GONE);
                miretteHolder.dateToTime1.setVisibility(View.GONE);
            }

            if(dateLines == 2) {
                miretteHolder.dateDash.setVisibility(View.VISIBLE);
            } else {
                miretteHolder.dateDash.setVisibility(View.GONE);
            }
        } else {
            miretteHolder.dateContainer.setVisibility(View.INVISIBLE);
        }


        // The hour has to be set before the price block, because the price layout reads the hour's
        // visibility.
        if (!mirette.getHour().equals("")) {
            miretteHolder.hour.setVisibility(View.VISIBLE);
            miretteHolder.hour.setText(mirette.getHour());
        } else {
            miretteHolder.hour.setVisibility(View.GONE);
        }

        if (!mirette.getPrice().equals("")) {
            miretteHolder.price.setVisibility(View.VISIBLE);
            miretteHolder.price.setText(mirette.getPrice());

            // With no hour, the price gets Utils.dpToPx(6) left padding and a zero left margin;
            // with an hour it gets 12 padding and a -7 margin. The other paddings are kept, and
            // the price's layout params must be RelativeLayout.LayoutParams for the cast to work.
            if(miretteHolder.hour.getVisibility() == View.GONE) {
                miretteHolder.price.setPadding(Utils.dpToPx(6, context), miretteHolder.price.getPaddingTop(), miretteHolder.price.getPaddingRight(), miretteHolder.price.getPaddingBottom());

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) miretteHolder.price.getLayoutParams();
                layoutParams.leftMargin = Utils.dpToPx(0, context);

                miretteHolder.price.setLayoutParams(layoutParams);
            } else {
                miretteHolder.price.setPadding(Utils.dpToPx(12, context), miretteHolder.price.getPaddingTop(), miretteHolder.price.getPaddingRight(), miretteHolder.price.getPaddingBottom());

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) miretteHolder.price.getLayoutParams();
                layoutParams.leftMargin = Utils.dpToPx(-7, context);
                miretteHolder.price.setLayoutParams(layoutParams);
            }
        } else {
            miretteHolder.price.setVisibility(View.GONE);
        }

        miretteHolder.title.setText(mirette.getTitle());

        // Falls back to the place name when there is no business or its name is empty; the view is
        // made visible in both cases.
        if(mirette.getBusiness() != null && !mirette.getBusiness().getName().isEmpty()) {
            miretteHolder.business.setText(mirette.getBusiness().getName());
            miretteHolder.business.setVisibility(View.VISIBLE);
        } else {
            miretteHolder.business.setText(mirette.getPlaceName());
            miretteHolder.business.setVisibility(View.VISIBLE);
        }

        miretteHolder.distance.setupDistance(mirette.getLocation(), mirette.getDistanceAsDouble());
        // Colours the distance text with the category's colour string. When the category is null,
        // or Color.parseColor throws and the error is logged, the text keeps its previous colour,
        // which on a recycled holder may come from another row.
        Category category = mirette.getCategory(context);
        if(category != null) {
            try {
                miretteHolder.distance.setTextColor(Color.parseColor(category.getColor()));
            } catch (Exception e) {
                Log.e("Category Color", "parseColor failed");
                e.printStackTrace();
            }
        }

        if(mirette.getIsNew()) {
            miretteHolder.isNew.setVisibility(View.VISIBLE);
            miretteHolder.isNew.setText("NEW");
        } else {
            miretteHolder.isNew.setVisibility(View.GONE);
        }

        // The listener captures this row's Mirette object, so a click reports the item bound here.
        // A MainActivity context takes precedence over the interface.
        miretteHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) context;
                    if(mainActivity.getSearchFragment() != null) {
                        mainActivity.getSearchFragment().setMiretteSelected(mirette);
                    }
                } else {
                    if(horizontalMiretteAdapterInterface != null) {
                        horizontalMiretteAdapterInterface.onClickMirette(mirette);
                    }
                }
            }
        });
        // Reset on every bind, so a recycled view's tag matches its current item.
        miretteHolder.itemView.setTag(mirette.getId());

        // Runs after the shared image load above, so the controller set here is the one left on
        // the view. Type 0 uses the regular picture, clears the controller when the URL is empty,
        // and shows the selector only for items selected on the map.
        if (holder.getItemViewType() == 0) {
            if (!mirette.getPictureUrl().equals("")) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(mirette.getPictureUrl()))
                        .build();

                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(miretteHolder.image.getController());

                controller.setImageRequest(request);
                miretteHolder.image.setController(controller.build());
            } else {
                miretteHolder.image.setController(null);
            }

            miretteHolder.selectorView.setVisibility(mirette.isSelectedOnMap() ? View.VISIBLE : View.INVISIBLE);
        } else if (holder.getItemViewType() == 1) {
            if (!mirette.getSquarePictureUrl().equals("")) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(mirette.getSquarePictureUrl()))
                        .build();

                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(miretteHolder.image.getController());

                controller.setImageRequest(request);
                miretteHolder.image.setController(controller.build());
            } else {
                miretteHolder.image.setController(null);
            }

            miretteHolder.exired.setVisibility(!mirette.isInspi() && mirette.isExpired() ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only types 0 and 1 get a layout, and getItemViewType never returns another value.
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mirette_small, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Sets the card to 3.5/5 of the parent's current width, e.g. a 1080 px parent gives
            // (int)(1080 × 3.5 / 5) = 756 px.
            layoutParams.width = (int) (parent.getWidth() * 3.5 / 5d);
            view.setLayoutParams(layoutParams);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mirette_horizontal, parent, false);
        } else {
            Log.e("HorizontalMirette", "viewType not implemented");
        }
        return new HorizontalMiretteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Shows a non-cancelable confirmation dialog for the row at position, which is captured now
     * and used when a button is pressed. Cancel calls notifyItemChanged so the row is rebound.
     * Confirm reads the item first, then removes it, notifies the removal and finally passes the
     * removed Mirette to the interface if one is set.
     */
    public void deleteMirette(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(Localize.translate("app_favorite_delete_title"));

        builder.setCancelable(false).setNegativeButton(Localize.translate("app_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                notifyItemChanged(position);
            }
        }).setPositiveButton(Localize.translate("app_favorite_delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final Mirette mirette = arrayList.get(position);

                arrayList.remove(position);
                notifyItemRemoved(position);

                if(horizontalMiretteAdapterInterface != null) {
                    horizontalMiretteAdapterInterface.deleteMirette(mirette);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
