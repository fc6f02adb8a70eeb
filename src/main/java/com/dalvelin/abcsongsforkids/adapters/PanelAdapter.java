// Home sections: a heading and a horizontal row of tiles (the last one opens the More page), or a news row.
package com.dalvelin.abcsongsforkids.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.MoreDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.NewsDetailActivity;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.NewsItem;
import com.dalvelin.abcsongsforkids.model.PanelGroup;
import com.dalvelin.abcsongsforkids.model.PanelItem;
import com.dalvelin.abcsongsforkids.model.PanelResponse;
import com.dalvelin.abcsongsforkids.model.PanelSection;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.dalvelin.abcsongsforkids.utilities.RecyclerItemClickListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each section becomes one row, with a heading and an inner horizontal list that has its own
 * adapter. Binding a panel section whose group is not loaded starts a fetch; the result is written
 * into that group, and the whole list is then rebound.
 */
public class PanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Panel and news sections are told apart by these two view types.
     */
    private static final int TYPE_PANEL = 0;
    private static final int TYPE_NEWS = 1;

    private Context context;
    private Activity activity;
    private ArrayList<PanelSection> sections;
    private InterstitialAd interstitialAd;
    private LikesStore likesStore;
    private ApiService apiService;
    private DisplayImageOptions options;
    // Panel ids whose fetchPanels request is under way.
    private Set<Integer> reloading = new HashSet<>();

    public PanelAdapter(Context context, Activity activity, ArrayList<PanelSection> sections, InterstitialAd interstitialAd) {
        this.context = context;
        this.activity = activity;
        this.sections = sections;
        this.interstitialAd = interstitialAd;
        this.likesStore = new LikesStore(context);
        // One API client is made per adapter and used for every reload.
        this.apiService = ApiClientFactory.getClient(context).create(ApiService.class);
        this.options = MediaGridAdapter.imageOptions(R.drawable.media_grid_placeholder);
    }

    @Override
    public int getItemViewType(int position) {
        // Only NEWS sections get the news holder; every other type is treated as a panel.
        return sections.get(position).getType() == Constants.NEWS ? TYPE_NEWS : TYPE_PANEL;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder types use the same panel_section layout and differ only in how they bind.
        View view = LayoutInflater.from(context).inflate(R.layout.panel_section, parent, false);
        return viewType == TYPE_NEWS ? new NewsSectionHolder(view) : new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PanelSection section = sections.get(position);
        // NewsSectionHolder extends SectionHolder, so the news check must come first; otherwise a
        // news holder would be bound as a panel.
        if (holder instanceof NewsSectionHolder) {
            ((NewsSectionHolder) holder).bind(section);
            return;
        }
        SectionHolder sectionHolder = (SectionHolder) holder;
        sectionHolder.title.setText(section.getTitle());
        PanelGroup group = section.getPanelGroup();
        // With no group, the row is left empty and no reload is started.
        List<PanelItem> items = group != null ? group.getPanelItems() : new ArrayList<PanelItem>();
        // A new TileAdapter is made on every bind, so a recycled holder never shows another
        // section's tiles.
        sectionHolder.row.setAdapter(new TileAdapter(section, items));
        // The reload is set off by binding, and the reloading set filters out repeated binds while
        // a request is open.
        if (group != null && !group.isLoaded()) {
            reload(section);
        }
    }

    // Fetches the section's items again and replaces the group's tiles with them.
    private void reload(final PanelSection section) {
        // add returns false when the id is already present, so a second bind of panel 7 during its
        // open request returns here.
        if (!reloading.add(section.getPanelId())) {
            return;
        }
        apiService.fetchPanels(context.getResources().getString(R.string.username), context.getResources().getString(R.string.password),
                String.valueOf(section.getPanelId()), context.getPackageName()).enqueue(new Callback<PanelResponse>() {
            @Override
            public void onResponse(Call<PanelResponse> call, Response<PanelResponse> response) {
                // The id is cleared first on both paths, so a later bind can try again; on a null
                // body the group stays unloaded and is fetched again on its next bind.
                reloading.remove(section.getPanelId());
                if (response.body() == null || response.body().getPanels() == null) {
                    return;
                }
                ArrayList<PanelItem> items = new ArrayList<>();
                // Every returned media item is wrapped in a PanelItem, with its sort order as the
                // priority.
                for (MediaItem media : response.body().getPanels()) {
                    PanelItem item = new PanelItem();
                    item.setId(media.getId());
                    item.setTitle(media.getTitle());
                    item.setPriority(media.getSortOrder());
                    item.setMediaItem(media);
                    items.add(item);
                }
                Collections.sort(items, new Comparator<PanelItem>() {
                    @Override
                    public int compare(PanelItem lhs, PanelItem rhs) {
                        // Priorities are sorted ascending with compareTo rather than by
                        // subtraction, which could overflow; Collections.sort is stable, so equal
                        // priorities keep the server's order.
                        return Integer.valueOf(lhs.getPriority()).compareTo(rhs.getPriority());
                    }
                });
                // Trimming from the end after the sort keeps the lowest priorities; for example, 7
                // items with a limit of 5 lose the last 2. A limit of 0 or less removes every
                // item.
                while (items.size() > section.getSectionLimit()) {
                    items.remove(items.size() - 1);
                }
                // The More tile is added after trimming, so the row holds at most the limit plus
                // one tile, and More is always last.
                items.add(new PanelItem(true, section.getPanelId()));
                PanelGroup group = section.getPanelGroup();
                // The list is replaced in place, and it is the same list object that the bound
                // TileAdapter got from getPanelItems.
                group.getPanelItems().clear();
                group.getPanelItems().addAll(items);
                // Setting the loaded flag stops the next bind from fetching this group again.
                group.setLoaded(true);
                // The whole outer list rebinds, which gives each section a new TileAdapter.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<PanelResponse> call, Throwable t) {
                reloading.remove(section.getPanelId());
            }
        });
    }

    /**
     * The More page gets the section's id, title, description and related texts under these extra
     * keys.
     */
    private void openMore(PanelSection section) {
        Intent intent = new Intent(activity, MoreDetailActivity.class);
        intent.putExtra("panelID", section.getPanelId());
        intent.putExtra("panelName", section.getTitle());
        intent.putExtra("panelDes", section.getDescription());
        intent.putExtra("panelRelatedHeading", section.getRelatedHeading());
        intent.putExtra("panelRelatedDesc", section.getRelatedDescription());
        activity.startActivity(intent);
    }

    class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView row;

        SectionHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.panel_section_title);
            row = (RecyclerView) view.findViewById(R.id.panel_section_row);
            title.setTypeface(FontUtils.getTitleTypeface(context));
            // The horizontal layout manager is set once per holder, not per bind.
            row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    // A news section: the row style follows the "newspanelone"/"newspaneltwo" flags; a tap opens the news.
    class NewsSectionHolder extends SectionHolder {
        /**
         * The list starts empty, so a tap before bind falls outside the bounds check and is
         * ignored.
         */
        List<NewsItem> news = new ArrayList<>();

        NewsSectionHolder(View view) {
            super(view);
            // The listener is added once per holder and reads the news field at tap time, so after
            // a rebind the taps follow the new section's list.
            row.addOnItemTouchListener(new RecyclerItemClickListener(context, row, new RecyclerItemClickListener.OnItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions outside the list, such as -1 for a touch that is not on a child,
                    // are ignored.
                    if (position < 0 || position >= news.size()) {
                        return;
                    }
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("news", news.get(position));
                    activity.startActivity(intent);
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        }

        void bind(PanelSection section) {
            title.setText(section.getTitle());
            news = section.getNews();
            // Style two is used only when newspaneltwo is true and newspanelone is false; both
            // false or newspanelone true give style one.
            boolean styleOne = AppUtils.getBoolean(context, AppConstants.prefsName, "newspanelone")
                    || !AppUtils.getBoolean(context, AppConstants.prefsName, "newspaneltwo");
            int viewType = styleOne ? NewsAdapter.STYLE_ONE : NewsAdapter.STYLE_TWO;
            // The view type is written into the section's own NewsItem objects, which NewsAdapter
            // then reads through getItemViewType.
            for (NewsItem item : news) {
                item.setViewType(viewType);
            }
            // getDimension returns pixels as a float, and the cast truncates them.
            int width = (int) context.getResources().getDimension(styleOne ? R.dimen.news_first_style_width : R.dimen.new_second_style_width);
            int height = (int) context.getResources().getDimension(styleOne ? R.dimen.news_first_style_height : R.dimen.new_second_style_height);
            // The adapter gets the same list object whose items were just typed.
            row.setAdapter(new NewsAdapter(news, context, height, width));
        }
    }

    // The tiles of one section; the default item is the "More" tile.
    class TileAdapter extends RecyclerView.Adapter<TileHolder> {
        private PanelSection section;
        private List<PanelItem> items;

        TileAdapter(PanelSection section, List<PanelItem> items) {
            this.section = section;
            this.items = items;
        }

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(LayoutInflater.from(context).inflate(R.layout.panel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final TileHolder holder, int position) {
            PanelItem item = items.get(position);
            // The default item is the More tile that reload appends.
            if (item.isDefault()) {
                holder.title.setText(R.string.panel_more_title);
                // A pending image load from an earlier bind of this recycled holder is cancelled,
                // so it cannot overwrite the More image.
                ImageLoader.getInstance().cancelDisplayTask(holder.image);
                holder.image.setImageResource(R.drawable.panel_more_tile);
                // The heart is hidden here, and the media branch shows it again, since holders are
                // recycled.
                holder.fav.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMore(section);
                    }
                });
                return;
            }
            final MediaItem media = item.getMediaItem();
            holder.title.setText(item.getTitle());
            // The image is picked by tileImage and resolved by imageUrl, as in the grid.
            ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, MediaGridAdapter.tileImage(media)), holder.image, options);
            holder.fav.setVisibility(View.VISIBLE);
            // The heart shows favourite state from the shared store, and tapping it toggles that
            // state.
            MediaGridAdapter.showFavoriteState(likesStore, media, holder.fav);
            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaGridAdapter.toggleFavorite(likesStore, media, holder.fav);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No StartApp ad is passed, so only the interstitial is offered before the
                    // item opens.
                    MediaGridAdapter.openItem(activity, media, interstitialAd, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class TileHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        ImageView fav;

        TileHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.panel_item_image);
            title = (TextView) view.findViewById(R.id.panel_item_title);
            fav = (ImageView) view.findViewById(R.id.panel_item_fav);
            // The typeface is set once per tile holder.
            title.setTypeface(FontUtils.getBodyTypeface(context));
        }
    }
}
