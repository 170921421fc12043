/*
 * Shows a forum's statistics as a list inside a card, loading them off the main thread. When the
 * activity is created, the fragment reads the module id from its arguments, looks up the account
 * in the forum cache and starts a StatisticsLoadTask; the refresh menu item and an activity result
 * with request code 111 each start another. The task fetches statistics in the background, then on
 * the main thread turns each non-null count into a label/value row. It hands those rows to a
 * StatisticsCard and shows either the card or the empty view before fading out the progress bar.
 * StatisticsCard builds a themed header and one RowCard per row, and tapping a row toasts its full
 * value.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsItem;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.manager.ForumCache.ServiceResult;
import com.wellaren.util.AsyncTaskBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.money.gov.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Hidden until a load produces at least one row, and hidden again whenever a load fails or
     * yields no rows.
     */
    private CardViewNative statisticsCardView;
    protected ApplicationContext app;
    /**
     * The most recently started load; the refresh handler reads its status so that two loads do
     * not run at once from the menu.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Key into the forum cache, set from the ARG_MODULE_ID argument; every background load uses
     * it, so it must be set before a task starts.
     */
    protected long moduleId;
    /**
     * Cached account for the module; its statistics field decides whether the configuration must
     * be loaded before the statistics request.
     */
    private ForumAccount forumModule;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Options-menu callbacks only reach this fragment because setHasOptionsMenu is enabled
        // here.
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.app = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme string "DARK" selects the dark layout; any other value, including a different
        // case, falls through to the light one.
        if (this.app.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null here; if the key is absent, getLong returns 0.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.forumModule = app.forumCache.getAccount(moduleId);
        // These views are looked up through the activity rather than the fragment's own view, so
        // the ids must be unique in the activity's hierarchy.
        this.statisticsCardView = this.getActivity().findViewById(R.id.card_statistics_stats);
        // Both views stay hidden until onPostExecute decides which of them applies.
        this.statisticsCardView.setVisibility(View.GONE);
        this.emptyView = this.getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);
        // The first load starts here, after the views it touches have been found.
        this.loadTask = new StatisticsLoadTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // The refresh icon colour is chosen to contrast with the action bar background: white
            // when the contrast colour is white, black otherwise.
            if (ColorUtils.getContrastColor(Color.parseColor(this.app.config.theme.ActionBarBgColor)) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception e) {
            // A malformed colour string makes parseColor throw; the exception is reported and the
            // icon defined in the menu resource stays.
            ErrorReporter.report(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item.getItemId() == R.id.menu_refresh) {
            // A new load starts only when none exists or the previous one has finished, so
            // repeated taps while loading are ignored.
            if (this.loadTask == null || this.loadTask.status == AsyncTaskBase.Status.FINISHED) {
                this.loadTask = new StatisticsLoadTask();
                this.loadTask.execute();
            }
        }

        // The superclass result is returned even for the refresh item, so the press is not
        // reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request code reloads unconditionally, without the finished-task check used by the
        // refresh item.
        if (requestCode == 111) {
            this.loadTask = new StatisticsLoadTask();
            this.loadTask.execute();
        }
    }

    /**
     * Fetches statistics on a background thread and builds the card on the main thread; it keeps
     * no state of its own apart from what AsyncTaskBase provides.
     */
    private final class StatisticsLoadTask extends AsyncTaskBase {
        @Override
        protected final Object doInBackground() {
            return this.loadStatistics();
        }

        @Override
        protected final void onPostExecute(Object rs) {
            // A null result means loadStatistics caught an exception.
            ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) rs;
            // The task can finish after the fragment is detached, and getString below would then
            // fail, so nothing is updated.
            if (!ForumStatisticsFragment.this.isAdded()) {
                return;
            }
            // Failure, an unsuccessful response and missing data are all shown the same way: the
            // card is hidden and the empty view is shown.
            if (result == null || !result.success || result.data == null) {
                ForumStatisticsFragment.this.statisticsCardView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // Show message
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(ForumStatisticsFragment.this.getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            } else {
                // The default DecimalFormat uses locale grouping, so a count of 1234567 shows as
                // "1,234,567" in an English locale.
                DecimalFormat formatter = new DecimalFormat();

                List<StatisticsItem> rows = new ArrayList<>();

                // Each statistic becomes a row only when the server supplied it, so the row order
                // is fixed but rows may be missing.
                if (result.data.totalThreads != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
                    item.value = formatter.format(result.data.totalThreads);
                    rows.add(item);
                }

                if (result.data.totalPosts != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
                    item.value = formatter.format(result.data.totalPosts);
                    rows.add(item);
                }

                if (result.data.totalMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = ForumStatisticsFragment.this.getString(R.string.total_members);
                    item.value = formatter.format(result.data.totalMembers);
                    rows.add(item);
                }

                if (result.data.activeMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = ForumStatisticsFragment.this.getString(R.string.active_members);
                    item.value = formatter.format(result.data.activeMembers);
                    rows.add(item);
                }

                if (result.data.totalOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = ForumStatisticsFragment.this.getString(R.string.total_online);
                    item.value = formatter.format(result.data.totalOnline);
                    rows.add(item);
                }

                if (result.data.guestOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
                    item.value = formatter.format(result.data.guestOnline);
                    rows.add(item);
                }

                // If every field was null, the empty view is shown instead of a card with no rows.
                if (rows.size() > 0) {
                    StatisticsCard statisticsCard = new StatisticsCard(ForumStatisticsFragment.this.app);
                    // The rows must be assigned before the card is used, because its list of items
                    // is built from this field.
                    statisticsCard.rows = rows;
                    statisticsCard.A();
                    // The first load installs the card; later loads pass the new card to the
                    // existing view instead.
                    if (statisticsCardView.getCard() == null) {
                        statisticsCardView.setCard(statisticsCard);
                    } else {
                        statisticsCardView.a(statisticsCard);
                    }
                    statisticsCardView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCardView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            // Hide progress
            try {
                // The view can be gone by now; the fade-out runs only if it still exists, and
                // ProgressHideListener sets the bar to GONE when the fade ends.
                if (ForumStatisticsFragment.this.getView() != null) {
                    ProgressBar progressBar = ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(fadeOut);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected final void onPreExecute() {
            // Show progress
            try {
                // If getView is null here, the exception is caught and reported, so the load still
                // starts.
                ProgressBar progressBar = ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        private ServiceResult<ForumStatistics> loadStatistics() {
            try {
                // The configuration is loaded first when the account has no statistics yet, and
                // only then is the statistics request made.
                if (forumModule.statistics == null) {
                    app.forumCache.loadConfig(moduleId);
                }
                return app.forumCache.getForumStatistics(moduleId);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            return null;
        }
    }

    /**
     * Hide progressbar
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        /**
         * The bar is hidden only when the fade-out ends, so it stays visible while the animation
         * plays.
         */
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Card with a themed header and one list item per entry in rows; every item it creates is a
     * RowCard.
     */
    public final class StatisticsCard extends a_2 {

        private List<a_2.c> cards;
        List<StatisticsItem> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // Builds the header card that carries the localized statistics title.
            HeaderCard header = new HeaderCard(this.m());
            header.a(ForumStatisticsFragment.this.getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<a_2.c> c() {
            // A fresh list is built on each call, one RowCard per row in the same order, and every
            // row gets the same grey list icon. rows must be non-null here.
            cards = new ArrayList<>();
            for (StatisticsItem item : rows) {
                RowCard rowCard = new RowCard(this);
                rowCard.label = item.label;
                rowCard.value = item.value;
                rowCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cards.add(rowCard);
            }
            return cards;
        }

        @Override
        public final View a(a_2.c card, View view) {
            TextView label = view.findViewById(R.id.row_label);
            TextView value = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);

            RowCard rowCard = (RowCard) card;
            label.setText(rowCard.label);
            // Values longer than 20 characters are cut to their first 19 characters plus "...";
            // for example, a 25-character value shows as 22 characters. Tapping the row still
            // toasts the full text.
            if (rowCard.value.length() > 20) {
                value.setText(rowCard.value.substring(0, 19) + "...");
            } else {
                value.setText(rowCard.value);
            }
            icon.setImageResource(rowCard.iconRes);
            // Every row icon gets the same fixed ARGB tint, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            // Each row's layout follows the same "DARK" theme test as the fragment layout.
            if (ForumStatisticsFragment.this.app.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            return R.layout.forum_statistics_cardwithlist_item_light;
        }

        /**
         * One statistic row holding its display label, full value and icon resource.
         */
        public final class RowCard extends a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;

            public RowCard(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                // A click listener is attached when the row is constructed, so every row shows its
                // untruncated value in a long toast when tapped.
                a(new a_2.d() {
                    @Override
                    public final void a(a_2.c card) {
                        RowCard rowCard = (RowCard) card;

                        // Show message
                        Toast.makeText(ForumStatisticsFragment.this.app, rowCard.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Header view for the statistics card, with an optional remote icon and a title coloured
         * by theme.
         */
        public final class HeaderCard extends i {
            public String iconUrl;

            public HeaderCard(Context context) {
                super(context,R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // The view and each child are null-checked, so header layouts without an icon or
                // title view are tolerated.
                if (view != null) {
                    SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // A null or empty iconUrl hides the icon view instead of loading an image.
                        if (TextUtils.isEmpty(this.iconUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // The image controller is built from the parsed URI and reuses the
                                // view's old controller; any failure is reported and leaves the
                                // icon as it was.
                                com.facebook.drawee.a.a.c builder =
                                        com.facebook.drawee.a.a.a_2.a()
                                                .a(ImageRequestBuilder.a(Uri.parse(this.iconUrl)).a());
                                builder.d = false;
                                ico.setController(builder.a(ico.getController()).c());
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    }
                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(this.A);
                        // The title colour follows the same "DARK" theme test, using the dark or
                        // light title colour resource.
                        if (ForumStatisticsFragment.this.app.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(ForumStatisticsFragment.this.app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(ForumStatisticsFragment.this.app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}
