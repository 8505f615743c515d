/*
 * A TextView that finds http, https, ftp and file URLs in any text it is given and makes each one
 * a clickable span. A click goes to the registered OnUrlClickListener. When none is set, it opens
 * the URL with an ACTION_VIEW intent.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebLinkTextView extends AppCompatTextView {

    private OnUrlClickListener urlClickListener;

    public WebLinkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // TextView's setText(CharSequence) also lands here. Null becomes empty text, and toString
        // drops any spans the text already carried.
        String str = text == null ? "" : text.toString();
        SpannableString spannable_string = new SpannableString(str);
        String regularUrl = "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern p = Pattern.compile(regularUrl);
        Matcher m = p.matcher(str);

        while (m.find()) {
            String url = m.group();
            int start = m.start();
            int end = m.end();

            // Each span keeps the listener that was current when the text was set.
            UrlSpan span = new UrlSpan(url, urlClickListener);
            spannable_string.setSpan(span, start, end, 0);
        }
        super.setText(spannable_string, type);
        // The movement method routes taps on the spans to their onClick.
        super.setMovementMethod(new LinkMovementMethod());
    }

    public void setUrlClickListener(OnUrlClickListener listener) {
        urlClickListener = listener;
        // Setting the text again rebuilds the spans so they carry the new listener.
        setText(getText());
    }

    public class UrlSpan extends ClickableSpan {

        @NonNull
        private final String url;
        private final OnUrlClickListener clickListener;

        public UrlSpan(@NonNull String url, final OnUrlClickListener listener) {
            this.url = url;
            this.clickListener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Respects the view's linksClickable setting.
            if (!getLinksClickable()) {
                return;
            }
            if (clickListener != null) {
                clickListener.onUrlClick(widget, url);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                widget.getContext().startActivity(intent);
            }
        }
    }

    public interface OnUrlClickListener {
        void onUrlClick(View view, String url);
    }
}
