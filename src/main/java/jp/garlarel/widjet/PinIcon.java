package jp.garlarel.widjet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import jp.garlarel.goodroom_android.R;

/**
 * 地図のピン。家賃を吹き出しに表示し、選択中は色を反転、お気に入りは ♥ を付ける。
 * RentImageRenderer が Bitmap に描いてマーカーのアイコンにする。
 */
public class PinIcon extends AppCompatTextView {
    private String rentFee = "";
    private boolean favChecked;

    public PinIcon(Context context, boolean selected) {
        super(context);
        // Drawn without a parent: TextView re-measures a laid-out text against its layout params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(6 * density);
        setPadding(padding * 2, padding, padding * 2, padding);
        setGravity(Gravity.CENTER);
        setTextSize(13);
        int main = ContextCompat.getColor(context, selected ? R.color.dark_pink : R.color.white);
        int sub = ContextCompat.getColor(context, selected ? R.color.white : R.color.dark_pink);
        GradientDrawable background = new GradientDrawable();
        background.setColor(main);
        background.setStroke(Math.round(2 * density), sub);
        background.setCornerRadius(12 * density);
        setBackground(background);
        setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.black));
        // Drawn again for each pin: a TextView laid out once needs layout params to take new text.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setRentFee(String rentFee) {
        this.rentFee = rentFee;
        updateText();
    }

    public void setFavChecked(boolean favChecked) {
        this.favChecked = favChecked;
        updateText();
    }

    private void updateText() {
        setText(favChecked ? "♥ " + rentFee : rentFee);
    }
}
