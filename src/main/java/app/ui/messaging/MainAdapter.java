/*
 * Shows Message cards in a RecyclerView, styled the way DetailAdapter styles its rows, but each
 * card also sizes its root layout from the number of items. updateItems stores a list and a
 * palette value and rebinds all rows. onBindViewHolder first calls adjustRootWidth, which reads
 * the adapter's current items, and then bindContent. A tap on the card calls
 * MainClickListener.onItemClick and a tap on the cancel button calls onCancelClick, both with the
 * bound Message.
 */
package app.ui.messaging;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppColors;
import app.ui.AppDrawables;
import app.ui.AppLayouts;
import app.ui.ViewIds;
import com.energy.app.model.Message;
import energy.util.EnergyFormatter;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainViewHolder> {
    public List<Message> items;
    public MainClickListener listener;
    /**
     * A value of 2 selects the dark palette in bindContent; any other value, including the default
     * 1, selects the light one.
     */
    public int viewType;

    public interface MainClickListener {
        void onItemClick(Message item);
        void onCancelClick(Message item);
    }

    /**
     * This is an inner, non-static class so that adjustRootWidth can read the enclosing adapter's
     * items list.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public View statusBar;
        public View separator;
        public TextView titleView;
        public TextView detailView;
        public TextView dateView;
        public CardView card;
        public TextView cancelView;
        public FrameLayout rootLayout;

        public MainViewHolder(View itemView) {
            super(itemView);

            statusBar = itemView.findViewById(ViewIds.view);
            separator = itemView.findViewById(ViewIds.view_separator);
            titleView = itemView.findViewById(ViewIds.tv_title);
            detailView = itemView.findViewById(ViewIds.tv_detail);
            dateView = itemView.findViewById(ViewIds.tv_date);
            card = itemView.findViewById(ViewIds.cardView);
            cancelView = itemView.findViewById(ViewIds.tv_cancel);
            rootLayout = itemView.findViewById(ViewIds.rootLayout);
        }

        /**
         * item.getType() must be non-null, since each type check calls equals on it. Every view is
         * reset here because holders are recycled between items.
         */
        public final void bindContent(Message item, int viewType) {
            titleView.setText(item.getTitle());
            detailView.setText(item.getDetail());
            dateView.setText(EnergyFormatter.formatDateTime(itemView.getContext(), item.getDate()));

            // The type-to-color mapping matches DetailAdapter's exactly. A type outside it keeps
            // the bar's current color.
            if (item.getType().equals("BILLED_ACP") || item.getType().equals("BILLED_REJ"))
                statusBar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_type_billing));
            else if (item.getType().equals("WARNING"))
                statusBar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_type_warning));
            else if (item.getType().equals("BILLED"))
                statusBar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_type_billed));
            else if (item.getType().equals("OUTAGE"))
                statusBar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_type_outage));
            else if (item.getType().equals("SENTOUTAGE"))
                statusBar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_type_sentoutage));
            else if (item.getType().equals("NOTIOUTAGE"))
                statusBar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_type_notioutage));

            // Only a "NOTIOUTAGE" message with cancel status 0 shows the button; in every other
            // case it is GONE and takes no space.
            if (item.getType().equals("NOTIOUTAGE") && item.getCancelStatus() == 0)
                cancelView.setVisibility(View.VISIBLE);
            else
                cancelView.setVisibility(View.GONE);

            if(viewType == 2) {
                separator.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_limed_spruce));
                card.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_river_bed));
                detailView.setTextColor(Color.WHITE);
                dateView.setTextColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_koromiko));

                cancelView.setBackground(ContextCompat.getDrawable(itemView.getContext(), AppDrawables.bg_dark_stroke_white));
                cancelView.setTextColor(Color.WHITE);
            } else {
                separator.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_gallery));
                card.setCardBackgroundColor(Color.WHITE);
                detailView.setTextColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_tundora));
                dateView.setTextColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_gray));

                cancelView.setBackground(ContextCompat.getDrawable(itemView.getContext(), AppDrawables.bg_white_solid_stroke_red));
                cancelView.setTextColor(ContextCompat.getColor(itemView.getContext(), AppColors.color_type_notioutage));
            }

            // The cancel button sits inside itemView and has its own listener. A tap on the button
            // therefore reaches only onCancelClick, while taps elsewhere on the card reach
            // onItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancelClick(item);
                }
            });
        }

        // with more than one message the card is 32dp narrower than the screen
        public final void adjustRootWidth() {
            if (items.size() > 1) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // This converts 32dp to pixels. At density 2.75, 32 * 2.75 = 88, so on a
                // 1080-pixel-wide display the root becomes 992 pixels wide.
                int pixels = Math.round(itemView.getContext().getResources().getDisplayMetrics().density * 32);
                rootLayout.getLayoutParams().width = displayMetrics.widthPixels - pixels;
            } else {
                // A single item gets MATCH_PARENT. This reset matters because a recycled holder
                // may still carry the narrower width from an earlier, longer list.
                rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    public MainAdapter(MainClickListener listener) {
        this.items = new ArrayList<>();
        this.listener = listener;
        this.viewType = 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        // The width is recomputed on every bind because items.size() can change with each
        // updateItems call.
        holder.adjustRootWidth();
        holder.bindContent(items.get(position), viewType);
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The inflated layout must contain a FrameLayout with id rootLayout; otherwise rootLayout
        // is null and adjustRootWidth cannot set its width.
        View root = inflater.inflate(AppLayouts.layout_item_messaging_main, parent, false);
        return new MainViewHolder(root);
    }

    /**
     * The list is stored by reference. notifyDataSetChanged rebinds every visible row, so both a
     * new width rule and a new palette reach cards that were already shown.
     */
    public void updateItems(List<Message> items, int viewType) {
        this.items = items;
        this.viewType = viewType;
        notifyDataSetChanged();
    }
}
