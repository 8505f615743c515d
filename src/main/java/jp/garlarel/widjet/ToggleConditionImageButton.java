/*
 * A compound button showing an icon, a title and a description, all tinted with one of two colours
 * that reflect its toggled state. The constructor reads the icon and title from styled attributes
 * and passes them to init. init inflates the layout, fills the views and applies the untoggled
 * colours. setToggled recolours all three views whenever the state changes.
 */
package jp.garlarel.widjet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.resources.ResourceIds;

public class ToggleConditionImageButton extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;

    public ToggleConditionImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleConditionImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indexes 0 and 1 are read as the icon drawable and the title, so the order of
        // ResourceIds.toggleConditionImageButtonAttrs must keep them there. The TypedArray is
        // recycled before use of the values.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.toggleConditionImageButtonAttrs, defStyle, 0);
        Drawable drawable = ta.getDrawable(0);
        String title = ta.getString(1);
        ta.recycle();

        init(context, drawable, title);
    }

    private void init(Context context, Drawable drawable, String title){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view, so the views found below are its children.
        View inflateView = inflater.inflate(R.layout.togglable_condition_image_button, this);
        imageView = inflateView.findViewById(R.id.imageView);
        if(drawable != null) {
            // Buttons with the same icon share its state, so each tints its own copy.
            imageView.setImageDrawable(drawable.mutate());
        }
        titleView = inflateView.findViewById(R.id.titleView);
        // An empty title leaves the layout's own text in place.
        if(AppUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
        descriptionView = inflateView.findViewById(R.id.textView);
        // Every button starts untoggled, in gray.
        setToggled(false);

    }

    public void setToggled(boolean toggled){
        // Toggled uses the x_dark_blue colour resource; untoggled uses gray.
        int resourceId = toggled ? R.color.x_dark_blue : R.color.gray;
        int color = getContext().getResources().getColor(resourceId);

        Drawable drawable = imageView.getDrawable();
        // The old filter is cleared first, then SRC_IN paints the colour through the icon's own
        // alpha, so only its shape stays visible.
        if(imageView != null && drawable != null) {
            drawable.clearColorFilter();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            imageView.setImageDrawable(drawable);
        }
        if(titleView != null) {
            titleView.setTextColor(color);
        }
        if(descriptionView != null){
            descriptionView.setTextColor(color);
        }
    }
}
