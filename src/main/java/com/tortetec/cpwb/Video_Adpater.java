/*
 * Binds a list of ListItem to a RecyclerView: each row inflates item_view, shows the item's name
 * and reports a tap by position to the listener set with setOnItemOclickListener. The adapter
 * keeps the caller's list itself rather than a copy of its own, so setData and removeItem change
 * what it shows, and the caller must then notify the RecyclerView.
 */
package com.tortetec.cpwb;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cpwb.dyfz.R;
import com.tortetec.album.ListItem;

import java.util.ArrayList;

/**
 * The file grid: one item_view per ListItem, showing its name. A tap calls onItemlick with the
 * item's position.
 */
public class Video_Adpater extends RecyclerView.Adapter<Video_Adpater.Holder> {
    private Context mContext;
    private ArrayList<ListItem> mList;
    private onItemClickListener mListener;

    public interface onItemClickListener {
        void click(int position);

        void onItemlick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView text;

        Holder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.tab_text);
        }
    }

    public Video_Adpater(Context context, ArrayList<ListItem> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Swaps only the list reference without notifying, so a notify call must follow for the rows
     * to redraw.
     */
    public void setData(ArrayList<ListItem> list) {
        mList = list;
    }

    /** Removes the item from the list; the caller notifies the change. */
    public void removeItem(int position) {
        mList.remove(position);
    }

    public void setOnItemOclickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.text.setText(mList.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onItemlick is called from a tap; click is not called anywhere in this
                // adapter.
                mListener.onItemlick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list, so it must match what the RecyclerView was last
        // notified of.
        return mList.size();
    }
}
