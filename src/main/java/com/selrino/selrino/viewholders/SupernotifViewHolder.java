/*
 * Binds one notification-criteria row: an enable switch, a header that opens the detail, a city
 * field, a radius seek bar, a tag list and a button that copies these criteria. Every edit is
 * written straight into the bound Supernotif and reported through supernotifInterface.didChange.
 * When the typed city changes and the field loses focus or the keyboard reports Done, the city is
 * geocoded on a background thread and the coordinates are stored back on the main thread. Because
 * holders are recycled, bind detaches the old listeners before setting values so that stale
 * callbacks cannot fire, and updateDetail redraws visibility from the model's open flags.
 */
package com.selrino.selrino.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.adapters.TagsAdapter;
import com.selrino.selrino.intefaces.SupernotifInterface;
import com.selrino.selrino.models.Supernotif;
import com.selrino.selrino.utils.Localize;

import java.util.ArrayList;
import java.util.List;

public class SupernotifViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "SupernotifViewHolder";
    /**
     * Upper bound of the seek bar, so the radius runs from 1 to 100 km.
     */
    private static final int MAX_RADIUS = 100;
    /**
     * Text colours parsed with Color.parseColor when a field has a server error or not.
     */
    private static final String ERROR_COLOR = "#fd6565";
    private static final String DEFAULT_COLOR = "#000000";

    private View header;
    private TextView title;
    private SwitchCompat enabledSwitch;
    private View detail;
    private EditText city;
    private TextView distance;
    private SeekBar seekBar;
    private View tagContainer;
    private TextView tagTitle;
    private ImageView arrowDown;
    private ListView list;
    private Button copyButton;

    /**
     * The model currently bound; compared by reference in bind to tell a rebind of the same object
     * from a recycle.
     */
    private Supernotif supernotif;
    /**
     * Kept so the previous watcher can be removed; otherwise watchers would pile up and write text
     * into older models.
     */
    private TextWatcher cityWatcher;
    /**
     * Set by user typing and cleared by locateCity, so geocoding runs only once per edit.
     */
    private boolean cityChanged = false;

    public SupernotifViewHolder(View itemView) {
        super(itemView);

        header = itemView.findViewById(R.id.container);
        title = header.findViewById(R.id.title);
        enabledSwitch = header.findViewById(R.id.swit);
        detail = itemView.findViewById(R.id.m_detail);
        city = detail.findViewById(R.id.city);
        distance = detail.findViewById(R.id.distance);
        seekBar = detail.findViewById(R.id.seek_bar);
        tagContainer = detail.findViewById(R.id.tag_container);
        tagTitle = tagContainer.findViewById(R.id.tag_title);
        arrowDown = tagContainer.findViewById(R.id.arrow_down);
        list = detail.findViewById(R.id.list);
        copyButton = detail.findViewById(R.id.button);

        // the tags list scrolls inside the scrolling settings page
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scrolling parent from taking the gesture so the list can scroll;
                // returning false lets the list handle the touch normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void bind(final Context context, final SupernotifInterface supernotifInterface, final Supernotif supernotif) {
        boolean sameSupernotif = this.supernotif == supernotif;
        this.supernotif = supernotif;

        title.setText(supernotif.getTitle());

        // Clearing the listener first keeps setChecked from calling didChange and changing the
        // open state during binding.
        enabledSwitch.setOnCheckedChangeListener(null);
        enabledSwitch.setChecked(supernotif.getEnabled());
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Enabling also opens the detail and disabling closes it, before the row is
                // redrawn.
                supernotif.setEnabled(isChecked);
                supernotif.setOpen(isChecked);
                updateDetail(context, supernotifInterface);
                if (supernotifInterface != null) {
                    supernotifInterface.didChange();
                }
            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supernotif.setOpen(!supernotif.getOpen());
                updateDetail(context, supernotifInterface);
            }
        });

        // City
        if (cityWatcher != null) {
            city.removeTextChangedListener(cityWatcher);
        }
        city.setHint(Localize.translate("app_menu_supernotifs_city"));
        // setText runs only when the text differs, which keeps the cursor and IME state on a
        // rebind of the same row.
        if (!city.getText().toString().equals(supernotif.getCity())) {
            city.setText(supernotif.getCity());
        }
        // The pending-edit flag survives a rebind of the same model but is cleared for a different
        // one.
        if (!sameSupernotif) {
            cityChanged = false;
        }
        cityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                supernotif.setCity(s.toString());
                cityChanged = true;
                if (supernotifInterface != null) {
                    supernotifInterface.didChange();
                }
            }
        };
        city.addTextChangedListener(cityWatcher);
        city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus after an edit starts geocoding; losing focus without an edit does
                // not.
                if (!hasFocus && cityChanged) {
                    locateCity(context, supernotifInterface, supernotif);
                }
            }
        });
        city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && cityChanged) {
                    locateCity(context, supernotifInterface, supernotif);
                }
                // Returning false leaves the default Done handling in place.
                return false;
            }
        });

        // Radius
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(MAX_RADIUS);
        seekBar.setProgress(supernotif.getRadius());
        updateDistance();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0 is stored as 1, so the label reads "1 km" while the thumb sits at
                    // 0. Programmatic changes are ignored because they come from the model.
                    supernotif.setRadius(Math.max(1, progress));
                    updateDistance();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // didChange fires once when the drag ends, not on every step.
                if (supernotifInterface != null) {
                    supernotifInterface.didChange();
                }
            }
        });

        // Tags
        tagTitle.setText(Localize.translate("app_menu_supernotifs_tags"));
        tagContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supernotif.setOpenThemes(!supernotif.getOpenThemes());
                updateDetail(context, supernotifInterface);
            }
        });
        // Cleared on every bind so updateDetail builds a fresh TagsAdapter for the model now
        // bound, not the one held before recycling.
        list.setAdapter(null);

        // Copy the criterias to the other supernotifs
        copyButton.setText(Localize.translate("app_menu_supernotifs_copy_criterias"));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supernotifInterface != null) {
                    supernotifInterface.copy(supernotif);
                }
            }
        });

        // Errors sent back by the server
        // null when the supernotif comes from the account JSON (Gson skips the field initializers)
        ArrayList<String> errorFields = supernotif.getErrorFields() != null ? supernotif.getErrorFields() : new ArrayList<String>();
        // Errors on any of the location-related keys colour the city field; the keys come from the
        // server's error list.
        boolean cityError = errorFields.contains("city") || errorFields.contains("country") || errorFields.contains("addressGoogle")
                || errorFields.contains("addressX") || errorFields.contains("addressY") || errorFields.contains("city_not_covered");
        city.setTextColor(Color.parseColor(cityError ? ERROR_COLOR : DEFAULT_COLOR));
        distance.setTextColor(Color.parseColor(errorFields.contains("radius") ? ERROR_COLOR : DEFAULT_COLOR));
        tagTitle.setTextColor(Color.parseColor(errorFields.contains("tags") ? ERROR_COLOR : DEFAULT_COLOR));

        // Runs last so visibility matches the open flags after all views are set.
        updateDetail(context, supernotifInterface);
    }

    private void updateDetail(Context context, SupernotifInterface supernotifInterface) {
        detail.setVisibility(supernotif.getOpen() ? View.VISIBLE : View.GONE);

        // The tags adapter is built lazily on first open and reused until the next bind; the arrow
        // turns 180° while the list is shown.
        if (supernotif.getOpenThemes()) {
            if (list.getAdapter() == null) {
                list.setAdapter(new TagsAdapter(context, supernotifInterface, supernotif));
            }
            list.setVisibility(View.VISIBLE);
            arrowDown.setRotation(180f);
        } else {
            list.setVisibility(View.GONE);
            arrowDown.setRotation(0f);
        }
    }

    private void updateDistance() {
        distance.setText(supernotif.getRadius() + " km");
    }

    /**
     * Finds the coordinates of the city typed by the user
     */
    private void locateCity(final Context context, final SupernotifInterface supernotifInterface, final Supernotif supernotif) {
        // Cleared before the checks so an empty or unlocatable city is not retried until the user
        // edits it again.
        cityChanged = false;
        final String query = supernotif.getCity();
        if (query.isEmpty() || !Geocoder.isPresent()) {
            return;
        }

        // getFromLocationName blocks, so it runs off the main thread; the UI thread does not wait
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                try {
                    // Only the best match is requested; any exception is logged and treated as no
                    // result.
                    addresses = new Geocoder(context, Localize.getInstance().getLocaleObject()).getFromLocationName(query, 1);
                } catch (Exception e) {
                    Log.e(TAG, "geocoder failed", e);
                }
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }

                final Address address = addresses.get(0);
                // Posted through itemView so the model is updated on the main thread.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the city changed while the lookup ran, the result belongs to an older
                        // query and is dropped.
                        if (!query.equals(supernotif.getCity())) {
                            return;
                        }
                        supernotif.setCountry(address.getCountryName());
                        // The first address line is used when the address has any lines; otherwise
                        // the typed query is stored.
                        supernotif.setAddressGoogle(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query);
                        // addressX receives the latitude and addressY the longitude.
                        supernotif.setAddressX(address.getLatitude());
                        supernotif.setAddressY(address.getLongitude());
                        if (supernotifInterface != null) {
                            supernotifInterface.didChange();
                        }
                    }
                });
            }
        }).start();
    }
}
