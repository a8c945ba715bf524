/*
 * Base for station lists that rebuild their own adapter and toggle an "empty list" label. onAttach
 * first calls setListener, which may set isLongListener, and then casts the host to
 * TextImageLongListener or TextImageListener; a host without that interface fails the cast.
 * Subclass onCreate sets which and theme. onCreateView finds the views and calls
 * setDatafromUpdateAdapter, which builds a new adapter through updateAdapter. Afterwards the
 * public notify methods swap a new list into that adapter and report the precise change, so none
 * of them may run before the view is created.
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
import android.widget.TextView;

import com.renlavia.mrp.interfaces.TextImageListener;
import com.renlavia.mrp.interfaces.TextImageLongListener;
import com.renlavia.mrp.serv.Conss;
import com.renlavia.mrp.serv.UtilRegTab;

import java.util.List;

public abstract class FragmentWithOwn extends Fragment {

    private TextImageListener mListener;
    private TextImageLongListener mTLongListener;
    private List<Station> items;
    private int which;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private boolean isLongListener;
    /**
     * Stored by the positional removal so the list-only insert can put an item back at the same
     * place; it is 0 until a removal happens.
     */
    private int mPositionOfDeleted;
    private TextView emptyTv;
    private int theme;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment, container, false);
        emptyTv = rootView.findViewById(R.id.emptylist_tv);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        // The view fields set above must exist before this call, since updateAdapter attaches the
        // new adapter to recyclerView.
        setDatafromUpdateAdapter();

        return rootView;
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setListener();
        // setListener must run first because it is what sets isLongListener.
        if (isLongListener) {
            mTLongListener = (TextImageLongListener) context;
        } else {
            mListener = (TextImageListener) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Both are cleared so the fragment keeps no reference to the host after detaching.
        mTLongListener = null;
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only long-click lists manage the empty label here; for the others its visibility is not
        // changed.
        if(isLongListener) {
            setVisibilityEmpty();
        }
    }

    private void newAdapter() {
        if (isLongListener) {
            // Only the long-click adapter receives the theme; its three callbacks are forwarded to
            // the host.
            adapter = new RecyclerViewAdapter(theme, items, which, new RecyclerViewAdapter.RecyclerLongClickListener() {
                @Override
                public void onLongClick(Station station, View descriptionTV, int pos) {
                    mTLongListener.onLongClick(station, descriptionTV, pos);
                }

                @Override
                public void onClickOnText(Station station) {
                    mTLongListener.onStationSelected(station);
                }

                @Override
                public void onClickOnImage(Station station, int pos) {
                    mTLongListener.onIsFavorite(station, pos);
                }
            });
        } else {
            adapter = new RecyclerViewAdapter(items, which, new RecyclerViewAdapter.RecyclerClickListener() {
                @Override
                public void onClickOnText(Station station) {
                    mListener.onStationSelected(station);
                }

                @Override
                public void onClickOnImage(Station station, int pos) {
                    mListener.onIsFavorite(station, pos);
                }
            });
        }
    }

    abstract void setDatafromUpdateAdapter();

    void setWhich(int w) {
        this.which = w;

    }


    private void setItems(List<Station> items) {
        this.items = items;
    }


    void setListener() {}

    abstract void setVisibilityEmpty();

    void setLongListener() {
        isLongListener = true;
    }

    public void setVisibleEmptyTv(int v) {
        emptyTv.setVisibility(v);
    }

    private void setAdapter() {
        recyclerView.setAdapter(adapter);

    }

    /**
     * Creates a whole new adapter each time rather than reusing the current one, so which and
     * theme must already be set.
     */
    void updateAdapter(List<Station> list) {
        setItems(list);
        newAdapter();
        setAdapter();
    }

    /**
     * Needs the adapter built by updateAdapter, so it only works after onCreateView.
     */
    void updateAdapterOnResume(List<Station> stations) {
        adapter.setItems(stations);
        adapter.notifyDataSetChanged();
    }

    public boolean isVisibleEmpty() {
        return emptyTv.getVisibility() == View.VISIBLE;
    }

    public void notifyAdapterItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * The index is looked up in the adapter's old list before the swap, because the removed
     * station is no longer in the new list; removing B from [A, B, C] reports position 1.
     */
    public void notifyAdapterItemRemoved(List<Station> list, Station station) {
        List<Station> temp = adapter.getItems();
        adapter.setItems(list);
        adapter.notifyItemRemoved(UtilRegTab.indexOfInOldList(temp, station));
    }

    public void notifyAdapterItemRemoved(List<Station> items, int pos) {
        adapter.setItems(items);
        adapter.notifyItemRemoved(pos);
        mPositionOfDeleted = pos;
    }

    public void notifyAdapterItemInserted(List<Station> list, Station station) {
        // The position is looked up in the new list, which contains the added station, and the
        // list then scrolls to it.
        int position = UtilRegTab.indexOfInOldList(list, station);

        adapter.setItems(list);
        adapter.notifyItemInserted(position);
        recyclerView.scrollToPosition(position);

    }

    /**
     * Pairs with the positional removal: after removing at position 2, this inserts at 2 and
     * scrolls there.
     */
    public void notifyAdapterItemInserted(List<Station> items) {
        adapter.setItems(items);
        adapter.notifyItemInserted(mPositionOfDeleted);
        recyclerView.scrollToPosition(mPositionOfDeleted);
    }

    void setTheme() {
        // Falls back to the dark theme when the fragment has no arguments.
        theme = Conss.DARK_THEME;
        if (getArguments() != null) {
            theme = getArguments().getInt(Conss.DARKORLIGHT);
        }
    }
}
