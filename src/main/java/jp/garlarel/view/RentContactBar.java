/*
 * Runs the bottom contact bar on a rent detail screen: the phone, visit/preview and inquiry
 * buttons. bind stores the rent and decides visibility and labels. This object is the click
 * listener for all three buttons. The phone button opens a TellDialog. The other two build a login
 * URL from the rent's large area and plan type and open it in a web activity. onClick and callTel
 * read the stored rent, so bind must come first.
 */
package jp.garlarel.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.AppUtils;
import jp.garlarel.api.Navigator;
import jp.garlarel.api.PageType;
import jp.garlarel.dialog.TellDialog;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

/**
 * 物件詳細のコンタクトエリアを担当。<br/>
 *     問い合わせ、来店・内覧、TELボタンを制御する
 */
public class RentContactBar implements View.OnClickListener {

    /**
     * The activity is held weakly, so the bar does not keep it alive; each use goes through get().
     */
    private WeakReference<AppCompatActivity> activityRef;
    private PageType tracker;
    private View rootView;

    private View telButton;
    private Button reservationButton;
    private LinearLayout contactButton;
    private Rent rent;

    /**
     * @param rootView Not null
     */
    public RentContactBar(AppCompatActivity activity, PageType tracker, View rootView) {
        this.activityRef = new WeakReference<>(activity);
        this.tracker = tracker;
        this.rootView = rootView;

        telButton = this.rootView.findViewById(R.id.telBtn);
        reservationButton = this.rootView.findViewById(R.id.reservationBtn);
        contactButton = this.rootView.findViewById(R.id.contactBtn);
    }


    private void callTel() {

        // For rent id 123 this gives "rent_id=123&current_screen=" followed by the tracker's lower
        // name.
        String cookie = "rent_id="+rent.getRent_id()
                +"&current_screen="+ tracker.getLowerName()
                ;

        // The dialog receives the CTI number, branch name, business hours, regular holiday and the
        // tracking cookie built above.
        TellDialog dialog =TellDialog.newInstance(rent.getCti_tel_number()
                , rent.getAgencyBranchName()
                , rent.getBusinessHours()
                , rent.getRegularHoliday()
                , cookie);
        dialog.show(activityRef.get().getSupportFragmentManager(), TellDialog.class.getName());
    }


    public void bind(Rent rent) {
        this.rent = rent;

        // A full rent hides the whole bar and returns before any listener or label is set.
        if (rent.getIs_full()) {
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);

        // イベントは常に張っておく
        telButton.setOnClickListener(this);
        // The same instance handles all three buttons, and onClick tells them apart by view id.
        reservationButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);

        // The phone button shows only when the rent has a CTI number; callTel reads that same
        // number.
        if (!AppUtils.isEmpty(rent.getCti_tel_number())) {
            // TELボタン
            telButton.setVisibility(View.VISIBLE);
        } else {
            telButton.setVisibility(View.GONE);
        }

        // 来店・内検ボタン
        if (rent.isPreviewEnable()) {
            reservationButton.setVisibility(View.VISIBLE);
            // Any plan type other than 3 gets "来店・内覧する", and so does plan 3 with visit enabled.
            // Plan 3 without visit gets "内覧する".
            if (rent.getAgency_rep_plan_type() != 3
                    || rent.getAgency_rep_plan_type() == 3 && rent.isVisitEnable()) {
                // 来店・内検ボタン
                reservationButton.setText("来店・内覧する");
            } else {
                reservationButton.setText("内覧する");
            }

        } else {
            reservationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // The rent id goes both into the endpoint URL and into the parameter map passed to the web
        // activity.
        String rent_id = rent.getRent_id();
        HashMap<String, String> hash = new HashMap<String, String>() {
            {
                put("rent_id", rent_id);
            }
        };
        String endpoint = "";
        String title = "";

        // The rent's large-area code is resolved through stored preferences, and its English name
        // is used in the endpoint URL.
        String larged_area_ename = AppPreferences.loadLargeAreas().getLargeAreaByCode(rent.getLarge_area_cd()).getLarge_area_ename();

        switch (v.getId()) {
            case R.id.telBtn:

                callTel();

                // The phone button returns here, so no web activity is started for it.
                return;
            case R.id.reservationBtn:
                endpoint = ApiEndpoints.inquiryLoginUrl(larged_area_ename, rent_id, rent.getAgency_rep_plan_type());
                title = "内覧予約";
                break;
            case R.id.contactBtn:
                endpoint = ApiEndpoints.contactLoginUrl(larged_area_ename, rent_id, rent.getAgency_rep_plan_type());
                title = "お問い合わせ";
                break;
            // For any other id, the endpoint and title stay empty strings and are still passed on
            // to startWebActivity.
            default: break;
        }

        Navigator.startWebActivity(activityRef.get(), endpoint, title, "get", "", hash);
    }
}
