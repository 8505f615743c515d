/*
 * Connects four contact buttons in a rent detail layout to a DetailListener and shows or hides
 * them for each rent. The constructor looks up the views from the root once, and bind must follow
 * with a rent. bind applies three visibility rules: the whole area, the visit button and the cost
 * button. It then attaches click handlers that each pass a fixed code string to the listener.
 * selectedCode is state shared by all four handlers and is overwritten on every click.
 */
package jp.garlarel.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

public class ContactButtons {

    private Button emptyInfoButton;
    private Button visitInfoButton;
    private Button detailInfoButton;
    private Button costInfoButton;
    private View contactLayout;
    /**
     * Holds the code of the latest click; it is written only inside the click handlers and passed
     * straight on to the listener.
     */
    private String selectedCode;

    private DetailListener listener;

    public ContactButtons(DetailListener listener, View root) {
        this.listener = listener;

        contactLayout = root.findViewById(R.id.detail_contact);
        emptyInfoButton = root.findViewById(R.id.contact_empty_info);
        visitInfoButton = root.findViewById(R.id.contact_visit_info);
        detailInfoButton = root.findViewById(R.id.contact_detail_info);
        costInfoButton = root.findViewById(R.id.contact_cost_info);
    }

    /**
     * Plan types 1 and 2 and hotel-monthly listings lose the cost button; any other rent shows it.
     */
    private void hideCostInfoForAgency(Rent rent) {
        if (rent.getAgency_rep_plan_type() == 1 || rent.getAgency_rep_plan_type() == 2 || rent.isHotelMonthlySelect()) {
            costInfoButton.setVisibility(View.GONE);
        } else {
            costInfoButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateContactVisibility(Rent rent) {
        // A full rent hides the whole contact area, so none of the four buttons show, whatever the
        // visit and cost rules decide for the buttons inside it.
        if (rent.getIs_full()) {
            contactLayout.setVisibility(View.GONE);
        } else {
            contactLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideVisitInfo(Rent rent) {
        // The visit button follows the rent's preview flag alone; the contact area can still hide
        // it as a whole.
        if (!rent.isPreviewEnable()) visitInfoButton.setVisibility(View.GONE);
        else visitInfoButton.setVisibility(View.VISIBLE);
    }

    public void bind(Context context, Rent rent) {

        // A null rent leaves the visibility and click handlers from any earlier bind unchanged.
        if (rent == null) {
            return;
        }

        updateContactVisibility(rent);
        hideVisitInfo(rent);
        hideCostInfoForAgency(rent);

        // Handlers are replaced on every bind; the codes "1" to "4" follow the meanings listed on
        // DetailListener.onContactClicked.
        emptyInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCode = "1";
                listener.onContactClicked(selectedCode);

            }
        });

        visitInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCode = "2";
                listener.onContactClicked(selectedCode);
            }
        });
        detailInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCode = "3";
                listener.onContactClicked(selectedCode);

            }
        });
        costInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCode = "4";
                listener.onContactClicked(selectedCode);

            }
        });

    }
}
