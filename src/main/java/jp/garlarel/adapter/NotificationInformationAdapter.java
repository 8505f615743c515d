/*
 * Lists notification categories, each row showing the category name, an optional note and a nested
 * RecyclerView of per-type switches. On every bind, getView builds a new
 * NotificationSettingAdapter over that category's notifications. It passes the row position as the
 * group position along with the listener set through setListener, so switch changes reach one
 * listener as (group, child) pairs. setListener should be called before rows are bound, because
 * only child adapters created afterwards receive it.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.NotificationInformation;
import jp.garlarel.view.NonScrollLinearLayoutManager;
import jp.garlarel.widjet.ItemSpacingDecoration;

/**
 * お知らせの種類ごとの項目を表示するためのアダプタです。
 * 種類の名前、種類に対する説明文、お知らせの種類ごとの各種内訳のリストを表示します。
 */
public class NotificationInformationAdapter extends ArrayAdapter {
    private static class NotificationInformationViewHolder {
        private TextView nameView;
        private RecyclerView childList;
        private TextView noteView;

        /**
         * The decoration and layout manager are set once here, when the row is first inflated;
         * doing this in getView would stack another spacing decoration on each reuse.
         */
        NotificationInformationViewHolder(View v) {
            nameView = v.findViewById(R.id.notificationNameView);
            childList = v.findViewById(R.id.notificationListView);
            noteView = v.findViewById(R.id.notificationNoteView);
            Context context = v.getContext();
            childList.addItemDecoration(new ItemSpacingDecoration(context));
            childList.setLayoutManager(new NonScrollLinearLayoutManager(context));
        }
    }

    private LayoutInflater inflater;
    private NotificationSettingAdapter.OnNotificationSwitchListener listener;

    public NotificationInformationAdapter(Context context, List<NotificationInformation> notifications) {
        super(context, 0, notifications);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(NotificationSettingAdapter.OnNotificationSwitchListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Because the ArrayAdapter is used as a raw type, getItem returns Object, hence the cast
        // to NotificationInformation.
        NotificationInformation group = (NotificationInformation) getItem(position);

        Context context = parent.getContext();
        NotificationInformationViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_information_list_item, null);
            holder = new NotificationInformationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NotificationInformationViewHolder) convertView.getTag();
        }

        holder.nameView.setText(group.getNotification_name());
        String note = group.getNotification_note();
        // An empty or null note hides the view entirely so the row keeps no blank line; a recycled
        // row whose previous note was hidden is made visible again.
        if (TextUtils.isEmpty(note)) {
            holder.noteView.setVisibility(View.GONE);
        } else {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(note);
        }
        // A fresh child adapter on every bind means a recycled row shows this category's switches
        // and reports this row's position, not the previous category's.
        NotificationSettingAdapter adapter =
                new NotificationSettingAdapter(context, group.getNotifications(), position);
        adapter.setListener(listener);
        holder.childList.setAdapter(adapter);

        return convertView;
    }
}
