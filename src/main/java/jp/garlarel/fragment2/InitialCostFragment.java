/*
 * Shows a rent's estimated initial costs in a full-screen dialog. The Rent travels as a
 * Serializable argument from newInstance and is read back in onCreate. onCreateView then fills the
 * title, notes, total and three lists from the rent's estimated cost. Each list gets an anonymous
 * adapter over a list captured at that moment and a static holder that caches its TextViews. The
 * assurance-company and footer-note sections are shown only when their lists are non-null and
 * non-empty. On resume the fragment logs a screen-open path carrying the rent id, in addition to
 * the base class's screen view.
 */
package jp.garlarel.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.garlarel.api.PageType;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Cost;
import jp.garlarel.model.Note;
import jp.garlarel.model.Rent;
import jp.garlarel.model.RentInitialCost;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.view.NonScrollLinearLayoutManager;
import jp.garlarel.view.RentContactBar;
import jp.garlarel.view.TitleHeader;

public class InitialCostFragment extends BaseDialogFragment {
    private Rent rent;

    private static String RENT_ARG_KEY = "RENT";

    /**
     * Storing the rent in the arguments bundle, not only in a field, lets the framework restore it
     * when it recreates the fragment; onCreate reads it back under the same key.
     */
    public static InitialCostFragment newInstance(Rent rent) {
        InitialCostFragment instance = new InitialCostFragment();

        Bundle args = new Bundle();
        args.putSerializable(RENT_ARG_KEY, rent);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments rent stays null, and onCreateView and onResume dereference it, so
        // instances must come from newInstance.
        if (getArguments() != null) {
            rent = (Rent) getArguments().getSerializable(RENT_ARG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment itself installs the returned view in the
        // dialog built by BaseDialogFragment.onCreateDialog.
        View view = inflater.inflate(R.layout.fragment_initial_cost, container, false);

        new TitleHeader(view, "初期費用の目安", getContext(), this);

        View footer = view.findViewById(R.id.footer);
        // activity is assigned in onAttach, which runs before onCreateView, so it is set here.
        new RentContactBar(activity, PageType.INITIAL_COST, footer).bind(rent);

        ((TextView) view.findViewById(R.id.room_title))
            .setText(rent.getTitle_by_gr() + "　" + rent.getBuildingName() + rent.getRoom_number());

        final RentInitialCost estimatedInitialCost = rent.getEstimated_initial_cost();

        ((TextView) view.findViewById(R.id.notes))
            .setText(estimatedInitialCost.getNotes());

        ((TextView) view.findViewById(R.id.estimated_initial_cost))
            .setText(estimatedInitialCost.getTotalCost());

        RecyclerView costListView = view.findViewById(R.id.costList);
        final List<Cost> costs = estimatedInitialCost.getCosts();
        // Each RecyclerView gets its own layout manager instance, because one instance cannot be
        // shared between views.
        costListView.setLayoutManager(new NonScrollLinearLayoutManager(getContext()));
        // The adapter reads the captured costs list directly and nothing calls a notify method, so
        // the rows show the list as it was when the view was created; position runs from 0 to
        // costs.size() - 1.
        costListView.setAdapter(new RecyclerView.Adapter<CostItemHolder>() {
            @Override
            public int getItemCount() {
                return costs.size();
            }

            @Override
            public @NonNull
            CostItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout params and leaves attaching the row to RecyclerView.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.initial_cost_item, parent, false);
                return new CostItemHolder(view);
            }

            @Override
            public void onBindViewHolder(CostItemHolder holder, int position) {
                Cost item = costs.get(position);

                holder.nameText.setText(item.getName());
                holder.costText.setText(item.getAmountMoney());
                holder.annotationText.setText(item.getAnnotation());
            }
        });

        View assuranceCompanies = view.findViewById(R.id.assuranceCompanies);
        // The assurance-company object supplies a heading through getName and the entries through
        // getAmountMoney, which here is a list of strings, one per row.
        final List<String> assuranceCompanyList = estimatedInitialCost.getAssuranceCompanies().getAmountMoney();
        // A null or empty list hides the whole section with GONE, so it takes no space. Both
        // branches set visibility explicitly, so the result does not depend on the layout's
        // initial state.
        if (assuranceCompanyList != null && !assuranceCompanyList.isEmpty()) {
            assuranceCompanies.setVisibility(View.VISIBLE);

            ((TextView)view.findViewById(R.id.assuranceCompaniesTitle))
                .setText(estimatedInitialCost.getAssuranceCompanies().getName());

            RecyclerView assuranceCompanyListView = view.findViewById(R.id.assuranceCompanyList);
            assuranceCompanyListView.setLayoutManager(new NonScrollLinearLayoutManager(getContext()));
            assuranceCompanyListView.setAdapter(new RecyclerView.Adapter<AssuranceCompanyHolder>() {
                @Override
                public int getItemCount() {
                    return assuranceCompanyList.size();
                }

                @Override
                public @NonNull
                AssuranceCompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.initial_cost_assurance_company_item, parent, false);
                    return new AssuranceCompanyHolder(view);
                }

                @Override
                public void onBindViewHolder(AssuranceCompanyHolder holder, int position) {
                    String item = assuranceCompanyList.get(position);

                    holder.noteText.setText(item);
                }
            });
        } else {
            assuranceCompanies.setVisibility(View.GONE);
        }

        View footerNotes = view.findViewById(R.id.footerNotes);
        final List<Note> footerNoteList = estimatedInitialCost.getFooterNotes();
        // Same rule as for assurance companies: the section appears only with at least one note.
        if (footerNoteList != null && !footerNoteList.isEmpty()) {
            footerNotes.setVisibility(View.VISIBLE);

            RecyclerView footerNoteListView = view.findViewById(R.id.footerNoteList);
            footerNoteListView.setLayoutManager(new NonScrollLinearLayoutManager(getContext()));
            footerNoteListView.setAdapter(new RecyclerView.Adapter<FooterNoteHolder>() {
                @Override
                public int getItemCount() {
                    return footerNoteList.size();
                }

                @Override
                public @NonNull
                FooterNoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.initial_cost_footer_notes_item, parent, false);
                    return new FooterNoteHolder(view);
                }

                @Override
                public void onBindViewHolder(FooterNoteHolder holder, int position) {
                    Note item = footerNoteList.get(position);

                    holder.annotationText.setText(item.getAnnotation());
                    holder.noteText.setText(item.getNote());
                }
            });
        } else {
            footerNotes.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after the base onResume, so each resume logs both the class-name screen view
        // and this path; for example, rent id 42 gives "/detail/cost/?rent_id=42".
        AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/detail/cost/?rent_id=" + rent.getId());
    }

    /**
     * Looks up its TextViews once per inflated row, so rebinding on scroll only sets text.
     */
    static class CostItemHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView costText;
        private TextView annotationText;

        CostItemHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.name);
            costText = view.findViewById(R.id.cost);
            annotationText = view.findViewById(R.id.annotation);
        }
    }

    static class AssuranceCompanyHolder extends RecyclerView.ViewHolder {
        private TextView noteText;

        AssuranceCompanyHolder(View view) {
            super(view);

            noteText = view.findViewById(R.id.note);
        }
    }

    /**
     * Looks up R.id.note and R.id.annotation inside the footer-note row layout;
     * AssuranceCompanyHolder uses the same note id in its own layout.
     */
    static class FooterNoteHolder extends RecyclerView.ViewHolder {
        private TextView noteText;
        private TextView annotationText;

        FooterNoteHolder(View view) {
            super(view);

            noteText = view.findViewById(R.id.note);
            annotationText = view.findViewById(R.id.annotation);
        }
    }
}
