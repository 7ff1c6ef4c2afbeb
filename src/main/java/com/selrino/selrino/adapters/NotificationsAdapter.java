/*
 * Renders the notifications held by the NotificationManager singleton as two kinds of ListView
 * rows: parent notifications, and child notifications shown beneath them. The adapter keeps no
 * copy of the data; getCount, getItem, getItemViewType and isEnabled all index straight into
 * NotificationManager.getInstance().getAll(), so that list must not change without the ListView
 * being told before it redraws. getView picks a layout by view type and caches its views in a
 * ViewHolder tag. It then builds an HTML string for the text and sets every separator, image,
 * badge and background state on each call, so recycled rows carry nothing over.
 */
package com.selrino.selrino.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrino.selrino.R;
import com.selrino.selrino.notifications.ChildPushNotification;
import com.selrino.selrino.notifications.NotificationManager;
import com.selrino.selrino.notifications.ParentPushNotification;
import com.selrino.selrino.notifications.PushNotification;
import com.selrino.selrino.utils.Utils;

public class NotificationsAdapter extends BaseAdapter {

    /**
     * Used to get the layout inflater and to load the read-state background drawable.
     */
    private final Activity context;

    public NotificationsAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Type 0 is a parent notification and type 1 is anything else, which getView then casts to
     * ChildPushNotification; both values must stay below getViewTypeCount().
     */
    public int getItemViewType(int position) {
        PushNotification item = NotificationManager.getInstance().getAll().get(position);
        if (item instanceof ParentPushNotification) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Two layouts means the ListView keeps separate recycling pools, so a convertView handed to
     * getView always comes from a row of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return NotificationManager.getInstance().getAll().size();
    }

    @Override
    public PushNotification getItem(int position) {
        return NotificationManager.getInstance().getAll().get(position);
    }

