/*
 * Inflates the no_item layout into this LinearLayout and fills its image, top text, sub text and
 * button from XML attributes read once in the constructor. The image and the button are removed
 * from layout when their attribute is missing or empty, so one layout serves screens with and
 * without them. Both constructors take an AttributeSet, so the view is built from layout XML, and
 * setOnButtonClickListener acts on the inner button found during construction.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.resources.ResourceIds;

public class NoItemView extends LinearLayout {

    private ImageView imageView;
    private TextView topTextView;
    private TextView subTextView;
    private Button button;

    public NoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read by index into ResourceIds.noItemViewAttrs, so these indexes must match
        // that array's order.
        TypedArray attri = context.obtainStyledAttributes(attrs, ResourceIds.noItemViewAttrs, defStyleAttr, 0);

        String topText = attri.getString(3);
        String subText = attri.getString(2);
        String buttonText = attri.getString(0);
        Drawable drawable = attri.getDrawable(1);

        // All four values are copied out before recycle, because the TypedArray must not be read
        // once it has been returned.
        setupViews(context, drawable, topText, subText, buttonText);

        attri.recycle();
    }

    private void setupViews(Context context, Drawable drawable, String topText, String subText, String buttonText) {

        // Passing this as the root attaches the inflated children here and returns this view, so
        // the lookups below search this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.no_item, this);

        imageView = view.findViewById(R.id.imageView);
        if (drawable == null) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(drawable);
        }

        topTextView = view.findViewById(R.id.topTextView);
        topTextView.setText(topText);

        subTextView = view.findViewById(R.id.subTextView);
        subTextView.setText(subText);

        button = view.findViewById(R.id.button);
        // A missing or empty button text removes the button from layout, so a listener set later
        // never receives clicks.
        if (AppUtils.isEmpty(buttonText)) {
            button.setVisibility(GONE);
        } else {
            button.setVisibility(VISIBLE);
            button.setText(buttonText);
        }
    }

    public void setOnButtonClickListener(OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }
}
