/*
 * Shows a list of Message rows in a RecyclerView, each with a title, detail text, formatted date
 * and a colored status bar. updateItems swaps in a new list and a color scheme value, then rebinds
 * every row. onBindViewHolder passes each row's Message and that shared scheme value to
 * DetailViewHolder.bindContent, which sets the text, the colors and the cancel button. Only the
 * cancel button reports clicks, through the OnDetailClickListener given to the constructor.
 */
package app.ui.messaging;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
    /**
     * This is the list reference passed to updateItems, not a copy, so the caller's later changes
     * to that list show up at the next bind.
     */
    public List<Message> items;
    public OnDetailClickListener listener;
    /**
     * This is the color scheme for all rows, not RecyclerView's item view type. bindContent uses
     * the dark palette for 2 and the light one for any other value, including the default 1.
     */
    public int viewType;

    public interface OnDetailClickListener {
        void onItemClick(Message item);
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public View statusBar;
        public View separator;
        public TextView titleView;
        public TextView detailView;
        public TextView dateView;
        public CardView card;
        public TextView cancelView;

        public DetailViewHolder(View itemView) {
            super(itemView);

            statusBar = itemView.findViewById(ViewIds.view);
            separator = itemView.findViewById(ViewIds.view_separator);
            titleView = itemView.findViewById(ViewIds.tv_title);
            detailView = itemView.findViewById(ViewIds.tv_detail);
            dateView = itemView.findViewById(ViewIds.tv_date);
            card = itemView.findViewById(ViewIds.cardView);
            cancelView = itemView.findViewById(ViewIds.tv_cancel);
        }

        /**
         * Holders are recycled, so each call sets the status bar, the cancel button's visibility,
         * the palette and the click handler afresh. item.getType() must be non-null, because every
         * branch calls equals on it.
         */
        public final void bindContent(Message item, int viewType) {
            titleView.setText(item.getTitle());
            detailView.setText(item.getDetail());
            dateView.setText(EnergyFormatter.formatDateTime(itemView.getContext(), item.getDate()));

            // Types are matched by exact, case-sensitive string, and "BILLED_ACP" and "BILLED_REJ"
            // share one color. A type that matches no branch leaves the bar at whatever color it
            // already had.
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

            // The cancel button shows only for "NOTIOUTAGE" with cancel status 0. For example,
            // "NOTIOUTAGE" with status 1, or "OUTAGE" with status 0, gets GONE, which also frees
            // the button's space in the layout.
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

            // Each bind replaces the previous listener, so a click always reports the Message
            // currently bound to this holder.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public DetailAdapter(OnDetailClickListener listener) {
        this.items = new ArrayList<>();
        this.listener = listener;
        this.viewType = 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        holder.bindContent(items.get(position), viewType);
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(AppLayouts.layout_item_messaging_detail, parent, false);
        return new DetailViewHolder(root);
    }

    public void updateItems(List<Message> items, int viewType) {
        this.items = items;
        this.viewType = viewType;
        // A full rebind is needed because a changed viewType alters every row's colors, not only
        // the rows whose data changed.
        notifyDataSetChanged();
    }
}
