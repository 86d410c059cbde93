/*
 * Shows a list of media entries as RecyclerView cells. Each cell loads a rounded, center-cropped
 * thumbnail through Glide, passes clicks, long clicks and touches on to listeners set on the
 * adapter, and shows a numbered selection badge when more than one item may be picked. The
 * selection is kept as a list of adapter positions in the order they were picked, and that order
 * gives each badge its number. The adapter also feeds Glide's ListPreloader one model per position
 * and a request builder with the same cache signature used when binding. The fixed cell size is
 * applied only in onCreateViewHolder, so setupViewSize must run before cells are created.
 */
package com.velsadex.slib.mz.widget.medialib;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.mz.info.SMediaInfo;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SMediaLibViewAdapter extends RecyclerView.Adapter<SMediaLibViewAdapter.ViewHolder>
        implements ListPreloader.PreloadSizeProvider<SMediaInfo>, ListPreloader.PreloadModelProvider<SMediaInfo> {
    private static final String TAG = "SMediaLibViewAdapter";
    private static final boolean DEBUG = false;

    private Context mContext;
    /**
     * Stored as the caller passed it; its indices are the adapter positions kept in
     * mSelItemIndexList.
     */
    private final List<SMediaInfo> mMediaInfoList;
    /**
     * Margin in pixels, applied to all four sides of the thumbnail inside each cell.
     */
    private int mMarginSize;
    /**
     * Fixed cell extent along the scroll axis; zero or less keeps the size from the layout file.
     */
    private float mViewSize;
    /**
     * Upper bound on how many positions can be selected; badges appear only when this is greater
     * than 1.
     */
    private int mSelMax;
    /**
     * Selected positions in pick order; an entry's index plus one is the number shown on its
     * badge.
     */
    private List<Integer> mSelItemIndexList;
    private boolean mVertical = true;
    private static final int CORNER_RADIUS_DP = 2;

    private SMediaLibView.OnClickListener mOnClickListener = null;
    private SMediaLibView.OnLongClickListener mOnLongClickListener = null;
    private View.OnTouchListener mOnTouchListener = null;

    SMediaLibViewAdapter(Context context, List<SMediaInfo> mediaInfoList, int marginSize, int selMax) {
        mSelItemIndexList = new ArrayList<>();
        mContext = context;
        mMediaInfoList = mediaInfoList;
        mMarginSize = marginSize;
        mSelMax = selMax;
        mSelItemIndexList.clear();
        // Ids come from each item's raw id, so RecyclerView can match views to items across
        // notifyDataSetChanged calls.
        setHasStableIds(true);
    }

    /**
     * When vertical is true, vSize sets the cell height, and otherwise the cell width.
     */
    void setupViewSize(boolean vertical, float vSize) {
        mVertical = vertical;
        mViewSize = vSize;
    }

    void setOnClickListener(SMediaLibView.OnClickListener listener) {
        mOnClickListener = listener;
    }

    void setOnLongClickListener(SMediaLibView.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    /**
     * Returns items in pick order and skips stored positions that no longer fall inside the list,
     * for example after it shrank.
     */
    List<SMediaInfo> getSelectedItems() {
        List<SMediaInfo> medias = new ArrayList<>();
        for (Integer i : mSelItemIndexList) {
            if (i >= 0 && i < mMediaInfoList.size()) {
                medias.add(mMediaInfoList.get(i));
            }
        }
        return medias;
    }

    /**
     * Only adds a position: one already selected, or one picked once the limit is reached, changes
     * nothing. It never deselects.
     */
    void selectItem(int pos) {
        slog("selectItem " + pos);
        int index = mSelItemIndexList.indexOf(pos);
        slog("index " + index);
        if (index < 0) {
            if (mSelItemIndexList.size() < mSelMax) {
                mSelItemIndexList.add(pos);
                // A full refresh is needed because reaching the limit can hide badges on other
                // cells.
                notifyDataSetChanged();
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.slib_item_media_lib_recycle_view, viewGroup, false);
        final ViewHolder holder = new ViewHolder(itemView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        layoutParams.setMargins(mMarginSize, mMarginSize, mMarginSize, mMarginSize);
        holder.imageView.setLayoutParams(layoutParams);
        // The size is rounded to the nearest pixel, e.g. 120.4 gives 120 and 120.6 gives 121.
        if (mViewSize > 0) {
            ViewGroup.LayoutParams vLayoutParams = itemView.getLayoutParams();
            if (mVertical) {
                vLayoutParams.height = (int) (mViewSize + 0.5f);
            } else {
                vLayoutParams.width = (int) (mViewSize + 0.5f);
            }
            itemView.setLayoutParams(vLayoutParams);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int pos) {
        if (pos < mMediaInfoList.size()) {
            SMediaInfo mediaInfo = mMediaInfoList.get(pos);
            // The signature is built from the mime type, modified date and orientation, so an
            // edited or rotated file gets a new cache key and not the old thumbnail.
            MediaStoreSignature signature = new MediaStoreSignature(
                    mediaInfo.mimeType, mediaInfo.dateModified, mediaInfo.orientation);
            Glide.with(mContext).load(mediaInfo.uri).apply(new RequestOptions()
                    .centerCrop()
                    .transforms(new CenterCrop(), new RoundedCorners(SScreen.dp2Px(CORNER_RADIUS_DP)))
                    .signature(signature)).into(viewHolder.imageView);
            View itemView = viewHolder.getItemView();
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false when no listener is set, so the long press is not consumed;
                    // the second argument is always false here.
                    return null != mOnLongClickListener &&
                            mOnLongClickListener.onLongClick(mMediaInfoList.get(pos), false);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnClickListener) {
                        mOnClickListener.onClick(mMediaInfoList.get(pos), pos);
                    }
                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i(TAG, "onTouch " + event.getAction());
                    // Returning false lets the view's own click and long-click handling still run.
                    return null != mOnTouchListener && mOnTouchListener.onTouch(v, event);
                }
            });
            View sel = itemView.findViewById(R.id.item_lay_sel);
            int i = mSelItemIndexList.indexOf(pos);
            // Example with mSelMax 3: while fewer than 3 are picked every cell shows its badge,
            // and once 3 are picked only the selected cells keep one.
            if (mSelMax > 1 &&
                    (mSelItemIndexList.size() < mSelMax || i >= 0)) {
                sel.setVisibility(View.VISIBLE);
            } else {
                sel.setVisibility(View.GONE);
            }
            // Tapping the badge toggles selection. An add refreshes every cell only when it fills
            // the limit, so the other badges hide. A removal always refreshes, because later picks
            // move down one number.
            sel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = mSelItemIndexList.indexOf(pos);
                    if (i < 0 && mSelItemIndexList.size() < mSelMax) {
                        mSelItemIndexList.add(pos);
                        if (mSelItemIndexList.size() >= mSelMax) {
                            notifyDataSetChanged();
                        }
                    } else if (i >= 0) {
                        mSelItemIndexList.remove(i);
                        notifyDataSetChanged();
                    }
                    // The number view is looked up under the tapped badge view; if it is not found
                    // there, setupNumTextView gets null and does nothing.
                    TextView tvNum = v.findViewById(R.id.item_tv_num);
                    i = mSelItemIndexList.indexOf(pos);
                    setupNumTextView(tvNum, i);
                }
            });
            TextView tvNum = itemView.findViewById(R.id.item_tv_num);
            setupNumTextView(tvNum, i);
        }
    }

    /**
     * An index below zero gives an empty 15 dp unselected circle. Otherwise it shows a 20 dp
     * circle with index plus one, e.g. index 0 shows "1".
     */
    private void setupNumTextView(TextView tvNum, int index) {
        if (null != tvNum) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvNum.getLayoutParams();
            if (index < 0) {
                layoutParams.width = SScreen.dp2Px(15);
                layoutParams.height = SScreen.dp2Px(15);
                tvNum.setText("");
                tvNum.setBackgroundResource(R.drawable.xml_media_lib_unsel_bg);
            } else {
                layoutParams.width = SScreen.dp2Px(20);
                layoutParams.height = SScreen.dp2Px(20);
                tvNum.setText((index + 1) + "");
                tvNum.setBackgroundResource(R.drawable.xml_media_lib_sel_bg);
            }
            tvNum.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return mMediaInfoList.get(position).getRawId();
    }

    @Override
    public int getItemCount() {
        return mMediaInfoList.size();
    }

    @Override
    public int[] getPreloadSize(@NonNull SMediaInfo item, int adapterPosition, int perItemPosition) {
        return null;
    }

    @NonNull
    @Override
    public List<SMediaInfo> getPreloadItems(int position) {
        return Collections.singletonList(mMediaInfoList.get(position));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(@NonNull SMediaInfo item) {

        MediaStoreSignature signature = new MediaStoreSignature(
                item.mimeType, item.dateModified, item.orientation);
        // Uses the same signature fields as onBindViewHolder for the same item.
        return Glide.with(mContext).load(item.uri).apply(new RequestOptions()
                .centerCrop().signature(signature));
    }

    /**
     * Holds the cell view and its thumbnail ImageView, looked up once when the holder is built.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private View mItemView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            imageView = itemView.findViewById(R.id.item_iv_img);
        }

        View getItemView() {
            return mItemView;
        }
    }

    /**
     * Logs only when DEBUG is set, which it is not here.
     */
    private static void slog(String s) {
        if (DEBUG) {
            Log.i(TAG, s);
        }
    }
}
