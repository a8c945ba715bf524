/*
 * Adapts a list of Station objects to a RecyclerView, choosing the view holder class by a fragment
 * code fixed at construction, and filters rows by a case-insensitive substring match. Both
 * constructors keep the given list in two fields: `items` is what is shown and can be replaced by
 * filtering or setItems, while filterListDB stays the source every search runs against. getFilter
 * lazily creates one SearchFilter, whose performFiltering builds the matching list and whose
 * publishResults swaps it into items and redraws all rows.
 */
package com.renlavia.mrp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.renlavia.mrp.serv.Conss;

import java.util.ArrayList;
import java.util.List;

class RecyclerViewAdapter extends RecyclerView.Adapter<TextItemViewHolder> implements Filterable {

    private RecyclerClickListener mRecyclerclickListener;
    private RecyclerLongClickListener mRecyclerLongclickListener;
    private List<Station> items;
    /**
     * Holds the same list object passed to the constructor, so changes the caller makes to that
     * list show up in later searches.
     */
    private final List<Station> filterListDB;
    private SearchFilter mSearchFilter;
    private final int whichFragment;
    /**
     * Stays 0 with the first constructor; it is only handed to the holders of the long-click
     * cases.
     */
    private int theme;

    public RecyclerViewAdapter(List<Station> items, int which, RecyclerClickListener recyclerClickListener) {
        super();
        mRecyclerclickListener = recyclerClickListener;
        this.items = items;
        this.whichFragment = which;
        this.filterListDB = items;
    }

    public RecyclerViewAdapter(int theme, List<Station> items, int which, RecyclerLongClickListener recyclerClickListener) {
        super();
        mRecyclerLongclickListener = recyclerClickListener;
        this.items = items;
        this.whichFragment = which;
        this.filterListDB = items;
        this.theme = theme;
    }

    @Override
    public TextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_list_item, parent, false);
        TextItemViewHolder textItemViewHolder;

        // Choose the view holder type by the fragment code the adapter was created for
        switch (whichFragment) {
            case Conss.CHOOSE_DISTRICT_PH:
                textItemViewHolder = new TextItVHDistrPh(view, mRecyclerclickListener);
                break;

            case Conss.CHOOSE_ST:
                textItemViewHolder = new TextItVHStat(view, mRecyclerclickListener);
                break;

            case Conss.CHOOSE_REG:
                textItemViewHolder = new TextItVHReg(view, mRecyclerclickListener);
                break;

            case Conss.CHOOSE_FAV_ST:
                // CHOOSE_FAV_ST and CHOOSE_ST_LONG use the long-click listener, which only the
                // second constructor sets; the first leaves it null.
                textItemViewHolder = new TextItVHFav(theme, view, mRecyclerLongclickListener);
                break;

            case Conss.CHOOSE_DISTRICT_TAB:
                textItemViewHolder = new TextItVHDistrTab(view, mRecyclerclickListener);
                break;

            case Conss.CHOOSE_ST_LONG:
                textItemViewHolder = new TextItVHStat(theme, view, mRecyclerLongclickListener);
                break;

            default:
                textItemViewHolder = new TextItVHStat(view, mRecyclerclickListener);
        }
        return textItemViewHolder;
    }

    @Override
    public void onBindViewHolder(TextItemViewHolder holder, int position) {
        // Position indexes the currently shown list, so after filtering it refers to the filtered
        // list, not filterListDB.
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when filtering shrinks or reorders
        // the list.
        return position;
    }

    @Override
    public Filter getFilter() {
        if (mSearchFilter == null)
            mSearchFilter = new SearchFilter();
        return mSearchFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint yields filterListDB itself, so publishing it restores the
            // full list.
            if (constraint != null && constraint.length() > 0) {
                List<Station> filterList = new ArrayList<>();
                // Matching uses Station.toString on both sides upper-cased, so a constraint of "th
                // g" becomes "TH G" and matches a station whose text is "North Gate".
                for (int i = 0; i < filterListDB.size(); i++) {
                    //Search by Contains
                    if ((filterListDB.get(i).toString().toUpperCase()).contains(constraint.toString().toUpperCase()))
                        filterList.add(filterListDB.get(i));
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filterListDB.size();
                results.values = filterListDB;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores a List<Station> in values;
            // Filter runs performFiltering off the UI thread and publishResults on it.
            items = (List<Station>) results.values;
            notifyDataSetChanged();
        }
    }

    interface RecyclerClickListener {
        void onClickOnText(Station station);

        void onClickOnImage(Station station, int position);
    }

    /**
     * Extends the click interface, so an implementation must also handle text and image clicks.
     */
    interface RecyclerLongClickListener extends RecyclerClickListener {
        void onLongClick(Station station, View view, int position);
    }

    /**
     * Returns the currently shown list, which is the filtered one after a search.
     */
    List<Station> getItems() {
        return items;
    }

    /**
     * Replaces only the shown list, leaves filterListDB untouched and calls no notify method, so
     * the next empty search brings back the constructor's list.
     */
    void setItems(List<Station> items) {
        this.items = items;
    }
}
