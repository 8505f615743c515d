/*
 * Fills three RecyclerViews on a rent detail screen: a five-column grid of amenity icons and two
 * lists of equipment and building remarks. bind turns the rent's boolean amenity getters into a
 * list of EquipFeature values and installs an anonymous adapter that reads that list. Spacing
 * decorations are created once per instance and kept in fields, so repeated binds do not stack
 * them. Layout managers and adapters are replaced on every bind.
 */
package jp.garlarel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.garlarel.adapter.RemarksAdapter;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.widjet.ItemSpacingDecoration;

public class EquipmentSection {

    /**
     * Caches the icon and label views of one grid cell, so onBindViewHolder does not look them up
     * again.
     */
    static class EquipIconViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView labelView;

        EquipIconViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.imageView);
            labelView = itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Each constant pairs the label shown under a grid icon with its drawable; bind picks which
     * constants appear.
     */
    public enum EquipFeature {
        AUTO_LOCK("オートロック", R.drawable.autolock_on),
        MONITOR("モニター", R.drawable.monitor_on),
        WASHSTAND_SEPARATED("独立洗面台", R.drawable.washbasin_on),
        WASHLET("洗浄便座", R.drawable.toilet_on),
        HEAT("追焚つき", R.drawable.bath_on),
        BATH_SEPARATED("バストイレ別", R.drawable.separate_on),
        WASHING("室内洗濯機", R.drawable.dryer_on),
        AIR_CONDITIONER("エアコン", R.drawable.aircon_on),
        TWIN_COOKER("2口コンロ", R.drawable.gas_on),
        PET("ペット可", R.drawable.pet_on);

        private String label;
        private int iconResId;

        EquipFeature(String label, int iconResId) {
            this.label = label;
            this.iconResId = iconResId;
        }
    }

    private RecyclerView equipGrid;
    private RecyclerView equipInfoList;
    private RecyclerView buildingInfoList;

    private ItemSpacingDecoration equipDecoration;
    private ItemSpacingDecoration buildingDecoration;

    public EquipmentSection(View root) {
        equipGrid = root.findViewById(R.id.mainEquipGridList);
        equipInfoList = root.findViewById(R.id.equipmentInfo);
        buildingInfoList = root.findViewById(R.id.buildingInfo);

        // Declares that adapter changes do not alter the grid's own size, so RecyclerView can skip
        // re-measuring itself when items change.
        equipGrid.setHasFixedSize(true);
    }


    public void bind(Context context, final Rent rent) {

        // A null rent leaves all three lists as they were from any earlier bind.
        if (rent == null) {
            return;
        }

        // The anonymous subclass fills itself in an instance initializer, and the order of the
        // checks sets the grid order. For example, a rent with only autolock and pet yields
        // [AUTO_LOCK, PET], at positions 0 and 1 of the first row.
        final ArrayList<EquipFeature> features = new ArrayList<EquipFeature>() {
            {
                if (rent.getAutolock()) {
                    add(EquipFeature.AUTO_LOCK);
                }
                if (rent.getTv_monitor()) {
                    add(EquipFeature.MONITOR);
                }
                if (rent.getWashstand_separated()) {
                    add(EquipFeature.WASHSTAND_SEPARATED);
                }
                if (rent.getWashlet()) {
                    add(EquipFeature.WASHLET);
                }
                if (rent.getReheating()) {
                    add(EquipFeature.HEAT);
                }
                if (rent.getBath_toilet_separated()) {
                    add(EquipFeature.BATH_SEPARATED);
                }
                if (rent.getIndoor_washing_machine()) {
                    add(EquipFeature.WASHING);
                }
                if (rent.getAir_conditioner()) {
                    add(EquipFeature.AIR_CONDITIONER);
                }
                if (rent.getTwo_or_more_cooker()) {
                    add(EquipFeature.TWIN_COOKER);
                }
                if (rent.getPet()) {
                    add(EquipFeature.PET);
                }

            }
        };

        // 設備アイコンGrid
        equipGrid.setLayoutManager(new GridLayoutManager(context, 5));

        // 設備アイコン
        equipGrid.setAdapter(new RecyclerView.Adapter<EquipIconViewHolder>(){

            // Inflates with the parent for layout params but attachToRoot false, because
            // RecyclerView attaches the returned view itself.
            @Override
            public EquipIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.detail_equip_icon_item, parent, false);

                return new EquipIconViewHolder(view);
            }

            @Override
            public void onBindViewHolder(EquipIconViewHolder holder, int position) {
                // position runs from 0 to features.size() - 1, as set by getItemCount, so get
                // never goes out of range.
                EquipFeature feature = features.get(position);
                holder.iconView.setImageResource(feature.iconResId);
                holder.labelView.setText(feature.label);
            }

            @Override
            public int getItemCount() {
                return features.size();
            }
        });


        // 設備情報
        if (equipDecoration == null) {
            // Added only on the first bind; without the null check each bind would add another
            // decoration, and the spacing would grow each time.
            equipDecoration = new ItemSpacingDecoration(context);
            equipInfoList.addItemDecoration(equipDecoration);
        }
        // A new layout manager is set on each bind, together with a new adapter.
        equipInfoList.setLayoutManager(new NonScrollLinearLayoutManager(context));

        // A fresh adapter is built from the rent's equipment info on every bind, replacing the
        // previous one.
        RemarksAdapter equipInfoAdapter = new RemarksAdapter(context, rent.getEquipment_info());
        equipInfoList.setAdapter(equipInfoAdapter);


        // 建物情報
        if (buildingDecoration == null) {
            // Same once-only guard as the equipment list, kept in its own field, so each list
            // holds exactly one spacing decoration.
            buildingDecoration = new ItemSpacingDecoration(context);
            buildingInfoList.addItemDecoration(buildingDecoration);
        }
        buildingInfoList.setLayoutManager(new NonScrollLinearLayoutManager(context));

        // Building info gets its own adapter instance, separate from the equipment one.
        RemarksAdapter buildInfoAdapter = new RemarksAdapter(context, rent.getBuilding_info());
        buildingInfoList.setAdapter(buildInfoAdapter);
    }
}
