/*
 * A spinner adapter whose closed view comes from ArrayAdapter over the strings list, while each
 * dropdown row is built from the matching Tuple in mObjects. The two lists must match in order and
 * size, since one position indexes both. Dropdown rows use one of three layouts picked by the
 * tuple's type. The row whose position equals currentRowSelected is drawn in the dark primary
 * color and all others in black.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrino.selrino.R;
import com.selrino.selrino.enumerations.FilterType;
import com.selrino.selrino.enumerations.MapListType;
import com.selrino.selrino.enumerations.OrderByType;
import com.selrino.selrino.models.Tuple;

import java.util.ArrayList;

public class CustomSpinnerAdapter<T> extends ArrayAdapter<String>
{
  // Your sent context
  Context mContext;
  /**
   * -1 matches no position, so no row is highlighted until setCurrentRowSelected is called.
   */
  int currentRowSelected = -1;

  // Your custom values for the spinner
  ArrayList<Tuple<T>> mObjects;

  int mTextViewResourceId;

  public CustomSpinnerAdapter(Context context, int textViewResourceId, ArrayList<Tuple<T>> objects, ArrayList<String> strings) {
    // Layout for all rows in the dropdown
    super(context, textViewResourceId, R.id.text, strings);

    mContext = context;
    mTextViewResourceId = textViewResourceId;
    mObjects = objects;
  }

  // Inflate the layout matching the row's type.
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    Tuple<T> current = mObjects.get(position);

    // A fresh view is inflated for every dropdown row; convertView is not reused.
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Plain rows: the EVENTS and SPOTS list types, plus any FilterType or OrderByType value.
    if (current.getType() == MapListType.EVENTS || current.getType() == MapListType.SPOTS || current.getType() instanceof FilterType || current.getType() instanceof OrderByType) {
      TextView textView = (TextView) inflater.inflate(R.layout.spinner_item, parent, false);

      textView.setText(current.getString());

      if (currentRowSelected == position) {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
      } else {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryBlack));
      }

      return textView;

    } else if (current.getType() == MapListType.EVENTS_GROUP || current.getType() == MapListType.SPOTS_GROUP) {

      // The group layout wraps its text, so the TextView is looked up inside the inflated row
      // instead of being the root view.
      View row = inflater.inflate(R.layout.spinner_item_group, parent, false);
      TextView textView = row.findViewById(R.id.text);
      textView.setText(current.getString());

      if (currentRowSelected == position) {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
      } else {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryBlack));
      }

      return row;

    } else {

      // Any type not matched above falls through to spinner_item_all.
      TextView textView = (TextView) inflater.inflate(R.layout.spinner_item_all, parent, false);

      textView.setText(current.getString());

      if (currentRowSelected == position) {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
      } else {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryBlack));
      }

      return textView;
    }
  }

  public void setCurrentRowSelected(int currentRowSelected) {
    this.currentRowSelected = currentRowSelected;
  }
}
