/*
 * Base for lists whose items are set once in onCreate and turned into an adapter in onCreateView.
 * onAttach calls the abstract setListener, which decides whether the host is cast to
 * RegionListener or TextImageListener. Region lists forward text taps as region selections and
 * ignore image taps. The notify methods change the adapter's list or report changed rows. onResume
 * scrolls to a station that an outside caller stored, if that station is found in the items.
 */
package com.renlavia.mrp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlavia.mrp.interfaces.RegionListener;
import com.renlavia.mrp.interfaces.TextImageListener;
import com.renlavia.mrp.serv.UtilRegTab;

import java.util.List;

public abstract class FragmentWithoutOwn extends Fragment {

    private TextImageListener mTListener;
    private RegionListener mRListener;
    private List<Station> items;
    private int which;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private boolean isRegListener;
    /**
     * Set from outside, and read on every resume to scroll the list back to this station.
     */
    private Station stationForRegionTabletOnSaved;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // isRegListener is already known because onAttach ran earlier, and items and which were
        // set in the subclass onCreate.
        newAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setListener();
        if (isRegListener) {
            mRListener = (RegionListener) context;
        } else {
            mTListener = (TextImageListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRListener = null;
        mTListener = null;
    }



    /**
     * A null station is ignored. The row is searched in the items field first using List.indexOf;
     * if it is not found there, the adapter's current list is searched instead.
     */
    public void notifyAdapterItemChanged(Station station) {
        if (station != null) {
            if (items.indexOf(station) == -1) {
                adapter.notifyItemChanged(UtilRegTab.indexOfInOldList(adapter.getItems(), station));
            } else {
                adapter.notifyItemChanged(items.indexOf(station));
            }
        }
    }
    public void notifyAdapterItemChanged(int pos) {
         adapter.notifyItemChanged(pos);
    }

    private void newAdapter() {
        if (isRegListener) {
            // Region lists leave image taps unhandled.
            adapter = new RecyclerViewAdapter(items, which, new RecyclerViewAdapter.RecyclerClickListener() {
                @Override
                public void onClickOnText(Station station) {
                    mRListener.onRegionSelected(station);
                }

                @Override
                public void onClickOnImage(Station station, int pos) {

                }

            });
        } else {
            adapter = new RecyclerViewAdapter(items, which, new RecyclerViewAdapter.RecyclerClickListener() {
                @Override
                public void onClickOnText(Station station) {
                    mTListener.onStationSelected(station);
                }

                @Override
                public void onClickOnImage(Station station, int pos) {
                    mTListener.onIsFavorite(station, pos);
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls only when the saved station is found in items.
        if (stationForRegionTabletOnSaved != null) {
            int index = UtilRegTab.indexOfInOldList(items, stationForRegionTabletOnSaved);
            if (index != -1) {
                recyclerView.scrollToPosition(index);
            }
        }
    }

    void setWhich(int w) {
        this.which = w;
    }


    /**
     * Only stores the list, so it must be called before onCreateView builds the adapter.
     */
    void setItems(List<Station> items) {
        this.items = items;
    }


    abstract void setListener();
    void setRegListener() {
        isRegListener = true;
    }

    public void setStationForRegionTabletOnSaved(Station stationForRegionTabletOnSaved) {
        this.stationForRegionTabletOnSaved = stationForRegionTabletOnSaved;
    }

    /**
     * The items field keeps the list from onCreate, so later lookups that use items still search
     * that earlier list.
     */
    public void notifyStationsChanged(List<Station> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
    /**
     * The row index comes from the items field, not from the list just passed in.
     */
    public void notifyAdapterItemChanged(List<Station> list, Station station) {
        adapter.setItems(list);
        adapter.notifyItemChanged(UtilRegTab.indexOfInOldList(items, station));
    }

}
