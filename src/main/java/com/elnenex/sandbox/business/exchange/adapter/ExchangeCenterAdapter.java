/*
 * RecyclerView adapter for a list of GameBenefit rows, with support for header rows that show a
 * coin balance. getHeaderCount returns 0, so every position is an item row (type 2) and matches
 * its list index directly. Callers feed it through setList, setCoin and setHaveLikeInfo. Each item
 * row shows an image with a color placeholder, a name, a price and a like count. When a
 * HaveLikeResponse exists at that position, it also shows a like toggle. A like click flips that
 * response in place, updates the icon and count text, and reports the goodId to LikeClickListener.
 * A shared allowClickLike flag then blocks further like clicks until setHaveLikeInfo runs again.
 */
package com.elnenex.sandbox.business.exchange.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.base.SimpleBindingViewHolder;
import com.elnenex.sandbox.business.databinding.ItemExchangeCenterBinding;
import com.elnenex.sandbox.business.databinding.ItemExchangeCenterHeaderBinding;
import com.elnenex.sandbox.business.exchange.model.GameBenefit;
import com.elnenex.sandbox.business.exchange.model.HaveLikeResponse;
import com.elnenex.sandbox.business.model.ImageBean;

import java.util.List;

public class ExchangeCenterAdapter extends RecyclerView.Adapter<SimpleBindingViewHolder<ViewDataBinding>> {
    private List<GameBenefit> list;
    private long coin;
    private View.OnClickListener coinClickListener;
    private List<HaveLikeResponse> haveLikeList;
    private LikeClickListener likeClickListener;
    /**
     * Shared by all rows. It is set true only by setHaveLikeInfo and cleared by the first accepted
     * like click in any row.
     */
    private boolean allowClickLike;
    private ItemClickListener onItemClickListener;


    /**
     * Every position calculation subtracts this count or compares against it, so changing it
     * switches header rows on.
     */
    private int getHeaderCount() {
        return 0;
    }

    public interface ItemClickListener {
        void onItemClick(View view, GameBenefit gameBenefit);
    }

    public interface LikeClickListener {
        void onLikeAdded(int id);
        void onLikeRemoved(int id);
    }

