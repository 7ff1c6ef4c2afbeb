/*
 * Backs a tag picker list, used either for editing a supernotif (when a SupernotifInterface is
 * given) or for the search filters. The constructor builds a flat list: an "all" entry (a Theme
 * with no id) first, then clones of every theme that belongs to a known category, grouped by
 * category in name order. The category is attached to the first theme of each group so getView can
 * draw a header row above it. Checked state lives on the cloned Theme objects. Clicks toggle one
 * tag, a whole category or everything; the "all" entry is kept checked only when nothing else is,
 * and in supernotif mode the selection is written back to the Supernotif and the interface is
 * notified.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.datasources.Categories;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.datasources.Tags;
import com.selrino.selrino.intefaces.SupernotifInterface;
import com.selrino.selrino.models.Supernotif;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TagsAdapter extends BaseAdapter {
    // ATTRIBUTES //

    private Context context;
    private SupernotifInterface supernotifInterface;
    private Supernotif supernotif;
    /**
     * Fixed once from whether an interface was passed; it chooses layouts and drawables and
     * whether changes are pushed back to the model.
     */
    private boolean isSupernotifs;
    private LayoutInflater inflater;
    private ArrayList<Theme> data;

    // CONSTRUCTOR //

    public TagsAdapter(Context context, SupernotifInterface supernotifInterface, Supernotif supernotif) {
        this.context = context;
        this.supernotifInterface = supernotifInterface;
        this.supernotif = supernotif;

        isSupernotifs = supernotifInterface != null;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();

        ArrayList<String> selectedTags;
        // A given interface without a Supernotif still falls back to the current search's tag ids.
        if (isSupernotifs && supernotif != null) {
            selectedTags = supernotif.getSelectedTags();
        } else {
            selectedTags = Searches.current.getTagIds();
        }

        ArrayList<Category> categories = Categories.getInstance().getAll();
        // Collections.sort reorders the list returned by getAll in place, using case-sensitive
        // String.compareTo on names.
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category obj1, Category obj2) {
                return obj1.getName().compareTo(obj2.getName());
            }
        });

        ArrayList<Theme> themes = Tags.getInstance().getAll();
        Collections.sort(themes, new Comparator<Theme>() {
            @Override
            public int compare(Theme obj1, Theme obj2) {
                return obj1.getName().compareTo(obj2.getName());
            }
        });

        data = new ArrayList<>();
        // Index 0 is the id-less "all" entry; the click handler and the header toggle rely on it
        // staying first.
        data.add(new Theme());

        // Holds the id of the category whose themes were added last, so setCategory runs only on
        // the first theme of each category. For categories A and B with themes a1, a2 in A and b1
        // in B, the list becomes [all, a1 with header A, a2, b1 with header B].
        String category_id_for_category = "-1";

        for (Category category : categories) {
            for (Theme theme : themes) {
                if (theme.getCategoryId() != null && theme.getCategoryId().equals(category.getId())) {
                    if (category_id_for_category != null && !category_id_for_category.equals(category.getId())) {
                        theme.setCategory(category);
                    }
                    category_id_for_category = category.getId();
                    // Checked is reset and set from the selection before cloning, so each adapter
                    // edits its own copies; themes with a null or unknown category id are left
                    // out.
                    theme.setChecked(false);
                    if (selectedTags.contains(theme.getId())) {
                        theme.setChecked(true);
                    }
                    data.add(theme.clone());
                }
            }
        }

        // The "all" entry starts checked exactly when no tag is selected.
        data.get(0).setChecked(getSelectedTags().isEmpty());
    }

    /**
     * Collects ids of checked entries in list order; the id-less "all" entry never contributes.
     */
    public ArrayList<String> getSelectedTags() {
        ArrayList<String> selectedTags = new ArrayList<>();

        for (Theme theme : data) {
            if (theme.getId() != null && theme.isChecked()) {
                selectedTags.add(theme.getId());
            }
        }

        return selectedTags;
    }

    public ArrayList<Integer> getSelectedTagsInt() {
        ArrayList<String> selectedTags = getSelectedTags();
        ArrayList<Integer> selectedTagsInt = new ArrayList<>();

        // Ids that don't parse as an int are dropped without notice, so ["3", "x", "7"] gives [3,
        // 7].
        for (String tag : selectedTags) {
            try {
                selectedTagsInt.add(Integer.parseInt(tag));
            } catch (Exception e) {

            }
        }

        return selectedTagsInt;
    }

    // BASE ADAPTER METHODS //

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public Theme getItem(int i) {
        return data.get(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // Rows are inflated once and reused with their ViewHolder stored as the view tag;
        // isSupernotifs never changes, so a recycled row always has the right layout.
        if (view == null) {
            if (isSupernotifs) {
                view = inflater.inflate(R.layout.supernotifs_tag, parent, false);
            } else {
                view = inflater.inflate(R.layout.filter_tag, parent, false);
            }

            holder = new ViewHolder();

            holder.titleContainer = view.findViewById(R.id.category);
            holder.title = view.findViewById(R.id.category_title);
            holder.titleImage = view.findViewById(R.id.category_image);
            holder.tag = view.findViewById(R.id.tag_title);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the first theme of a category carries one, so only that row shows a header; the
        // GONE branch also clears a header left on a recycled row.
        if (getItem(position).getCategory() != null) {
            holder.titleContainer.setVisibility(View.VISIBLE);
            holder.title.setText(getItem(position).getCategory().getName().toUpperCase());

            // Fresco loads the category picture into the header, and animated images play
            // automatically.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(getItem(position).getCategory().getPicture()).setAutoPlayAnimations(true).build();
            holder.titleImage.setController(controller);
            holder.titleImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            // A header click toggles its whole category: with none of its tags checked all are
            // checked, otherwise all are cleared, so 1 of 3 checked leaves 0 of 3.
            holder.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("TagsAdapter", "check all tags of category:" + getItem(position).getCategory() + " position:" + position);

                    ArrayList<String> categoryTags = new ArrayList<>();
                    ArrayList<String> selectedCategoryTags = new ArrayList<>();

                    for (Theme theme : data) {
                        // equals returns false for a null categoryId, so entries without a
                        // category are never collected.
                        if (getItem(position).getCategory().getId().equals(theme.getCategoryId())) {
                            categoryTags.add(theme.getId());

                            if (theme.isChecked()) {
                                selectedCategoryTags.add(theme.getId());
                            }
                        }
                    }

                    if (selectedCategoryTags.isEmpty()) {
                        for (Theme theme : data) {
                            for (String id : categoryTags) {
                                if (id.equals(theme.getId())) {
                                    theme.setChecked(true);
                                }
                            }
                        }
                    } else {
                        for (Theme theme : data) {
                            for (String id : categoryTags) {
                                if (id.equals(theme.getId())) {
                                    theme.setChecked(false);
                                }
                            }
                        }
                    }

                    // Re-derives the "all" flag and redraws; in supernotif mode the selection is
                    // pushed to the model as ints before the interface is notified.
                    data.get(0).setChecked(getSelectedTags().isEmpty());
                    notifyDataSetChanged();

                    if (isSupernotifs && supernotif != null) {
                        supernotif.setTags(getSelectedTagsInt());
                    }

                    if (isSupernotifs && supernotifInterface != null) {
                        supernotifInterface.didChange();
                    }
                }
            });
        } else {
            holder.titleContainer.setVisibility(View.GONE);
        }

        holder.tag.setVisibility(View.VISIBLE);

        // The id-less entry takes its label and style from setButton; real tags show their
        // capitalized name.
        if (getItem(position).getId() == null) {
            setButton(holder.tag, false, getItem(position).isChecked());
        } else {
            String title = Utils.capitalize(getItem(position).getName());
            holder.tag.setText(title);
            setButton(holder.tag, true, getItem(position).isChecked());
        }

        // The listener is set again on every bind so it captures this row's position.
        holder.tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TagsAdapter", "check:" + getItem(position).isChecked() + " position:" + position);

                // The loop reaches entry 0 first and flips it, and the later entries take the
                // opposite of that new value. If "all" was checked it becomes unchecked and every
                // tag becomes checked; if it was unchecked it becomes checked and every tag is
                // cleared.
                if (getItem(position).getId() == null) {
                    for (Theme theme : data) {
                        theme.setChecked(!getItem(position).isChecked());
                    }
                    notifyDataSetChanged();
                } else {
                    // Toggles one tag, then re-derives the "all" flag from the remaining
                    // selection.
                    getItem(position).setChecked(!getItem(position).isChecked());
                    data.get(0).setChecked(getSelectedTags().isEmpty());
                    notifyDataSetChanged();
                }

                if (isSupernotifs && supernotif != null) {
                    supernotif.setTags(getSelectedTagsInt());
                }

                if (isSupernotifs && supernotifInterface != null) {
                    supernotifInterface.didChange();
                }
            }
        });

        return view;
    }

    // METHODS //

    private void setButton(Button button, boolean hasId, boolean checked) {
        // Tags with an id are red with white text when checked and white with black text
        // otherwise. The id-less entry keeps a neutral style and changes only its label: the "all"
        // text when checked and the "reset" text when not. Supernotif mode uses its own drawable
        // variants.
        if (hasId) {
            if (checked) {
                if (isSupernotifs) {
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_big_supernotifs));
                    button.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_big));
                    button.setTextColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                if (isSupernotifs) {
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_white_big_supernotifs));
                    button.setTextColor(Color.parseColor("#000000"));
                } else {
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_white_big));
                    button.setTextColor(Color.parseColor("#000000"));
                }
            }
        } else {
            if (isSupernotifs) {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_white_big_supernotifs));
                button.setTextColor(Color.parseColor("#000000"));
            } else {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_transparent_big));
                button.setTextColor(Color.parseColor("#FFFFFF"));
            }

            if (checked) {
                button.setText(Localize.translate("app_filter_what_all"));
            } else {
                button.setText(Localize.translate("app_filter_what_reset"));
            }
        }
    }

    /**
     * Caches a row's subviews, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        LinearLayout titleContainer;
        TextView title;
        SimpleDraweeView titleImage;
        Button tag;
    }
}
