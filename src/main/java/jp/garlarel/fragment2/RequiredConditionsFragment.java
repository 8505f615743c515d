/*
 * Dialog that edits the required conditions of a Search and shows a live count of matching rents.
 * onCreate reads the Search from the arguments. onCreateView builds a SearchConditionAdapter over
 * a copy of its required conditions and registers this fragment as the adapter's change listener.
 * Each resume and each onConditionsChanged call runs fetchSearchCount, which sends a search for a
 * clone carrying the adapter's current conditions; onResult then puts the found count on the
 * confirm button. Only the confirm button writes the adapter's map back into the original Search
 * before dismissing.
 */
package jp.garlarel.fragment2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.garlarel.adapter.SearchConditionAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.RequiredConditions;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.view.BackButtonHandler;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.widjet.ConfirmButton;

import org.json.JSONObject;

/**
 * 必須の条件を編集するDialog
 */
public class RequiredConditionsFragment extends BaseDialogFragment implements ApiClient.ApiCallback, ConditionsChangeListener {
    ConfirmButton confirmButton;
    View contentView;
    ListView conditionList;
    SearchConditionAdapter adapter;

    Search search;
    RequiredConditions requiredConditions;

    /**
     * Tag used only for count requests, so that sending a new count can cancel the previous count
     * request without touching requests tagged with the plain class name.
     */
    private final String requestTag = RequiredConditionsFragment.class.getName() + "_count";


    private void popBackStack() {
        this.getFragmentManager().popBackStack();
    }

    /**
     * Commits the edited map into the Search taken from the arguments; until this runs, that
     * Search keeps its old required conditions.
     */
    private void applyConditions() {
        this.search.getRequired_conditions().setRequired_conditions(adapter.getConditionMap());
        this.dismiss();
    }

    public static RequiredConditionsFragment newInstance(Search search) {
        RequiredConditionsFragment fragment = new RequiredConditionsFragment();
        Bundle args = new Bundle();
        args.putSerializable("SEARCH", search);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Any pending count request is cancelled by its tag before a new one is sent, so quick edits
     * do not pile up requests.
     */
    private void fetchSearchCount() {
        this.confirmButton.updateCountText();

        ApiClient.getInstance().cancelRequest(requestTag);

        // A clone lets the query reflect edits not yet confirmed without changing the Search that
        // will receive them.
        Search match = this.search.clone();

        match.getRequired_conditions().setRequired_conditions(adapter.getConditionMap());
        // Whatever rows the paged query returns, onResult reads only the found total of the reply.
        String path = ApiEndpoints.rentsPath("") + ApiEndpoints.searchQueryWithPaging(match, 0, 0);
        ApiClient.ApiRequest req = new ApiClient.ApiRequest(path, ApiRequest.SEARCH);
        req.setCallback(this);
        req.setTag(requestTag);
        req.send();
    }

    /**
     * Guards against a reply that arrives while the button field is still null.
     */
    private void updateCount(int count) {
        if (confirmButton == null) {
            return;
        }
        confirmButton.setCountText(count);
    }

    @Override
    public void onResult(JSONObject jsonObject, ApiRequest apiRequest) {
        // Replies are ignored once the fragment is not ready.
        if (!this.isReady()) {
            return;
        }
        switch (apiRequest) {
        case SEARCH:
            try {
                // A null body or a missing found key throws here and is only logged, so the button
                // keeps its earlier text.
                int count = jsonObject.getInt("found");
                updateCount(count);
            } catch (Exception ex) {
                Logger.logThrowable(ex);
            }
            break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            search = (Search) getArguments().getSerializable("SEARCH");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.search_checklist_conditions, container, false);

        // The adapter edits a copy, so toggling or resetting conditions leaves search unchanged
        // until applyConditions.
        requiredConditions = search.getRequired_conditions().copy();

        conditionList = contentView.findViewById(R.id.listView1);
        adapter = new SearchConditionAdapter(getContext(), requiredConditions, this);
        conditionList.setAdapter(adapter);

        TextView btn = contentView.findViewById(R.id.header_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the adapter's copy is reset; the Search stays as it was unless the user
                // confirms afterwards.
                adapter.resetConditions();
            }
        });

        confirmButton = contentView.findViewById(R.id.confirmBtn);
        confirmButton.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyConditions();
            }
        });

        new BackButtonHandler(contentView, this);


        TextView title = contentView.findViewById(R.id.top_text_area);
        title.setText("必須の条件");
        // The back key pops the back stack without calling applyConditions, so edits that were not
        // confirmed are dropped.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popBackStack();
                    return true;
                }
                return false;
            }
        });


        return contentView;
    }


    @Override
    public void onPause() {
        super.onPause();
        ApiClient.getInstance().cancelRequests(RequiredConditionsFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is recomputed from the adapter's current state on every resume.
        fetchSearchCount();
        AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/search_condition/required/");
    }

    @Override
    public void onConditionsChanged() {
        fetchSearchCount();
    }
}
