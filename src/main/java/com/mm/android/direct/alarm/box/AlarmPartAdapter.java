/*
 * Shows alarm parts in a RecyclerView as grid or list cells, choosing the layout from a field
 * rather than from the view type RecyclerView passes in. setParts copies the data and refreshes,
 * and the overridden create and bind calls hand off to createHolder and bindHolder. bindHolder
 * maps each part's numeric type to an icon. It uses the enabled and signal flags to decide whether
 * the icon is selected, whether the status text reads online or offline, and which low-power or
 * offline tag shows. Taps report the bound part through an optional OnItemClickListener.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;
import com.mm.device.AlarmPart;

import java.util.ArrayList;
import java.util.List;

class AlarmPartAdapter extends RecyclerView.Adapter {
    private List<AlarmPart> parts = new ArrayList<>();
    /**
     * 0 picks the grid cell layout and any other value picks the list cell layout. It is read only
     * when a holder is created, so it should be set before rows are first built, because existing
     * holders keep the layout they were made with.
     */
    private int viewType = 0;
    private Resources resources;
    private Context context;
    private LayoutInflater inflater;

    public AlarmPartAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(AlarmPart part);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to data are not seen until
     * setParts runs again; data must not be null, since addAll throws on null.
     */
    public void setParts(List<AlarmPart> data) {
        parts.clear();
        parts.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return parts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is passed on, but createHolder ignores it in favour of the field;
        // getItemViewType is not overridden, so every row has the same type.
        return createHolder(parent, viewType);
    }

    /**
     * Any of these lookups may return null because the grid and list layouts need not hold the
     * same ids, and bindHolder tests each view before using it.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView stateImage;
        TextView locationText;
        TextView defendText;
        ImageView stateTag;
        ImageView stateTag1;
        View background;

        public ItemViewHolder(View itemView) {
            super(itemView);
            stateImage = (ImageView) itemView.findViewById(R.id.state_img);
            locationText = (TextView) itemView.findViewById(R.id.location_text);
            defendText = (TextView) itemView.findViewById(R.id.defend_text);
            stateTag = (ImageView) itemView.findViewById(R.id.state_tagimg);
            stateTag1 = (ImageView) itemView.findViewById(R.id.state_tagimg1);
            background = itemView.findViewById(R.id.alarm_gridview_item_background);

        }
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        final View contentView;
        if (this.viewType == 0) {
            contentView = inflater.inflate(R.layout.alarm_gridview_item, parent, false);
        } else {
            contentView = inflater.inflate(R.layout.alarm_listview_item, parent, false);
        }
        return new ItemViewHolder(contentView);
    }

    public void bindHolder(final ItemViewHolder holder, int position) {
        final AlarmPart part = parts.get(position);

        // Types 5, 3, 13, 7, 9 and 11 count as active when they are merely enabled. Every other
        // type, including unknown ones that fall back to the PIR icon, must also report a good
        // signal. For example, a type 4 part that is enabled but has isSignalOk false gets the
        // door icon unselected.
        if (holder.stateImage != null) {
            boolean isSelect = false;
            if (part.getType() == 5) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_siren);
                isSelect = part.isEnabled();
            } else if (part.getType() == 3) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_control);
                isSelect = part.isEnabled();
            } else if (part.getType() == 13) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_wireless_repeater);
                isSelect = part.isEnabled();
            } else if (part.getType() == 7) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_panicbtn_selector);
                isSelect = part.isEnabled();
            } else if (part.getType() == 8) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_smartlock);
                isSelect = part.isEnabled() && (part.isSignalOk());
            } else if (part.getType() == 9) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_zone);
                isSelect = part.isEnabled();
            } else if (part.getType() == 11) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_flood_detector);
                isSelect = part.isEnabled();
            } else if (part.getType() == 4) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_door);
                isSelect = part.isEnabled() && (part.isSignalOk());
            } else if (part.getType() == 6) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_infra_red);
                isSelect = part.isEnabled() && (part.isSignalOk());
            } else if (part.getType() == 10) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_smoke_detector);
                isSelect = part.isEnabled() && (part.isSignalOk());
            } else if (part.getType() == 12) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_triple_tech_pir_detector);
                isSelect = part.isEnabled() && (part.isSignalOk());
            } else if (part.getType() == 14) {
                holder.stateImage.setImageResource(R.drawable.alarm_body_mobile_sensor);
                isSelect = part.isEnabled() && (part.isSignalOk());
            } else {
                holder.stateImage.setImageResource(R.drawable.alarm_body_pir);
                isSelect = part.isEnabled() && (part.isSignalOk());
            }
            holder.stateImage.setSelected(isSelect);
        }
        if (holder.locationText != null) {
            holder.locationText.setText(part.getName());
        }
        // This online rule differs from the icon rule: only types 5, 3, 7 and 11 skip the signal
        // check here. So an enabled type 13 or type 9 part with a bad signal shows a selected icon
        // yet reads offline.
        if (holder.defendText != null) {
            boolean isDefend = true;
            if (part.getType() == 5) {
                isDefend = part.isEnabled();
            } else if (part.getType() == 3) {
                isDefend = part.isEnabled();
            } else if (part.getType() == 7) {
                isDefend = part.isEnabled();
            } else if (part.getType() == 11) {
                isDefend = part.isEnabled();
            } else {
                isDefend = part.isEnabled() && (part.isSignalOk());
            }

            // Both branches set text and colour because the holder may be recycled from a row that
            // was in the other state.
            if (isDefend) {
                holder.defendText.setText(resources.getString(R.string.part_state_online));
                holder.defendText.setTextColor(context.getResources().getColor(R.color.country_select_recommend));
            } else {
                holder.defendText.setText(resources.getString(R.string.part_state_offline));
                holder.defendText.setTextColor(context.getResources().getColor(R.color.alarmbox_defend_text_color));
            }
        }
        // An enabled part shows the low-power tag only when isLowPower is true, and a disabled
        // part shows the offline tag unless it is type 9. Hidden tags use INVISIBLE, so they keep
        // their space in the cell.
        if (holder.stateTag != null) {
            if (part.isEnabled()) {
                if (part.isLowPower()) {
                    holder.stateTag.setImageResource(R.drawable.alarmlist_body_lowpower);
                    holder.stateTag.setVisibility(View.VISIBLE);
                } else {
                    holder.stateTag.setVisibility(View.INVISIBLE);
                }
            } else {
                if (part.getType() != 9) {
                    holder.stateTag.setImageResource(R.drawable.alarmlist_body_offline);
                    holder.stateTag.setVisibility(View.VISIBLE);
                } else {
                    holder.stateTag.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Follows the stateTag rules but hides with GONE. This branch also dims the name to 30%
        // opacity and unselects the background whenever the part is disabled or its signal is bad.
        // It uses locationText and background without null checks, so a layout that has
        // state_tagimg1 must contain both views.
        if (holder.stateTag1 != null) {
            if (part.isEnabled()) {
                if (part.isLowPower()) {
                    holder.stateTag1.setImageResource(R.drawable.alarmlist_body_lowpower);
                    holder.stateTag1.setVisibility(View.VISIBLE);
                } else {
                    holder.stateTag1.setVisibility(View.GONE);
                }
                if (part.isSignalOk()) {
                    holder.locationText.setAlpha(1.0f);
                    holder.background.setSelected(true);
                } else {
                    holder.locationText.setAlpha(0.3f);
                    holder.background.setSelected(false);
                }
            } else {
                if (part.getType() == 9) {
                    holder.stateTag1.setVisibility(View.GONE);
                } else {
                    holder.stateTag1.setImageResource(R.drawable.alarmlist_body_offline);
                    holder.stateTag1.setVisibility(View.VISIBLE);
                }
                holder.locationText.setAlpha(0.3f);
                holder.background.setSelected(false);
            }
        }
        // A new listener replaces any left on a recycled view and captures this row's part, so the
        // callback gets the part bound at this position; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(part);
                }
            }
        });
    }
}
