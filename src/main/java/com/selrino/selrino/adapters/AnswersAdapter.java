/*
 * Shows a wizard step's answers in a RecyclerView, either as text rows or as image rows, depending
 * on the flag passed with the data. Each bound view holder gets this adapter as its
 * AnswerCheckListener. A check in any row therefore calls onCheck, which in single-selection mode
 * clears every answer's checked flag and redraws the whole list.
 */
package com.selrino.selrino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.selrino.R;
import com.selrino.selrino.basic.wizard.Answer;
import com.selrino.selrino.enumerations.AnswerCheckListener;
import com.selrino.selrino.viewholders.WizardImageViewHolder;
import com.selrino.selrino.viewholders.WizardTextViewHolder;

import java.util.ArrayList;

public class AnswersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AnswerCheckListener {

  /**
   * Defaults to true, but the only constructor always overwrites it.
   */
  private boolean allowsMultipleSelection = true;

  private ArrayList<Answer> data;
  private Context context;
  private boolean isPhoto;

  public AnswersAdapter(Context context, boolean allowsMultipleSelection) {
    this.context = context;
    this.allowsMultipleSelection = allowsMultipleSelection;
  }

  public void setData(ArrayList<Answer> data, boolean isPhoto) {
    // Nothing happens when the same list instance is passed again, so isPhoto changes only
    // together with a new list reference.
    if (this.data != data) {
      this.data = data;
      this.isPhoto = isPhoto;
      notifyDataSetChanged();
    }
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // All rows share one layout chosen by isPhoto, and viewType is ignored.
    if (!isPhoto) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wizard_text_answer, parent, false);
      return new WizardTextViewHolder(context, itemView);
    } else {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wizard_image_answer, parent, false);
      return new WizardImageViewHolder(context, itemView);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Answer item = data.get(position);
    if (holder instanceof WizardTextViewHolder) {
      ((WizardTextViewHolder)holder).bind(item, this);
    } else if (holder instanceof WizardImageViewHolder) {
      ((WizardImageViewHolder)holder).bind(item, this);
    }
  }

  @Override
  public int getItemCount() {
    return data.size();
  }


  @Override
  public void onCheck() {
    // In multi-select mode nothing is reset here and no redraw is requested.
    if (!allowsMultipleSelection) {
      for (Answer answer: data) {
        answer.setChecked(false);
      }
      notifyDataSetChanged();
    }
  }
}
