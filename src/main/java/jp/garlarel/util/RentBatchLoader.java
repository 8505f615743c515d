/*
 * Construction sends the first request at once. Each successful response appends its rents and
 * requests the next batch until offset reaches the id count; finish then hands the callback a copy
 * of everything collected. A null, non-success or mismatched response, a JSON error, or a caught
 * NullPointerException or IndexOutOfBoundsException ends the load early, delivering what was
 * gathered so far. The loader is its own ApiCallback through the activity's sendRequestWithTag.
 */
package jp.garlarel.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.model.Rent;
import jp.garlarel.model.Rents;
import jp.garlarel.network.ApiClient.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** 賃貸idのリストから賃貸情報を取得する。賃貸id配列を
 * 20件ごとに順次API問い合わせを行う。
 */
public class RentBatchLoader implements ApiCallback{
    // １度に問い合わせる賃貸idの数
    private static final int FETCH_LIMIT = 20;

    private List<String> ids;
    private List<Rent> rents = new ArrayList<>();
    private GoodroomActivity activity;
    private RentsCallback callback;
    /**
     * Index of the next id to request; it is advanced before the request is sent.
     */
    private int offset = 0;

    public RentBatchLoader(List<String> ids, GoodroomActivity activity, RentsCallback callback) {
        // Copying means later changes to the caller's list do not alter the batches.
        this.ids = new ArrayList<>(ids);
        this.activity = activity;
        this.callback = callback;
        fetchNextBatch();
    }



    public interface RentsCallback {
        void onRentsLoaded(@NonNull ArrayList<Rent> rentList);
    }

    /**
     * Drops the activity and ids, then delivers a copy of the rents, so clearing them next does
     * not empty the list the callback received.
     */
    public void finish() {
        activity = null;
        ids.clear();
        callback.onRentsLoaded(new ArrayList(rents));
        rents.clear();
        callback = null;
    }

    public void fetchNextBatch() {
        try {
            String url;
            // Strictly less-than. With 45 ids the batches are 0-19, 20-39, then 40-44 through the
            // second branch. With exactly 40 ids, 20-39 goes through the second branch and sets
            // offset to 40. An empty list finishes at once with no rents.
            if (offset + FETCH_LIMIT < ids.size()) {
                List<String> nextIds = ids.subList(offset, offset + FETCH_LIMIT);
                url = ApiEndpoints.rentsByIdsPath(new ArrayList<>(nextIds));
                offset += FETCH_LIMIT;
            } else if (offset < ids.size()){
                List<String> nextIds = ids.subList(offset, ids.size());
                url = ApiEndpoints.rentsByIdsPath(new ArrayList<>(nextIds));
                offset = ids.size();
            } else {
                // ids to fetch is none. then finish.
                finish();
                return;
            }
            activity.sendRequestWithTag(url, null, this, ApiRequest.SEARCH_BY_ID, this.getClass().getName());
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            finish();
        }
    }

    @Override
    public void onResult(JSONObject jsonObject, ApiRequest request) {
        try {
             // A non-success answer, or an answer to another request type, ends the load with the
             // rents gathered so far.
             if (jsonObject == null || !jsonObject.get("result").equals("success") ||
                     request != ApiRequest.SEARCH_BY_ID) {
                finish();
                return;
            }

            Rents rents = new com.google.gson.Gson().fromJson(jsonObject.toString(), Rents.class);

            // API JSONを受け取り、Rentsクラス内に変換する
            this.rents.addAll(rents.getRents());

            if(offset < ids.size()) {
                fetchNextBatch();
            } else {
                finish();
            }

        } catch (JSONException e){
            finish();
        }
    }
}