    /**
     * The id is simply the row index, so it moves with the row when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A parent that has children acts as a group header and cannot be clicked; a childless parent
     * and every child row can.
     */
    public boolean isEnabled(int position) {
        PushNotification item = NotificationManager.getInstance().getAll().get(position);
        if (item instanceof ParentPushNotification) {
            ParentPushNotification parentItem = (ParentPushNotification)item;
            return !parentItem.hasChild();
        } else {
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Inflate only when there is nothing to recycle, and store the holder as the tag so later
        // passes skip findViewById. date exists only in the parent layout and badge only in the
        // child layout, so each stays null in the other kind of holder and is touched only in its
        // matching branch below.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 0) {
                convertView = inflater.inflate(R.layout.cell_notification_parent, null);
                holder.date = convertView.findViewById(R.id.date);
            } else if(type == 1) {
                convertView = inflater.inflate(R.layout.cell_notification_child, null);
                holder.badge = convertView.findViewById(R.id.badge);
            }
            holder.title = convertView.findViewById(R.id.title);
            holder.image = convertView.findViewById(R.id.image);
            holder.separatorMiddle = convertView.findViewById(R.id.separatorMiddle);
            holder.separatorEnd = convertView.findViewById(R.id.separatorEnd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (type == 0) {
            // Each part is added only when it is not null, not empty and not the literal text
            // "null". A parent reads as a bold title followed by subtitle and content on the same
            // line, all black; for title "Sale", no subtitle and content "Today only" the markup
            // is the bold Sale followed by " Today only".
            String text = "";

            ParentPushNotification item = (ParentPushNotification)this.getItem(position);

            if (item.getTitle() != null && !item.getTitle().isEmpty() && !item.getTitle().equals("null")) {
                text = "<font color=#000000><b>"+item.getTitle()+"</b></font>";
            }

            if (item.getSubtitle() != null && !item.getSubtitle().isEmpty() && !item.getSubtitle().equals("null")) {
                text += " <font color=#000000>"+item.getSubtitle()+"</font>";
            }

            if (item.getContent() != null && !item.getContent().isEmpty() && !item.getContent().equals("null")) {
                text += " <font color=#000000>"+item.getContent()+"</font>";
            }

            holder.title.setText(Html.fromHtml(text));
            holder.date.setText(Utils.getDateAgo(item.getDate()));

            // A parent with children shows the middle separator so it joins the child rows below
            // it, while a childless parent closes its group with the end separator. Both
            // visibilities are set every time because the row may be recycled.
            if (item.hasChild()) {
                holder.separatorMiddle.setVisibility(View.VISIBLE);
                holder.separatorEnd.setVisibility(View.GONE);
            } else {
                holder.separatorMiddle.setVisibility(View.GONE);
                holder.separatorEnd.setVisibility(View.VISIBLE);
            }

            // The image loads through a Fresco controller that autoplays animated images and fits
            // them inside the view; with no usable URL the image view is hidden instead.
            if (item.getPictureUrl() != null && !item.getPictureUrl().equals("") && !item.getPictureUrl().equals("null")) {
                Uri imageUri = Uri.parse(item.getPictureUrl());
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(imageUri)
                        .setAutoPlayAnimations(true)
                        .build();
                holder.image.setController(controller);
                holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                Log.i("[notification]","not ok");
                holder.image.setVisibility(View.GONE);
            }

            // Read rows get the selector drawable; unread rows get a flat #AARRGGBB colour whose
            // alpha of 0x14 makes it a faint grey tint.
            if (item.isRead()) {
                convertView.setBackground(context.getResources().getDrawable(R.drawable.calendar_bg_selector));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#14808080"));
            }

        } else {
            // Child text is grey, each present part on its own line through <br/>, with the event
            // date in italics; the same null, empty and "null" checks apply.
            String text = "";

            ChildPushNotification item = (ChildPushNotification)this.getItem(position);

            if (item.getTitle() != null && !item.getTitle().isEmpty() && !item.getTitle().equals("null")) {
                text = "<font color=#5B5B5B><b>"+item.getTitle()+"</b></font>";
            }

            if (item.getSubtitle() != null && !item.getSubtitle().isEmpty() && !item.getSubtitle().equals("null")) {
                text += "<br/><font color=#5B5B5B>"+item.getSubtitle()+"</font>";
            }

            if (item.getContent() != null && !item.getContent().isEmpty() && !item.getContent().equals("null")) {
                text += "<br/><font color=#5B5B5B>"+item.getContent()+"</font>";
            }

            if (item.getPlaceName() != null && !item.getPlaceName().isEmpty() && !item.getPlaceName().equals("null")) {
                text += "<br/><font color=#5B5B5B>"+item.getPlaceName()+"</font>";
            }

            if (item.getEventDate() != null && !item.getEventDate().isEmpty() && !item.getEventDate().equals("null")) {
                text += "<br/><font color=#5B5B5B><i>"+item.getEventDate()+"</i></font>";
            }

            holder.title.setText(Html.fromHtml(text));

            // The badge follows the child's own read flag, while the background below follows its
            // parent's, so an unread child of a read parent shows a badge on a plain background.
            if (item.isRead()) {
                holder.badge.setVisibility(View.GONE);
            } else {
                holder.badge.setVisibility(View.VISIBLE);
            }

            // The last child closes the group with the end separator; every earlier child uses the
            // middle one.
            if (item.isLastChild()) {
                holder.separatorMiddle.setVisibility(View.GONE);
                holder.separatorEnd.setVisibility(View.VISIBLE);
            } else {
                holder.separatorMiddle.setVisibility(View.VISIBLE);
                holder.separatorEnd.setVisibility(View.GONE);
            }

            if (item.getPictureUrl() != null && !item.getPictureUrl().equals("") && !item.getPictureUrl().equals("null")) {
                Uri imageUri = Uri.parse(item.getPictureUrl());
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(imageUri)
                        .setAutoPlayAnimations(true)
                        .build();
                holder.image.setController(controller);
                holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            if (item.isParentRead()) {
                convertView.setBackground(context.getResources().getDrawable(R.drawable.calendar_bg_selector));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#14808080"));
            }

        }

        return convertView;
    }

    /**
     * Views looked up once per inflated row; fields absent from a row's layout remain null.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView date;
        public View badge;
        public SimpleDraweeView image;
        public View separatorMiddle;
        public View separatorEnd;
    }

}
