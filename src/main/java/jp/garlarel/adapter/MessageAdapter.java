/*
 * Feeds a chat ListView from a mixed list where String items become date label rows and Message
 * items become chat bubbles. getView picks a layout by item type, caches the child views in a
 * holder stored as the view's tag, and fills it from the item. Messages from the user use the
 * right-hand layout. All others use the left-hand one and also show the agency rep's avatar, the
 * rep's name and any attached file as an underlined link, which opens the file URL through
 * Navigator using the activity held by weak reference.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Message;
import jp.garlarel.model.MessageFile;

public class MessageAdapter extends ArrayAdapter {

  private LayoutInflater inflater;
  private ArrayList<Class> viewTypes = new ArrayList<>();
  /**
   * Held weakly so the adapter does not keep the activity reachable; the file link looks the
   * activity up only when tapped.
   */
  private WeakReference<GoodroomActivity> activityRef;

  public MessageAdapter(@NonNull GoodroomActivity context, @NonNull List<Object> objects) {
    super(context, 0, objects);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    activityRef = new WeakReference<>(context);

    // Lists the two item classes the adapter renders: date label strings first, messages second.
    viewTypes.add(String.class);
    viewTypes.add(Message.class);
  }

  @Override
  public int getItemViewType(int position) {
    return viewTypes.indexOf(getItem(position));
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    Object object = getItem(position);
    View view;

    // Any item that is not a String is cast to Message below.
    if (object instanceof String) {
      // 日付ラベル
      if (convertView == null) {
        view = inflater.inflate(R.layout.chat_date_label, parent, false);
        DateLabelHolder holder = new DateLabelHolder(view);
        view.setTag(holder);
      } else {
        view = convertView;
      }

      // Read back from the tag for both fresh and recycled views, so the holder set at inflation
      // is the only way to the child views.
      DateLabelHolder holder = (DateLabelHolder)view.getTag();
      holder.dateLabel.setText((String)object);

    } else {
      // 通常のメッセージ
      Message message = (Message)object;
      // A null message gets a freshly inflated placeholder layout with no holder and no content.
      if (message == null) return inflater.inflate(R.layout.dammy, parent, false);

      if (convertView == null) {
        if (message.isFromUser()) {
          view = inflater.inflate(R.layout.chat_text_right, parent, false);
        } else {
          view = inflater.inflate(R.layout.chat_text_left, parent, false);
        }

        MessageHolder holder = new MessageHolder(view);
        view.setTag(holder);

      } else {
        view = convertView;
      }

      MessageHolder holder = (MessageHolder)view.getTag();
      if (message.getMessage_body() != null) {
        holder.messageText.setText(message.getMessage_body());
      }
      holder.timeStamp.setText(message.getTimeStampText());

      // Rep avatar, rep name and file link are set only for messages not from the user; user
      // messages leave those holder fields untouched.
      if (!message.isFromUser()) {
        if (!AppUtils.isEmpty(message.getAgencyRepImagePath())) {
          // An empty path skips loading. Otherwise noavatar shows both while loading and on
          // failure, and the image is fitted and center-cropped to the icon view.
          Picasso.get().load(message.getAgencyRepImagePath()).placeholder(R.drawable.noavatar).error(R.drawable.noavatar).fit().centerCrop().into(holder.icon);
        }

        if (!AppUtils.isEmpty(message.getAgencyRepName())) {
          holder.repName.setVisibility(View.VISIBLE);
          holder.repName.setText(message.getAgencyRepName());
        } else {
          holder.repName.setVisibility(View.GONE);
        }

        if (message.getMessage_file() != null) {

          holder.linkText.setVisibility(View.VISIBLE);
          final MessageFile file = message.getMessage_file();
          // The file name is formatted into the under_line string resource and parsed as HTML, so
          // the resource's markup becomes spans on the link text.
          String clickable = getContext().getString(R.string.under_line, file.getName());
          Spanned html = Html.fromHtml(clickable);

          holder.linkText.setText(html);
          holder.linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Navigator.openUrl(activityRef.get(), file.getUrl());
            }
          });

          // A message that carries only a file hides the body text, so only the link shows.
          if (AppUtils.isEmpty(message.getMessage_body())) {
            holder.messageText.setVisibility(View.GONE);
          }

        } else {
          holder.linkText.setVisibility(View.GONE);
        }
      }
    }

    return view;
  }

  private static class MessageHolder {
    private ImageView icon;
    private TextView repName;
    private TextView timeStamp;
    private TextView messageText;
    private TextView linkText;

    MessageHolder(View view) {
      icon = view.findViewById(R.id.agencyRepIcon);
      repName = view.findViewById(R.id.agencyRepName);
      messageText = view.findViewById(R.id.messageText);
      linkText = view.findViewById(R.id.messageLink);
      timeStamp = view.findViewById(R.id.timeStamp);
    }
  }

  private static class DateLabelHolder {
    private TextView dateLabel;

    DateLabelHolder(View view) {
      dateLabel = view.findViewById(R.id.dateLabelText);
    }
  }
}
