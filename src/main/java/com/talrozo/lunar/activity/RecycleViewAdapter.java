/*
 * Binds the cards of one group into a RecyclerView. lists holds the groups and groupIndex picks
 * one, and both the item count and each bound row read that group's cards. Images load through
 * xUtils BitmapUtils, and taps and long presses go to one optional listener.
 */
package com.talrozo.lunar.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talrozo.lunar.R;
import com.talrozo.lunar.bean.SceneCard;

import java.util.List;

/**
 * 情景卡片小卡片列表：显示所选分组（0 自然，1 放松）中的卡片
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder> {

    private List<SceneCard> lists;
    private Context context;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /**
     * Index into lists; it must be in range whenever the view counts or binds items.
     */
    private int groupIndex = 0;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecycleViewAdapter(List<SceneCard> lists, Context context) {
        this.lists = lists;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // 与大卡片同一个缓存目录
        bitmapUtils = new BitmapUtils(context, context.getExternalFilesDir(null).getAbsolutePath() + "/");
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * 选中的分组，刷新前调用
     */
    public void setGroupIndex(int groupIndex) {
        // Changing the group alone does not redraw anything; item count and rows are only read
        // again after the adapter is notified.
        this.groupIndex = groupIndex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_sm_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SceneCard.Card card = lists.get(groupIndex).getCards().get(position);
        holder.tv_sm_card_name.setText(card.getName());
        // BitmapUtils loads card.getSm_image() into the view, using the external files directory
        // given in the constructor as its cache.
        bitmapUtils.display(holder.iv_sm_card, card.getSm_image());
        // Listeners are set again on each bind and replace those of the recycled view, so a row
        // never reports a card it no longer shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, not captured at bind time, so it stays
                    // right after items move; it is NO_POSITION (-1) while the holder is unbound.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so a click is not also reported.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the selected group's cards, e.g. a group with 4 cards shows 4 rows.
        return lists.get(groupIndex).getCards().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_sm_card;
        TextView tv_sm_card_name;

        public MyViewHolder(View view) {
            super(view);
            iv_sm_card = view.findViewById(R.id.iv_sm_card);
            tv_sm_card_name = view.findViewById(R.id.tv_sm_card_name);
        }
    }
}
