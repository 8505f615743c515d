/*
 * Binds a list of notification types to rows that each have a name and a switch, and reports each
 * user toggle to an OnNotificationSwitchListener. Each report carries the group position fixed at
 * construction and the child position of the toggled row. onBindViewHolder removes the switch
 * listener around setChecked so that only user changes are reported. The notification list is held
 * by reference, so getItemCount and binding read whatever the caller's list currently holds.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Notification;

public class NotificationSettingAdapter extends RecyclerView.Adapter<NotificationSettingAdapter.NotificationSettingViewHolder> {
    static class NotificationSettingViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private SwitchCompat switchView;

        NotificationSettingViewHolder(View v) {
            super(v);
            switchView = v.findViewById(R.id.notificationSwitch);
            nameView = v.findViewById(R.id.notificationName);
        }
    }

    public interface OnNotificationSwitchListener {
        /**
         * groupPosition identifies the enclosing category row, childPosition the row within this
         * list, and isChecked the switch's new state.
         */
        void onSwitchChanged(final int groupPosition, final int childPosition, CompoundButton buttonView, boolean isChecked);
    }

    private List<Notification> notifications;
    private OnNotificationSwitchListener listener;
    private LayoutInflater inflater;
    /**
     * Set once per adapter; the outer category adapter creates one adapter per bound row and
     * passes that row's position here.
     */
    private final int groupPosition;

    public NotificationSettingAdapter(@NonNull Context context, @NonNull List<Notification> notifications, int groupPosition) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notifications = notifications;
        this.groupPosition = groupPosition;

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(NotificationSettingViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.nameView.setText(notification.getNotification_type_name());
        // Without this, setChecked on a recycled row would fire the previous listener and report a
        // change the user never made.
        holder.switchView.setOnCheckedChangeListener(null); // リスナーを解除
        holder.switchView.setChecked(notification.getNotification_select());
        holder.switchView.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (listener != null) {
                            // getAdapterPosition is read at click time rather than capturing
                            // position, so the reported index follows later moves of the row; it
                            // can be RecyclerView.NO_POSITION if the row is no longer bound.
                            listener.onSwitchChanged(groupPosition, holder.getAdapterPosition(), buttonView, isChecked);
                        }
                    }
                });
        // 編集できない項目は半透明で表示する
        boolean editSelect = notification.getEditable_select();
        holder.switchView.setAlpha(editSelect ? 1.0f : 0.5f);
    }

    @Override
    public NotificationSettingViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new NotificationSettingViewHolder(inflater.inflate(R.layout.notification_list_item, parent, false));
    }

    public void setListener(OnNotificationSwitchListener listener) {
        this.listener = listener;
    }
}
