/*
 * Ties the panel's buttons to one Search: the constructor makes this panel the click listener of
 * every button, onClick edits the search or opens a picker dialog, and changed() redraws all
 * buttons through bind() before notifying. The Search is edited in place, so whoever holds the
 * same object sees each change. The constructor does not draw anything, so bind() has to run once
 * after construction, and again after setSearch.
 */
package jp.garlarel.view;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import jp.garlarel.activity.GoodroomActivity;
import jp.garlarel.api.AppUtils;
import jp.garlarel.data.BuildType;
import jp.garlarel.data.Search;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.dialog.SpaceRangeDialog;
import jp.garlarel.dialog.WalkMinutesDialog;
import jp.garlarel.fragment2.BaseDialogFragment;
import jp.garlarel.fragment2.RequiredConditionsFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.RoomSpaces;
import jp.garlarel.model.WalkMinutes;
import jp.garlarel.util.UiUtils;
import jp.garlarel.widjet.ToggleConditionImageButton;

/**
 * こだわり・設備の条件パネル. Toggles flip a flag of the search; walk minutes, room space and
 * required conditions open their dialogs. Every change calls the ConditionsChangeListener.
 */
public class SearchFilterPanel implements View.OnClickListener {

    /**
     * Same order as StronglyDesiredCondition.Key.
     */
    private static final int[] desireIds = {R.id.customizableBtn, R.id.renovatedBtn, R.id.designersBtn, R.id.tomosBtn, R.id.officeBtn};
    /**
     * Buttons handled by their own branches in onClick; only buttons listed in these two arrays
     * get this panel as their click listener.
     */
    private static final int[] otherIds = {R.id.mansionBtn, R.id.apartmentBtn, R.id.houseBtn, R.id.storyBtn, R.id.thetaBtn,
            R.id.walkMinutesBtn, R.id.roomSpaceBtn, R.id.requiredBtn};

    /**
     * Used only to get the FragmentManager that shows the dialogs.
     */
    private Fragment fragment;
    private Search search;
    private ConditionsChangeListener changeListener;
    /**
     * Must contain every id in desireIds and otherIds, because the constructor calls
     * setOnClickListener on each lookup straight away.
     */
    private View rootView;

    public SearchFilterPanel(Fragment fragment, Search search, GoodroomActivity activity, ConditionsChangeListener changeListener, View rootView) {
        this.fragment = fragment;
        this.search = search;
        this.changeListener = changeListener;
        this.rootView = rootView;
        for (int id : desireIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        for (int id : otherIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * The cast means every id passed here must be a ToggleConditionImageButton in the layout.
     */
    private void toggle(int id, boolean toggled) {
        ((ToggleConditionImageButton) rootView.findViewById(id)).setToggled(toggled);
    }

    /**
     * The description line under the title shows the chosen value.
     */
    private void describe(int id, String value) {
        // One check decides both the toggle state and whether the value or 指定なし is shown, so the
        // two always agree.
        toggle(id, AppUtils.isNotEmpty(value));
        ((TextView) rootView.findViewById(id).findViewById(R.id.textView)).setText(AppUtils.isNotEmpty(value) ? value : "指定なし");
    }

    private boolean isDesired(StronglyDesiredCondition.Key key) {
        // The desired conditions are kept as one string joined by '-'. For example, "a-c" splits
        // into [a, c], so a key whose value is c counts as desired. Matching is by whole element,
        // so "a" does not match "ab".
        return Arrays.asList(search.getStrongly_conditions().getValue().split("-")).contains(key.value);
    }

    /**
     * Redraws every button from the search.
     */
    public void bind() {
        // Keys are matched by position, so desireIds[i] must be the button for the i-th Key.
        for (int i = 0; i < desireIds.length; i++) {
            toggle(desireIds[i], isDesired(StronglyDesiredCondition.Key.values()[i]));
        }
        BuildType buildType = search.getBuild_type();
        toggle(R.id.mansionBtn, buildType.getMansion());
        toggle(R.id.apartmentBtn, buildType.getApartment());
        toggle(R.id.houseBtn, buildType.getHouse());
        toggle(R.id.storyBtn, search.isOnlyStory());
        toggle(R.id.thetaBtn, search.isOnlyTheta());
        describe(R.id.walkMinutesBtn, WalkMinutes.getJa(search.getMinute()));
        describe(R.id.roomSpaceBtn, RoomSpaces.getTermJa(search.getMin_space(), search.getMax_space()));
        // Required conditions are shown joined with the Japanese comma 、.
        describe(R.id.requiredBtn, search.getRequired_conditions().getStrJa("、"));
    }

    public Search getSearch() {
        return search;
    }

    /**
     * Does not redraw; call bind afterwards.
     */
    public void setSearch(Search search) {
        // Later clicks and dialog results edit the new search, because every handler reads this
        // field when it runs.
        this.search = search;
    }

    /**
     * Every edit path ends here, including dialog confirmations and the required-conditions
     * dismiss.
     */
    private void changed() {
        bind();
        changeListener.onConditionsChanged();
    }

    /**
     * The dialog is built from the current search, and only its positive button writes back.
     */
    private void showWalkMinutesDialog(FragmentManager manager) {
        final WalkMinutesDialog dialog = WalkMinutesDialog.newInstance(search);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The picker position indexes WalkMinutes.MINUTES(), and that entry's PARAM value
                // becomes the search minute.
                search.setMinute(WalkMinutes.MINUTES().get(dialog.getPicker1().getValue()).get(WalkMinutes.PARAM));
                changed();
            }
        });
        dialog.show(manager, WalkMinutesDialog.class.getName());
    }

