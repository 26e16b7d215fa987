/*
 * Shows banners in a horizontal RecyclerView built in code. Each refreshBanners call starts a
 * BannerLoadTask whose onBannersLoaded replaces the contents of the shared banners list and
 * notifies the adapter. The adapter reads that list for the item count and for each image and
 * name. A tap hands the same list and the item's position to the host activity, if it implements
 * BannerViewNewCustom.BannerClickListener.
 */
package com.evrorex.maglibrary.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrorex.maglibrary.models.Banners;
import com.evrorex.maglibrary.views.BannerViewNewCustom;

import java.util.ArrayList;
import java.util.List;

import app.magazine.tasks.BannerLoadTask;

/**
 * The banner strip at the top of the home screen: a horizontal list of banner images, loaded
 * (and stored) by BannerLoadTask. A tap goes to the host activity's BannerClickListener.
 */
public class BannerFragment extends Fragment {

    /**
     * Shared by the load callback and the adapter. It is refilled in place rather than swapped, so
     * the adapter keeps seeing the same list object.
     */
    private final ArrayList<Banners> banners = new ArrayList<>();
    private BannerAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BannerAdapter();
        recyclerView.setAdapter(adapter);
        refreshBanners();
        return recyclerView;
    }

    public void refreshBanners() {
        // Without a context there is nothing to load with, for example before attach or after
        // detach.
        if (getContext() == null) {
            return;
        }
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new BannerLoadTask(getContext()) {
            @Override
            public void onBannersLoaded(List<Banners> items) {
                banners.clear();
                banners.addAll(items);
                // The null check covers a callback that arrives before onCreateView has created
                // the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            int width = parent.getResources().getDisplayMetrics().widthPixels;
            // Each banner is as wide as the screen and half as tall; a 1080 px wide screen gives
            // 1080x540.
            image.setLayoutParams(new RecyclerView.LayoutParams(width, width / 2));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            Glide.with(image).load(banners.get(position).getImage()).into(image);
            image.setContentDescription(banners.get(position).getName());
            image.setOnClickListener(v -> {
                // getAdapterPosition gives the holder's position at tap time, which stays correct
                // if the list changed after binding.
                if (getActivity() instanceof BannerViewNewCustom.BannerClickListener) {
                    ((BannerViewNewCustom.BannerClickListener) getActivity())
                            .onBannerClicked(banners, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }
    }
}
