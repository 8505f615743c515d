/*
 * Lists message threads with the agency image, titles, latest message text, a relative date label
 * and an unread badge. dateLabelFor picks one of four formats by comparing the last message's time
 * with now, and getView formats the date with that pattern in the Japanese locale. Threads with
 * unread messages get a tinted background, a count badge and bold text. Tapping a row opens the
 * thread's detail fragment through the activity held by weak reference.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.fragment.MessageDetailFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.MessageThread;

public class ThreadListAdapter extends ArrayAdapter<MessageThread> {

  private LayoutInflater inflater;
  private WeakReference<GoodroomActivity> activityRef;

  public ThreadListAdapter(Fragment fragment, int resource, ArrayList<MessageThread> threads) {
    super(fragment.getContext(), resource, threads);
    inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    activityRef = new WeakReference<>((GoodroomActivity)fragment.getActivity());
  }

  private enum DateFormatType {
    /**
     * YESTERDAY's pattern contains no ASCII letters, so SimpleDateFormat prints it as literal text
     * instead of date fields.
     */
    TODAY("H:mm"), YESTERDAY("昨日"), CURRENT_YEAR("M/d"), MORE("yy/M/d");

    private final String pattern;

    DateFormatType(String pattern) {
      this.pattern = pattern;
    }
  }

  private DateFormatType dateLabelFor(Date date) {
    Calendar now = Calendar.getInstance();
    Calendar past = Calendar.getInstance();

    now.setTime(new Date(System.currentTimeMillis()));
    past.setTime(date);

    // The year is checked first because isSameDay compares only month and day; a message from a
    // previous year gets the full yy/M/d form even if it was sent yesterday.
    if (now.get(Calendar.YEAR) != past.get(Calendar.YEAR)) {
      return DateFormatType.MORE;
    }

    if (isSameDay(now, past)) {
      return DateFormatType.TODAY;
    }

    // Shifting the past date forward one day and matching it against today detects yesterday.
    // Calendar.add rolls over month ends, so the last day of a month matches the first day of the
    // next.
    past.add(Calendar.DATE, 1); // yesterday
    if (isSameDay(now, past)) {
      return DateFormatType.YESTERDAY;
    }

    // Any other day earlier in the current year falls through to the month and day form.
    return DateFormatType.CURRENT_YEAR;
  }

  /**
   * Only meaningful after the caller has confirmed both calendars share a year.
   */
  private static boolean isSameDay(Calendar one, Calendar another) {
    return one.get(Calendar.MONTH) == another.get(Calendar.MONTH) &&
      one.get(Calendar.DAY_OF_MONTH) == another.get(Calendar.DAY_OF_MONTH);
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {

    final MessageThread thread = getItem(position);
    ThreadHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.message_thread_item, parent, false);
      holder = new ThreadHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ThreadHolder) convertView.getTag();
    }

    // With no image path, any pending load on the recycled icon is cancelled before the default
    // image is set, so a late load cannot replace it.
    if (!AppUtils.isEmpty(thread.getAgencyBranchImage())) {
      Picasso.get().load(thread.getAgencyBranchImage()).placeholder(R.drawable.message_threads_default).error(R.drawable.message_threads_default).fit().centerCrop().into(holder.icon);
    } else {
      Picasso.get().cancelRequest(holder.icon);
      holder.icon.setImageResource(R.drawable.message_threads_default);
    }

    holder.title.setText(thread.getThreadTitle());
    holder.subtitle.setText(thread.getThreadSubTitle());
    holder.latestMessage.setText(thread.getLatest_message_text());

    // The checked ParseException can only come from getLastMessageCreatedDate, so an unparsable
    // timestamp shows a blank date.
    try {
      Date lastDate = thread.getLastMessageCreatedDate();
      DateFormatType dateFormatType = dateLabelFor(lastDate);
      SimpleDateFormat format = new SimpleDateFormat(dateFormatType.pattern, Locale.JAPAN);

      holder.dateText.setText(format.format(lastDate));
    } catch (ParseException e) {
      holder.dateText.setText("");
    }

    int unreadCount = thread.getUnread_message_count();
    // Both branches set the background, badge and typefaces, so a recycled row never keeps the
    // unread styling of an earlier thread.
    if (unreadCount > 0) {
      holder.root.setBackgroundColor(getContext().getResources().getColor(R.color.x_dark_blue_alpha));
      holder.unreadBadge.setText(String.valueOf(unreadCount));
      holder.unreadBadge.setVisibility(View.VISIBLE);

      holder.title.setTypeface(null, Typeface.BOLD);
      holder.subtitle.setTypeface(null, Typeface.BOLD);
      holder.latestMessage.setTypeface(null, Typeface.BOLD);
    } else {
      holder.root.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
      holder.unreadBadge.setVisibility(View.GONE);

      holder.title.setTypeface(null, Typeface.NORMAL);
      holder.subtitle.setTypeface(null, Typeface.NORMAL);
      holder.latestMessage.setTypeface(null, Typeface.NORMAL);
    }

    // The listener is replaced on each bind, so a recycled row opens its current thread.
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          Navigator.showFragment(activityRef.get().getSupportFragmentManager(), MessageDetailFragment.newInstance(thread));
      }
    });

    return convertView;
  }

  private static class ThreadHolder {
    private RelativeLayout root;
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView latestMessage;
    private TextView unreadBadge;
    private TextView dateText;

    ThreadHolder(View view) {
      root = view.findViewById(R.id.itemRoot);
      icon = view.findViewById(R.id.image);
      title = view.findViewById(R.id.agencyName);
      subtitle = view.findViewById(R.id.rentName);
      latestMessage = view.findViewById(R.id.messageText);
      unreadBadge = view.findViewById(R.id.unreadCount);
      dateText = view.findViewById(R.id.date);
    }
  }
}
