/*
 * Lists categories, each with a switch that shows and changes whether the account follows it,
 * either as a business or as an InspiTheme depending on isBusiness. The switch state is read from
 * the Application's account. User toggles are forwarded to the add or remove methods of the
 * hosting SettingsPreferencesActivity, so the context must be that activity.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.SettingsPreferencesActivity;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.utils.Utils;

import java.util.ArrayList;

public class FollowAdapter extends BaseAdapter {

  private Context context;
  private ArrayList<Category> elements;
  private boolean isBusiness;

  public FollowAdapter(Context context, ArrayList<Category> elements, boolean isBusiness) {
    super();
    this.context = context;
    this.elements = elements;
    this.isBusiness = isBusiness;
  }

  @Override
  public int getCount() {
    return elements.size();
  }

  @Override
  public Object getItem(int i) {
    return elements.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (convertView == null) convertView = inflater.inflate(R.layout.follow_item, parent, false);

    TextView tv = convertView.findViewById(R.id.text);

    tv.setText(elements.get(position).getName());

    SwitchCompat sw = convertView.findViewById(R.id.swit);
    // Detached first so that setting the state on a recycled row does not call add or remove with
    // the old listener.
    sw.setOnCheckedChangeListener(null);
    // The id is converted with Utils.getInteger for the account lookup, while add and remove below
    // receive the value returned by getId.
    Integer id = Utils.getInteger(elements.get(position).getId());
    sw.setChecked(isBusiness ? Application.getInstance().getAccount().isFollowingBusiness(id) : Application.getInstance().getAccount().isFollowingInspiTheme(id));

    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked means follow and unchecked means unfollow; isBusiness picks which pair of
        // activity methods is called.
        if (isBusiness) {
          if (b) {
            ((SettingsPreferencesActivity)context).addBusiness(elements.get(position).getId());
          } else {
            ((SettingsPreferencesActivity)context).removeBusiness(elements.get(position).getId());
          }
        } else {
          if (b) {
            ((SettingsPreferencesActivity)context).addInspiTheme(elements.get(position).getId());
          } else {
            ((SettingsPreferencesActivity)context).removeInspiTheme(elements.get(position).getId());
          }
        }
      }
    });

    return convertView;
  }
}
