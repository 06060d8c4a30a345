/*
 * Shows tags in a grid with a delete mode that the user toggles by long-pressing any tag name.
 * Outside delete mode, a tap on a name goes to the listener. In delete mode, the delete icon on
 * every cell is shown and only taps on it go to the listener. The tag list and the filter come
 * from the caller and are held by reference, and callbacks receive positions in that list.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.activity.TagEditActivity;
import com.nordenia.superseller.vo.TagVO;

import java.util.List;

public class TagEditGridAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Shared by all cells. Every change redraws the grid, so all delete icons show or hide
     * together.
     */
    private boolean isDelete = false;
    private List<TagVO> data;
    private TagEditActivity.TagFilter filter;
    private OnTagItemClickListener listener;

    public TagEditGridAdapter(Context context, List<TagVO> data, TagEditActivity.TagFilter filter) {
        this.data = data;
        this.context = context;
        this.filter = filter;
    }

    public void setDeleteMode(boolean isDel) {
        isDelete = isDel;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return isDelete;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TagVO getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_now_tag_gridlayout, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_tv);
            holder.addIv = (ImageView) convertView.findViewById(R.id.item_iv);
            holder.delIv = (ImageView) convertView.findViewById(R.id.del_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTv.setText(getItem(position).name);
        // Visibility is set in both cases because a recycled cell keeps its last state.
        if (isDelete) {
            holder.delIv.setVisibility(View.VISIBLE);
        } else {
            holder.delIv.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind, so the captured position matches the cell's
        // current item.
        holder.nameTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean bool = isDeleteMode();
                // Flips the mode for the whole grid. Returning true consumes the press, so no
                // click follows it.
                setDeleteMode(!bool);
                return true;
            }
        });

        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name taps are dropped in delete mode or when no listener is set.
                if (!isDeleteMode()) {
                    if (listener != null)
                        listener.onTagNameClick(position);
                }
            }
        });

        holder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete taps count only in delete mode.
                if (isDeleteMode()) {
                    if (listener != null)
                        listener.onDelButtonClick(position);
                }
            }
        });

        return convertView;
    }

    public void setListener(OnTagItemClickListener listener) {
        this.listener = listener;
    }

    private static class ViewHolder {
        public TextView nameTv;
        public ImageView addIv;
        public ImageView delIv;
    }

    /**
     * Both callbacks get the cell's position in the adapter's list.
     */
    public interface OnTagItemClickListener {
        void onTagNameClick(int position);

        void onDelButtonClick(int position);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

}
