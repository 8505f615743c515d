/*
 * Shows search conditions as a flat checkbox list broken up by header rows. Items are added in a
 * fixed key order from the condition map. Any item whose Japanese name matches a header key's name
 * renders as a plain header, and the rest render as checkboxes bound to the item's value. Toggling
 * a checkbox or resetting writes into the shared condition objects and notifies the
 * ConditionsChangeListener.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.CheckableConditionMember;
import jp.garlarel.model.RequiredConditions;
import jp.garlarel.view.ConditionsChangeListener;

/**
 * チェックボックスリストを提供するアダプタ
 */
public class SearchConditionAdapter extends ArrayAdapter {

  private LayoutInflater inflater;
  /**
   * Holds the same member objects as the list items, so checkbox changes are visible through
   * getConditionMap.
   */
  HashMap<String, CheckableConditionMember> conditionMap;
  private ConditionsChangeListener changeListener;

  private String[] headerNames;

  public SearchConditionAdapter(Context context, RequiredConditions search, ConditionsChangeListener listener) {
    // The order and header keys come from a fresh RequiredConditions, while the members and their
    // current values come from search.
    this(context, new RequiredConditions().getSort_more(), new RequiredConditions().getSort_title(), search.getRequired_conditions(), listener);
  }

  public SearchConditionAdapter(Context context, String[] sortOrder, String[] headers,
                                HashMap<String, CheckableConditionMember> searches, ConditionsChangeListener listener) {
    super(context, 0, new ArrayList<>());

    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    conditionMap = searches;

    for (String key : sortOrder) {
      add(searches.get(key));
    }

    // Headers are matched later by Japanese name, so the header keys are translated through the
    // same map.
    headerNames = toJaNames(headers, searches);
    changeListener = listener;
  }

  private String[] toJaNames(String[] enKeys, HashMap<String, CheckableConditionMember> sourceMap) {
    ArrayList<String> names = new ArrayList<>();
    for (String key : enKeys) {
      names.add(sourceMap.get(key).getName_ja());
    }
    return names.toArray(new String[names.size()]);
  }

  public HashMap<String, CheckableConditionMember> getConditionMap() {
    return conditionMap;
  }

  /**
   * Clears every item, headers included, then notifies the listener once and redraws.
   */
  public void resetConditions() {
    for (int i=0; i<getCount(); i++) {
      CheckableConditionMember member = (CheckableConditionMember)getItem(i);
      member.setVal(false);
    }
    if (changeListener != null) {
      changeListener.onConditionsChanged();
    }
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final CheckableConditionMember condition = (CheckableConditionMember) getItem(position);
    // A fresh row is inflated on every call, and convertView is not used.
    View view = inflater.inflate(R.layout.check_list, null);
    CheckItemHolder holder = new CheckItemHolder();
    holder.checkBox = view.findViewById(R.id.checkbox);
    holder.text = view.findViewById(R.id.text);
    view.setTag(holder);

    if (Arrays.asList(headerNames).contains(condition.getName_ja())) {
      view = inflater.inflate(R.layout.check_header, null);
      holder = new CheckItemHolder();
      holder.text = view.findViewById(R.id.text);
      holder.text.setText(condition.getName_ja());
      view.setTag(holder);
    } else {
      holder.checkBox.setText(condition.getName_ja());
      holder.checkBox.setChecked(condition.getVal());
      holder.checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The model is flipped from its own value rather than read from the checkbox, which
            // has already toggled on screen.
            condition.setVal(!condition.getVal());
            if (changeListener != null) {
              changeListener.onConditionsChanged();
            }
        }
      });
    }

    return view;
  }

  class CheckItemHolder {
    public CheckBox checkBox;
    public TextView text;
  }
}
