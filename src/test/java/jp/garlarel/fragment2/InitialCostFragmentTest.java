/*
 * Opens the detail of room 101 with the helpers of RentDetailFragmentTest and taps the initial
 * cost button. It checks that the estimate lists the room name, the total and the cost lines. It
 * then checks that the reservation button in its footer opens the inquiry URL for that room.
 */
package jp.garlarel.fragment2;

import static jp.garlarel.fragment.RentDetailFragmentTest.openDetail;
import static jp.garlarel.fragment.RentDetailFragmentTest.openedUrl;
import static jp.garlarel.fragment.RentDetailFragmentTest.tap;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.garlarel.AppHost;
import jp.garlarel.AppTestRunner;
import jp.garlarel.goodroom_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class InitialCostFragmentTest {

    @Test
    public void estimateListsTheCostsAndOffersAViewing() {
        openDetail("101");

        tap(null, R.id.initialCostBtn);

        // The estimate is the newest fragment, so it is taken from the end of the list.
        Fragment dialog = AppHost.fragments().get(AppHost.fragments().size() - 1);
        assertTrue(dialog instanceof InitialCostFragment);
        assertTrue(AppHost.texts().containsAll(List.of("初期費用の目安", "光の入る角部屋、打ちっぱなしの1LDK　渋谷コンクリートハウス301",
                "637,300", "前家賃", "136,000円", "敷金", "128,000円", "グッド保証", "初回 総賃料の50%", "※表示の金額は目安です。")));
        tap(dialog.getView().findViewById(R.id.footer), R.id.reservationBtn);
        assertTrue(openedUrl().endsWith("/tokyo/inquiry/login/?rent_id=101&agency_rep_plan_type=1"));
    }
}
