/*
 * Expandable list of medium areas with their small areas, where checking a child adds or removes
 * that small area in the shared Area and checking a group does the same for every child. Group
 * check states are not stored but recomputed from the Area on each draw, so after any click
 * changed tells the conditions listener and redraws. Title taps go to the OnItemCheckedListener
 * with the group's position and expanded state.
 */
package jp.garlarel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.List;

import jp.garlarel.data.Area;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.MediumArea;
import jp.garlarel.model.MediumAreas;
import jp.garlarel.model.SmallArea;
import jp.garlarel.util.OnItemCheckedListener;
import jp.garlarel.view.ConditionsChangeListener;

/**
 * Medium areas as groups, their small areas as children. Checks go straight into the given Area;
 * a medium area shows as checked when all of its small areas are chosen.
 */
public class MediumAreaAdapter extends BaseExpandableListAdapter {
    private List<MediumArea> mediumAreas;
    /**
     * Selection store read and written directly; the adapter keeps no copy of what is chosen.
     */
    private Area area;
    private OnItemCheckedListener listener;
    /**
     * Must be set before the first checkbox click, since changed calls it without a null check.
     */
    private ConditionsChangeListener conditionsChangeListener;

    public MediumAreaAdapter(MediumAreas mediumAreas, Area area, OnItemCheckedListener listener) {
        this.mediumAreas = mediumAreas.getMediumAreas();
        this.area = area;
        this.listener = listener;
    }

    public void setConditionsChangeListener(ConditionsChangeListener conditionsChangeListener) {
        this.conditionsChangeListener = conditionsChangeListener;
    }

    /**
     * Full-width brackets: name "A" with count 12 gives "A（12）"; a count of 0 or less gives the
     * bare name.
     */
    private static String withCount(String name, int count) {
        return (count > 0) ? name + "（" + count + "）" : name;
    }

    private boolean isAllChosen(MediumArea mediumArea) {
        // A medium area with no small areas passes with nothing to check, so its box shows
        // checked.
        for (SmallArea smallArea : mediumArea.getSmallAreas()) {
            if (!area.is_choose(smallArea.getId())) {
                return false;
            }
        }
        return true;
    }

    private void choose(SmallArea smallArea, boolean chosen) {
        if (chosen) {
            area.add(smallArea.getId(), smallArea.getSmallAreaName());
        } else {
            area.delete(smallArea.getId(), smallArea.getSmallAreaName());
        }
    }

    private void changed() {
        conditionsChangeListener.onConditionsChanged();
        // Redrawing after the update lets each group box pick up the new all-chosen state.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mediumAreas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mediumAreas.get(groupPosition).getSmallAreas().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mediumAreas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mediumAreas.get(groupPosition).getSmallAreas().get(childPosition);
    }

    /**
     * Ids are plain positions, so hasStableIds answers false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final MediumArea mediumArea = mediumAreas.get(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_parent_arrow, parent, false);
        }
        final CheckBox checkBox = convertView.findViewById(R.id.checkbox_parent);
        checkBox.setText(withCount(mediumArea.getMediumAreaName(), mediumArea.getMediumRentCount()));
        // setChecked does not trigger the click listener set below, so restoring state changes
        // nothing in the Area.
        checkBox.setChecked(isAllChosen(mediumArea));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read after the tap has toggled the box, so every small area follows
                // the new state, including ones already in that state.
                for (SmallArea smallArea : mediumArea.getSmallAreas()) {
                    choose(smallArea, checkBox.isChecked());
                }
                changed();
            }
        });
        ((ImageView) convertView.findViewById(R.id.arrow)).setImageResource(isExpanded ? R.drawable.more02_2 : R.drawable.more02);
        convertView.findViewById(R.id.text_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag stops this group from being forced open on later draws.
                mediumArea.setExpandFirst(false);
                // isExpanded is the state captured when this view was drawn.
                listener.onItemChecked(groupPosition, isExpanded);
            }
        });
        // The server marks the areas to open first; they stay open until their title is tapped.
        if (mediumArea.isExpandFirst()) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SmallArea smallArea = mediumAreas.get(groupPosition).getSmallAreas().get(childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_child, parent, false);
        }
        final CheckBox checkBox = convertView.findViewById(R.id.checkbox_child);
        checkBox.setText(withCount(smallArea.getSmallAreaName(), smallArea.getSmallRentCount()));
        checkBox.setChecked(area.is_choose(smallArea.getId()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a child change the group box may flip, which the redraw in changed shows.
                choose(smallArea, checkBox.isChecked());
                changed();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
