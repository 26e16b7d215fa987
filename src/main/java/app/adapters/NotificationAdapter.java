/*
 * Shows push notifications in a RecyclerView, one row per model, with an icon, title, message,
 * optional image, time and an unread dot. The hosting Context must implement
 * OnNotificationActionListener, which receives row taps. The adapter keeps its own list: setItems
 * replaces it and removeItem shrinks it. Positions passed to removeItem, refreshItem and the
 * listener index that list. A shared selectionMode flag switches every row between two modes: in
 * normal mode a tap marks the item read, and in selection mode rows show a delete button and taps
 * are reported as actions.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.PushNotificationModel;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnNotificationActionListener listener;
    private ArrayList<PushNotificationModel> notifications = new ArrayList<>();
    private com.bumptech.glide.RequestManager imageLoader;
    private ImageLoader mediaLoader;
    private boolean selectionMode = false;

    public NotificationAdapter(Context context, ArrayList<PushNotificationModel> notifications) {
        // The cast throws ClassCastException unless the Context implements
        // OnNotificationActionListener, so the listener is non-null after construction.
        listener = (OnNotificationActionListener) context;
        imageLoader = com.bumptech.glide.Glide.with(context);
        // Copies the element references into the adapter's own list, so later changes to the
        // caller's list are not shown until setItems is called.
        this.notifications.addAll(notifications);
        mediaLoader = new ImageLoader(context);
    }

    /**
     * Sets the read status in the model and reports it to the listener. It does not rebind the
     * row, so the unread dot stays until the row is rebound, for example by refreshItem.
     */
    private void markAsRead(int position) {
        notifications.get(position).setReadStatus("1");
        if (listener != null) listener.onItemRead(position, notifications.get(position));
    }

    public void removeItem(int adapterPosition) {
        // The position must be in range or remove throws; notifyItemRemoved then lets RecyclerView
        // shift the later rows without rebinding everything.
        notifications.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Every visible row changes its delete button and unread dot, hence the full
     * notifyDataSetChanged.
     */
    public void setSelectionMode(boolean selected) {
        selectionMode = selected;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<PushNotificationModel> pushNotifications) {
        notifications.clear();
        notifications.addAll(pushNotifications);
        notifyDataSetChanged();
    }

    public void refreshItem(int adapterPosition) {
        notifyItemChanged(adapterPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;

        PushNotificationModel pushNotification = notifications.get(position);
        // Type and read status must be non-null, since equals is called on them. Types not listed
        // here fall through to the default icon.
        if (notifications.get(position).getType().equals("9")) {
            imageLoader.load(R.drawable.group_icon1).into(viewHolder.iconView);
        } else if (pushNotification.getType().equals("2")) {
            imageLoader.load(R.drawable.magazine_push).into(viewHolder.iconView);
        } else if (pushNotification.getType().equals("6")) {
            imageLoader.load(R.drawable.search_push).into(viewHolder.iconView);
        } else if (pushNotification.getType().equals("7")) {
            imageLoader.load(R.drawable.article_push).into(viewHolder.iconView);
        } else if(pushNotification.getType().equals("3")){
            imageLoader.load(R.drawable.news_push).into(viewHolder.iconView);
        }else {
            imageLoader.load(R.drawable.notification_type1).into(viewHolder.iconView);
        }
        viewHolder.titleView.setText(pushNotification.getTitle());
        viewHolder.messageView.setText(pushNotification.getMessage());

        // Each branch sets both the delete button and the dot because recycled holders keep the
        // visibility left by their previous row.
        if (!selectionMode) {
            viewHolder.deleteButton.setVisibility(View.GONE);
            // Statuses "0" and "2" show the dot; any other value, including the "1" set by
            // markAsRead, hides it.
            if (notifications.get(position).getReadStatus().equals("0")
                    || notifications.get(position).getReadStatus().equals("2")) {
                viewHolder.readStatusView.setVisibility(View.VISIBLE);
                viewHolder.readStatusView.setBackgroundResource(R.drawable.rounded_blue);
            } else {
                viewHolder.readStatusView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.readStatusView.setVisibility(View.GONE);
        }

        // Null or empty media hides the image view, so a recycled row does not keep an earlier
        // item's image area.
        if (pushNotification.getMedia() != null && !pushNotification.getMedia().equals("")) {
            viewHolder.mediaView.setVisibility(View.VISIBLE);
            mediaLoader.loadImage(pushNotification.getMedia(), viewHolder.mediaView);
        } else viewHolder.mediaView.setVisibility(View.GONE);

        Uri data = null;

        if (pushNotification.getData() != null && !pushNotification.getData().isEmpty())
            data = Uri.parse(pushNotification.getData());
        // A deep link in the notification data overrides the icon chosen by type
        if (data != null) {
            // Only the hosts and paths tested below change the icon; for any other link, or an
            // unparsable one with a null host, the type-based icon chosen above stays.
            String host = data.getHost();
            if ("magazine".equalsIgnoreCase(host)) {
                imageLoader.load(R.drawable.notification_type3).into(viewHolder.iconView);
            } else if ("www.publisher.example".equalsIgnoreCase(host)) {
                List<String> pathSegments = data.getPathSegments();
                if (pathSegments != null && pathSegments.size() > 0) {
                    if (pathSegments.get(0).equalsIgnoreCase("articles")) {
                        imageLoader.load(R.drawable.notification_type2).into(viewHolder.iconView);
                    } else if (pathSegments.get(0).equalsIgnoreCase("gold")) {
                        imageLoader.load(R.drawable.notification_type4).into(viewHolder.iconView);
                    } else if (pathSegments.size() > 1 && pathSegments.get(1).equalsIgnoreCase("mag")) {
                        imageLoader.load(R.drawable.notification_type3).into(viewHolder.iconView);
                    } else if (pathSegments.get(0).equalsIgnoreCase("u")) {
                        imageLoader.load(R.drawable.notification_type5).into(viewHolder.iconView);
                    }
                }
            }
        }

        viewHolder.timeView.setText(AppUtils.formatTime(pushNotification.getPd()));


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored because every row uses one layout. attachToRoot is false because
        // RecyclerView attaches the row itself, while parent is still passed so the layout's
        // params resolve.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gcmpush_adapter_new, parent, false);
        return new NotificationViewHolder(view);
    }

    public interface OnNotificationActionListener {
        void onItemAction(PushNotificationModel notification, int adapterPosition);

        void onItemRead(int adapterPosition, PushNotificationModel notification);
    }

    /**
     * Non-static, so its click listeners read the adapter's selectionMode and notifications at
     * click time rather than at bind time.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ImageView deleteButton;
        private AppCompatTextView messageView;
        private AppCompatTextView titleView;
        private ImageView mediaView;
        private View readStatusView;
        private AppCompatTextView timeView;


        public NotificationViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.notification_msg_icon);
            messageView = itemView.findViewById(R.id.notification_push_msg);
            timeView = itemView.findViewById(R.id.notification_push_time);
            titleView = itemView.findViewById(R.id.notification_push_title);
            readStatusView = itemView.findViewById(R.id.notification_read_status);
            deleteButton = itemView.findViewById(R.id.delete_image);
            mediaView = itemView.findViewById(R.id.notification_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionMode) {
                        // NO_POSITION means the row is no longer bound to an item, such as during
                        // removal, so the tap is ignored rather than indexing the list with -1.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        listener.onItemAction(notifications.get(getAdapterPosition()), getAdapterPosition());
                    } else {
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) return;
                        markAsRead(adapterPosition);
                    }
                }
            });

            // The delete button is visible only in selection mode, and it reports the same action
            // as a row tap there.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onItemAction(notifications.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