    private void showSpaceRangeDialog(FragmentManager manager) {
        final SpaceRangeDialog dialog = SpaceRangeDialog.newInstance(search);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Same rule as the fee range: a min index above the max index is rejected.
                int value1 = dialog.getPicker1().getValue();
                int value2 = dialog.getPicker2().getValue();
                // For example, min index 3 with max index 1 shows a toast and returns, leaving the
                // search untouched. Equal indices are accepted.
                if (value1 > value2) {
                    UiUtils.showToast("正しい値を設定してください。");
                    return;
                }
                // Min and max come from separate lists, each looked up by its own picker's index.
                search.setMin_space(RoomSpaces.SPACE_MINS().get(value1).get(RoomSpaces.PARAM));
                search.setMax_space(RoomSpaces.SPACE_MAXES().get(value2).get(RoomSpaces.PARAM));
                changed();
            }
        });
        dialog.show(manager, SpaceRangeDialog.class.getName());
    }

    @Override
    public void onClick(View v) {
        // Taken before any branch so the three dialog branches can share it; the toggles do not
        // use it.
        FragmentManager manager = fragment.getFragmentManager();
        int id = v.getId();
        // A desire button flips its key and returns before the build-type branches are reached.
        for (int i = 0; i < desireIds.length; i++) {
            if (id == desireIds[i]) {
                StronglyDesiredCondition.Key key = StronglyDesiredCondition.Key.values()[i];
                search.getStrongly_conditions().check(key, !isDesired(key));
                changed();
                return;
            }
        }
        // The mansion, apartment and house flags live on this BuildType object, which is edited in
        // place; each tap inverts one flag.
        BuildType buildType = search.getBuild_type();
        if (id == R.id.mansionBtn) {
            buildType.setMansion(!buildType.getMansion());
        } else if (id == R.id.apartmentBtn) {
            buildType.setApartment(!buildType.getApartment());
        } else if (id == R.id.houseBtn) {
            buildType.setHouse(!buildType.getHouse());
        } else if (id == R.id.storyBtn) {
            search.setOnlyStory(!search.isOnlyStory());
        } else if (id == R.id.thetaBtn) {
            search.setOnlyTheta(!search.isOnlyTheta());
        } else if (id == R.id.walkMinutesBtn) {
            // Dialog branches return without calling changed(), so the search is updated and
            // redrawn only when the dialog reports back.
            showWalkMinutesDialog(manager);
            return;
        } else if (id == R.id.roomSpaceBtn) {
            showSpaceRangeDialog(manager);
            return;
        } else if (id == R.id.requiredBtn) {
            // The dialog edits this search's required conditions in place.
            RequiredConditionsFragment dialog = RequiredConditionsFragment.newInstance(search);
            // changed() runs whenever the dialog calls onDismiss, with no check that anything was
            // edited.
            dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                @Override
                public void onDismiss() {
                    changed();
                }
            });
            dialog.show(manager, RequiredConditionsFragment.class.getName());
            return;
        }
        // Reached by the five toggle branches and by any id that matches no branch; both cases
        // redraw and notify.
        changed();
    }
}
