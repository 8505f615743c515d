/*
 * Binds each Commute to a row whose text field, time button, transfer button and close button edit
 * it in place. Typed text goes into the commute's edited name; the editor action sends a station
 * suggestion request and shows the names in a StationSuggestFragment. Picker dialogs set the time
 * limit and transfer count, and each change goes through changed, which redraws the list and tells
 * the ConditionsChangeListener. The host CommuteSearchDialog supplies the fragment manager for
 * every child dialog and tracks which row has a pending suggestion request.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.dialog.CommuteTimeDialog;
import jp.garlarel.dialog.TransferCountDialog;
import jp.garlarel.fragment2.BaseDialogFragment;
import jp.garlarel.fragment2.CommuteSearchDialog;
import jp.garlarel.fragment2.StationSuggestFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Commute;
import jp.garlarel.model.CommuteMinutes;
import jp.garlarel.model.TransferCount;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.ConditionsChangeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per commute destination. The typed name only becomes the station once it is picked from
 * the suggestions (Commutes keeps rows whose edited name equals the station name).
 */
public class CommuteAdapter extends ArrayAdapter<Commute> {
    /**
     * Told after every edit to a row.
     */
    private ConditionsChangeListener listener;
    /**
     * Area code put into each station suggestion path.
     */
    private String largeAreaCd;
    private CommuteSearchDialog dialog;

    private static class CommuteViewHolder {
        /**
         * The commute the row shows now; null while the text field is refilled during binding.
         */
        Commute commute;
        EditText nameEdit;
        TextView timeButton;
        TextView transferButton;
    }

    public CommuteAdapter(Context context, List<Commute> commutes, ConditionsChangeListener listener, String largeAreaCd, CommuteSearchDialog dialog) {
        super(context, 0, commutes);
        this.listener = listener;
        this.largeAreaCd = largeAreaCd;
        this.dialog = dialog;
    }

    private void changed() {
        // Redraws rows first, so the buttons show the new values before the listener runs.
        notifyDataSetChanged();
        listener.onConditionsChanged();
    }

    /**
     * Asks for station names matching the typed text and lets the user pick one for the row.
     */
    private void requestSuggestions(final int position, final Commute commute, String text) {
        // Marks this row as waiting; the response is used only while the dialog still reports a
        // selection, and the index is then reset to -1.
        dialog.setSelectedIndex(position);
        // Uri.encode escapes the typed text so spaces and non-ASCII characters fit in the path.
        String path = ApiEndpoints.stationSuggestPath(largeAreaCd, Uri.encode(text));
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(path, ApiRequest.STATION_SUGGEST);
        request.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onResult(JSONObject response, ApiRequest req) {
                if (!dialog.isAdded() || !dialog.hasSelection() || !ApiResponseChecker.isSuccess(response)) {
                    return;
                }
                dialog.setSelectedIndex(-1);
                ArrayList<String> names = new ArrayList<>();
                // A parse error is logged, and names read before it are still offered.
                try {
                    JSONArray array = response.getJSONArray("suggest_names");
                    for (int i = 0; i < array.length(); i++) {
                        names.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                // No names, from an empty array or a failed parse, ends in a toast saying no
                // station was found.
                if (names.isEmpty()) {
                    UiUtils.showToast("駅が見つかりませんでした");
                    return;
                }
                StationSuggestFragment suggest = StationSuggestFragment.newInstance(names, commute);
                // On dismissal the list is redrawn and the listener told, whether or not a name
                // was picked.
                suggest.setDismissListener(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        changed();
                    }
                });
                suggest.show(dialog.getFragmentManager(), StationSuggestFragment.class.getName());
            }
        });
        request.setTag(CommuteSearchDialog.class.getName());
        request.send();
    }

    private void showTimeDialog(final Commute commute) {
        // The picker opens at the index of the current value; on OK its index is mapped back
        // through MINUTES() to the PARAM value stored on the commute.
        final CommuteTimeDialog timeDialog = CommuteTimeDialog.newInstance(CommuteMinutes.getIndexByParam(commute.getUpperMinute()));
        timeDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                commute.setUpperMinute(CommuteMinutes.MINUTES().get(timeDialog.getPicker1().getValue()).get(CommuteMinutes.PARAM));
                changed();
            }
        });
        timeDialog.show(dialog.getFragmentManager(), CommuteTimeDialog.class.getName());
    }

    private void showTransferDialog(final Commute commute) {
        // Same round trip as the time dialog, through TRANSFER_COUNT() and PARAM.
        final TransferCountDialog transferDialog = TransferCountDialog.newInstance(TransferCount.getIndexByParam(commute.getTransferCount()));
        transferDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                commute.setTransferCount(TransferCount.TRANSFER_COUNT().get(transferDialog.getPicker1().getValue()).get(TransferCount.PARAM));
                changed();
            }
        });
        transferDialog.show(dialog.getFragmentManager(), TransferCountDialog.class.getName());
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final CommuteViewHolder holder;
        // Inflation and the text watcher happen only for a new view, so each view carries one
        // watcher for its life.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_commute, parent, false);
            holder = new CommuteViewHolder();
            holder.nameEdit = convertView.findViewById(R.id.stationName);
            holder.timeButton = convertView.findViewById(R.id.commuteTimeBtn);
            holder.transferButton = convertView.findViewById(R.id.transferCountBtn);
            // One watcher per row view; it writes to whichever commute the row shows now.
            holder.nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.commute != null) {
                        holder.commute.setEditedName(s.toString());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (CommuteViewHolder) convertView.getTag();
        }

        final Commute commute = getItem(position);
        // Clearing the commute first makes the watcher skip the text that setText fires, which
        // would otherwise be written into the commute this view showed before.
        holder.commute = null;
        holder.nameEdit.setText(commute.getEditedName());
        holder.commute = commute;
        // Replaced on each bind so it uses this row's position and commute; it answers any editor
        // action and consumes it.
        holder.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UiUtils.hideKeyboard(dialog.getActivity(), v);
                requestSuggestions(position, commute, v.getText().toString());
                return true;
            }
        });

        // Labels come from the commute's current values, so redrawing after an edit updates them.
        holder.timeButton.setText(CommuteMinutes.getJaByParam(commute.getUpperMinute()));
        holder.timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(commute);
            }
        });
        holder.transferButton.setText("乗換" + TransferCount.getJaByParam(commute.getTransferCount()));
        holder.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferDialog(commute);
            }
        });

        convertView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last row is emptied rather than removed, so there is always one to type into.
                remove(commute);
                // With a single row, the count drops to 0 and a blank Commute is added in its
                // place.
                if (getCount() == 0) {
                    add(new Commute());
                }
                // The host's footers and the conditions listener are updated here directly instead
                // of through changed.
                dialog.updateFooters();
                listener.onConditionsChanged();
            }
        });
        return convertView;
    }
}
