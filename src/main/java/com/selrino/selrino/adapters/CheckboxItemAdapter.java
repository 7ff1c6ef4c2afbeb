/*
 * Backs a ListView of CheckboxItem rows in one of three styles chosen at construction: a switch
 * row, a toggle-button checkbox, or a like/dislike radio pair. Every style edits the passed-in
 * items in place, so getElements returns the same list holding the user's choices. In each style
 * the old listener is detached before the widget state is set, because a recycled row would
 * otherwise report the new binding as a user change. Only switch changes set hasChanged.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import com.selrino.selrino.R;
import com.selrino.selrino.models.CheckboxItem;
import com.selrino.selrino.utils.Localize;
import com.selrino.selrino.utils.Utils;

import java.util.ArrayList;

public class CheckboxItemAdapter extends BaseAdapter {

  public enum Type {
    SWITCH, CHECKBOX, PROFILING
  }

  /**
   * Public flag that callers read to learn whether any switch was toggled since construction; the
   * checkbox and profiling styles never set it.
   */
  public boolean hasChanged = false;

  private Context context;
  private ArrayList<CheckboxItem> elements;
  private Type type;
  /**
   * Drawable resource shown on the first row only; the type constructor sets it to 0 and only the
   * switch style reads it.
   */
  private int firstDrawable;

  public CheckboxItemAdapter(Context context, ArrayList<CheckboxItem> elements, int firstDrawable) {
    super();
    this.context = context;
    this.elements = elements;
    this.firstDrawable = firstDrawable;
    hasChanged = false;
    // The drawable constructor always yields the switch style.
    type = Type.SWITCH;
  }

  public CheckboxItemAdapter(Context context, ArrayList<CheckboxItem> elements, Type type) {
    super();
    this.context = context;
    this.elements = elements;
    this.firstDrawable = 0;
    hasChanged = false;
    this.type = type;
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

    if (type == Type.SWITCH) {

      if (convertView == null) convertView = inflater.inflate(R.layout.image_title_switch_item, parent, false);
      final CheckboxItem item = elements.get(position);

      ImageView image = convertView.findViewById(R.id.image);
      // Other rows keep their image invisible rather than gone, so its space stays and their text
      // lines up with the first row.
      if (position == 0) {
        image.setImageResource(firstDrawable);
        image.setVisibility(View.VISIBLE);
      } else {
        image.setVisibility(View.INVISIBLE);
      }

      TextView tv = convertView.findViewById(R.id.text);

      // The name is translated with Localize, converted by Utils.convertMDtoHTMLGrayItalic and
      // rendered as HTML.
      tv.setText(Html.fromHtml(Utils.convertMDtoHTMLGrayItalic(Localize.translate(item.getName()))));

      SwitchCompat sw = convertView.findViewById(R.id.swit);
      sw.setOnCheckedChangeListener(null);
      sw.setChecked(item.isEnabled());
      sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          elements.get(position).setEnabled(b);
          hasChanged = true;
        }
      });

    } else if (type == Type.CHECKBOX) {
      if (convertView == null) convertView = inflater.inflate(R.layout.checkbox_item, parent, false);
      final CheckboxItem item = elements.get(position);

      ToggleButton tb = convertView.findViewById(R.id.tb);
      tb.setOnCheckedChangeListener(null);
      // Giving both states the same text keeps the label unchanged when the button is toggled.
      tb.setTextOn(item.getName());
      tb.setTextOff(item.getName());
      tb.setText(item.getName());
      tb.setChecked(item.isEnabled());

      ImageView iv = convertView.findViewById(R.id.tb_cb);
      // checkbox_a marks an enabled item and checkbox_b a disabled one; the listener below repeats
      // this choice after each toggle.
      iv.setImageResource(item.isEnabled() ? R.drawable.checkbox_a: R.drawable.checkbox_b);

      tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          item.setEnabled(b);
          if (iv != null)
            iv.setImageResource(item.isEnabled() ? R.drawable.checkbox_a: R.drawable.checkbox_b);
        }
      });

    } else {
      if (convertView == null) convertView = inflater.inflate(R.layout.profiling_item, parent, false);
      final CheckboxItem item = elements.get(position);

      TextView title = convertView.findViewById(R.id.title);
      title.setText(item.getName().toUpperCase());

      RadioGroup rg = convertView.findViewById(R.id.radioButtonGroup);
      rg.setOnCheckedChangeListener(null);
      RadioButton rb1 = rg.findViewById(R.id.rb1);
      rb1.setText(Localize.translate("app_profiling_like"));

      RadioButton rb2 = rg.findViewById(R.id.rb2);
      rb2.setText(Localize.translate("app_profiling_dislike"));

      // getLike has three states: null means no answer was chosen and clears the group, false
      // checks dislike, and true checks like.
      if (item.getLike() == null) {
        rg.clearCheck();
      } else {
        rg.check(!item.getLike() ? R.id.rb2: R.id.rb1);
      }

      // Writes only when the choice differs from the stored value; for example, with like stored
      // as true, checking rb1 leaves the item untouched.
      rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
          if (i == R.id.rb1) {
            if (item.getLike() == null || !item.getLike()) {
              item.setLike(true);
            }
          } else if (i == R.id.rb2) {
            if (item.getLike() == null || item.getLike()) {
              item.setLike(false);
            }
          }

        }
      });
    }
    return convertView;
  }

  public ArrayList<CheckboxItem> getElements() {
    return elements;
  }

}