    /**
     * Returns null for a negative index, a null list or an index past the end, rather than
     * throwing.
     */
    private GameBenefit getGameBenefit(int pos) {
        if (pos < 0) {
            return null;
        }
        if (list == null || pos >= list.size()) {
            return null;
        }
        return list.get(pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return getHeaderCount() +  (list == null ? 0 : list.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            // Type 1 is a header and type 2 is an item; onCreateViewHolder inflates the header
            // binding only for 1.
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Returns 2 for header positions and 1 for item positions.
     */
    public int getSpanSize(int position) {
        return position < getHeaderCount() ? 2 : 1;
    }

    public void setCoin(long coin) {
        this.coin = coin;
        // Only the header rows are refreshed, and only when there are some. With the count at 0,
        // the value is just stored.
        if(getHeaderCount() > 0) {
            notifyItemRangeChanged(0, getHeaderCount());
        }
    }

    public void setEarnCoinClickListener(View.OnClickListener onClickListener) {
        this.coinClickListener = onClickListener;
    }


    public void setHaveLikeInfo(List<HaveLikeResponse> haveLikeInfo) {
        this.haveLikeList = haveLikeInfo;
        // Reopens like clicks that were blocked after a previous click, and rebinds every row so
        // icons match the new list.
        this.allowClickLike = true;
        notifyDataSetChanged();
    }

    public void setLikeClickListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void setList(List<GameBenefit> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(SimpleBindingViewHolder<ViewDataBinding> holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            ItemExchangeCenterHeaderBinding binding = ((ItemExchangeCenterHeaderBinding)holder.getBinding());
            // The balance is shown as a plain decimal, with no "W" formatting.
            binding.tvMyCoin.setText(String.valueOf(coin));
            binding.tvEarnCoin.setOnClickListener(v -> {
                if (coinClickListener != null) {
                    coinClickListener.onClick(v);
                }
            });
        } else if (itemViewType == 2){
            // 减去前面header的个数
            ItemExchangeCenterBinding binding = ((ItemExchangeCenterBinding)holder.getBinding());
            // A null benefit gives a null URL and color, the default placeholder, "-" as the
            // price, and no name or like text.
            GameBenefit gameBenefit = getGameBenefit(position - getHeaderCount());
            ImageBean imageBean = gameBenefit == null ? null : gameBenefit.getImage();
            String image = imageBean == null ? null : imageBean.getUrl();
            String colorStr = imageBean == null ? null : imageBean.getColor();
            // Opaque ARGB fallback used when there is no color or parseColor rejects the string
            // with IllegalArgumentException.
            int color = 0xffe7dec4;
            if (colorStr != null) {
                try {
                    color = Color.parseColor(colorStr);
                } catch (IllegalArgumentException ignored) {}
            }
            Glide.with(binding.ivImage.getContext())
                    .load(image)
                    .placeholder(new ColorDrawable(color))
                    .into(binding.ivImage);
            if (gameBenefit != null) {
                binding.tvName.setText(gameBenefit.getName());
            }
            binding.tvCoinNum.setText(gameBenefit == null ? "-": String.valueOf(gameBenefit.getPrice()));
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The benefit captured at bind time is passed on, and it may be null.
                    onItemClickListener.onItemClick(v, gameBenefit);
                }
            });

            if (gameBenefit != null) {
                int totalLike = gameBenefit.getTotal_likes();
                String likeNum;
                // Below 10000 the count is shown whole; from 10000 it is divided by 10000 with one
                // decimal and a "W" suffix. For example, 9999 gives "9999", and 12345 gives
                // 1.2345, shown as "1.2W".
                if (totalLike < 10000) {
                    likeNum = String.format("%d", totalLike);
                } else {
                    likeNum = String.format("%.1fW", totalLike * 1.0f / 10000);
                }
                binding.tvLike.setText(likeNum);
            }

            // haveLikeList 可能尚未设置，此时为 null
            HaveLikeResponse haveLikeResponse = null;
            // Indexed by adapter position, which equals the list index while there are no headers.
            // A list that is missing or too short leaves the record null.
            if(haveLikeList != null && haveLikeList.size() > position){
                haveLikeResponse = haveLikeList.get(position);
            }

            if(haveLikeResponse == null){
                // With no like record the icon is hidden, and its click handler below returns
                // early.
                binding.ivLike.setVisibility(View.GONE);
            }else if(haveLikeResponse.has_like){
                binding.ivLike.setVisibility(View.VISIBLE);
                binding.ivLike.setImageResource(R.drawable.like_fill);
            }else{
                binding.ivLike.setVisibility(View.VISIBLE);
                binding.ivLike.setImageResource(R.drawable.like_stroke);
            }

            HaveLikeResponse finalHaveLikeResponse = haveLikeResponse;

            binding.ivLike.setOnClickListener(v -> {
                // Requires both a listener and a record for this row.
                if(likeClickListener == null || finalHaveLikeResponse == null) return;

                // 点击后不允许再次点击，直到 setHaveLikeInfo 重新把 allowClickLike 设为 true
                if(!allowClickLike) return;
                // Cleared before the listener runs, so a second tap anywhere in the list is
                // ignored until setHaveLikeInfo is called.
                allowClickLike = false;

                if(!finalHaveLikeResponse.has_like){
                    // The record is changed in place, so a rebind of this row shows the new icon.
                    // The count text is derived from getTotal_likes() plus one, and GameBenefit
                    // itself is not changed.
                    finalHaveLikeResponse.has_like = true;
                    binding.ivLike.setImageResource(R.drawable.like_fill);
                    if (gameBenefit != null) {
                        int totalLike = gameBenefit.getTotal_likes() + 1;
                        String likeNum;
                        if (totalLike < 10000) {
                            likeNum = String.format("%d", totalLike);
                        } else {
                            likeNum = String.format("%.1fW", totalLike * 1.0f / 10000);
                        }
                        binding.tvLike.setText(likeNum);
                    }
                    // Fires after the view has already been updated; the listener gets goodId, not
                    // the position.
                    likeClickListener.onLikeAdded(finalHaveLikeResponse.goodId);
                }else{
                    finalHaveLikeResponse.has_like = false;
                    binding.ivLike.setImageResource(R.drawable.like_stroke);
                    if (gameBenefit != null) {
                        int totalLike = gameBenefit.getTotal_likes() - 1;
                        // Keeps the shown count from going below zero. For example, a total of 0
                        // minus 1 gives -1, which is shown as 0.
                        if(totalLike < 0){
                            totalLike = 0;
                        }
                        String likeNum;
                        if (totalLike < 10000) {
                            likeNum = String.format("%d", totalLike);
                        } else {
                            likeNum = String.format("%.1fW", totalLike * 1.0f / 10000);
                        }
                        binding.tvLike.setText(likeNum);
                    }
                    likeClickListener.onLikeRemoved(finalHaveLikeResponse.goodId);
                }
            });

            // 扩大点赞按钮的点击区域，宽度为 0 时稍后重试
            View parent = (View) binding.ivLike.getParent();
            // The first attempt runs 500 ms after binding. Width stays 0 until the icon is laid
            // out, so the same runnable is reposted every 500 ms until a width appears. Each bind
            // posts its own runnable.
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int viewWidth = binding.ivLike.getWidth();
                    if(viewWidth == 0){
                        parent.postDelayed(this, 500);
                        return;
                    }
                    Rect bounds = new Rect();
                    // The hit rect is in the parent's coordinates, which is what TouchDelegate
                    // expects. Each side is pushed out by the icon's width; for example, a 40 px
                    // icon gains 40 px on every side, giving a 120 px wide area.
                    binding.ivLike.getHitRect(bounds);
                    bounds.left -= viewWidth;//这里设置左边的区域
                    bounds.top -= viewWidth;//这里设置上边的区域
                    bounds.right += viewWidth;//这里设置右边的区域
                    bounds.bottom += viewWidth;//这里设置底部的区域
                    TouchDelegate touchDelegate = new TouchDelegate(bounds, binding.ivLike);
                    // A view holds a single touch delegate, so this replaces whatever the parent
                    // had before.
                    parent.setTouchDelegate(touchDelegate);
                }
            }, 500);

        }
    }

    @Override
    public SimpleBindingViewHolder<ViewDataBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding;
        if (viewType == 1) {
            binding = ItemExchangeCenterHeaderBinding.inflate(layoutInflater, parent, false);
        } else {
            binding = ItemExchangeCenterBinding.inflate(layoutInflater, parent, false);
        }
        // One holder type wraps either binding, and onBindViewHolder casts it back by view type.
        return new SimpleBindingViewHolder<ViewDataBinding>(binding);
    }
}
