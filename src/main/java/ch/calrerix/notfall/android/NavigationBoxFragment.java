/*
 * Shows one menu as a grid of tiles that are stretched to fill the grid's height, and reports taps
 * and navigation state to the hosting activity. The menu, an optional parent item and a root flag
 * travel in the arguments bundle. A root fragment reloads the main menu from ConfigManager on each
 * refresh. refresh runs once after the grid's first layout pass, because tile heights depend on
 * the grid's measured height. It runs again on config change, resource download or org unit
 * change, which are only received between onResume and onPause. The host activity must implement
 * the listener, notifier and navigation-changed interfaces.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.Menu;
import ch.calrerix.notfall.android.config.MenuItem;
import ch.calrerix.notfall.android.config.MenuLayout;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;
import ch.calrerix.notfall.android.ui.TouchFeedbackDrawable;
import ch.calrerix.notfall.android.util.FluentBundleBuilder;

import java.util.List;

import javax.inject.Inject;

public class NavigationBoxFragment extends Fragment implements NavigationAwareFragment, ConfigAwareFragment {

    /**
     * Argument keys. For root fragments refresh rewrites the menu and parent entries, so the
     * bundle also holds current state, not just the creation input.
     */
    private static final String ARG_PARENT_MENU_ITEM = "parentMenu";
    private static final String ARG_MENU = "subMenu";
    private static final String ARG_IS_ROOT_FRAGMENT = "isRootFragment";
    @Inject
    public FileResourceManager fileResourceManager;
    @Inject
    public ConfigManager configManager;
    @BindView(R.id.grid_view)
    public GridView gridView;
    private NavigationBoxFragmentListener listener;
    private ConfigChangeNotifier configChangeNotifier;
    private OnNavigationChangedListener onNavigationChangedListener;
    /**
     * Removes itself on its first callback and posts refresh to the grid's queue. The adapter is
     * therefore built after the grid has a height, which getView divides among the rows, and
     * refresh runs after the current layout callback has returned.
     */
    private View.OnLayoutChangeListener gridViewLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // refresh only once, after the first layout pass
            gridView.removeOnLayoutChangeListener(gridViewLayoutChangeListener);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };

    public NavigationBoxFragment() {
        // Required empty public constructor
    }

    /**
     * Returns null when newInstance got no parent item, or after a root refresh has stored null.
     */
    MenuItem getParentMenuItem() {
        return getArguments().getParcelable(ARG_PARENT_MENU_ITEM);
    }

    Menu getMenu() {
        return getArguments().getParcelable(ARG_MENU);
    }

    /**
     * Throws IllegalArgumentException for any layout other than NAVIGATION_BOX, so a wrong menu
     * fails at creation instead of at display. A null menu or a null layout fails with
     * NullPointerException.
     */
    public static NavigationBoxFragment newInstance(Menu menu, MenuItem parentMenuItem, boolean isRootFragment) {
        if (!menu.getLayout().equals(MenuLayout.NAVIGATION_BOX)) {
            throw new IllegalArgumentException("Menu layout not supported: " + menu.getLayout());
        }
        NavigationBoxFragment fragment = new NavigationBoxFragment();
        FluentBundleBuilder builder = new FluentBundleBuilder();
        builder.setParcelable(ARG_MENU, menu);
        if(parentMenuItem!=null) {
            builder.setParcelable(ARG_PARENT_MENU_ITEM, parentMenuItem);
        }
        builder.setBoolean(ARG_IS_ROOT_FRAGMENT, isRootFragment);
        fragment.setArguments(builder.bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_navigation_box, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills gridView from the inflated view, and everything below depends on it.
        ButterKnife.bind(this, view);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter, so a tap on the padding tile yields the blank
                // MenuItem added by SubMenuGridAdapter.
                MenuItem selectedMenuItem = (MenuItem) adapterView.getItemAtPosition(i);
                // The listener is null after onDetach, so taps arriving then are dropped.
                if (listener != null) {
                    listener.onSubMenuItemClicked(NavigationBoxFragment.this, getMenu(), selectedMenuItem);
                }
            }
        });

        // Triggers the first refresh. onResume does not refresh here, unlike NavigationFragment,
        // so a later resume shows the last built adapter.
        gridView.addOnLayoutChangeListener(gridViewLayoutChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifications arrive only while resumed, and onPause removes the registration.
        configChangeNotifier.registerForConfigChangeNotifications(this);
    }

    @Override
    public void onPause() {
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        // Fills fileResourceManager and configManager from the application's DI container. The
        // casts assume the host is MainActivity running in NotfallApplication.
        super.onAttach(context);

        ((NotfallApplication) ((MainActivity) getActivity()).getApplication())
                .DiContainer().inject(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The casts make all three interfaces mandatory: a host missing any of them throws
        // ClassCastException during attach.
        listener = (NavigationBoxFragmentListener) activity;
        configChangeNotifier = (ConfigChangeNotifier) activity;
        onNavigationChangedListener = (OnNavigationChangedListener) activity;
    }

    @Override
    public void onDetach() {
        // Dropping the activity references on detach is why the click handler checks listener for
        // null.
        listener = null;
        configChangeNotifier = null;
        onNavigationChangedListener = null;
        super.onDetach();
    }

    /**
     * For a root fragment it first replaces the menu argument with the current main menu and
     * clears the parent, so later getMenu and getNavigationTitle calls see the new menu. It then
     * builds a fresh adapter from the items that pass the current content filter, and reports
     * icon, title and a last flag equal to !isRootFragment() to the activity.
     */
    private void refresh() {
        if (isRootFragment()) {
            getArguments().putParcelable(ARG_MENU, configManager.getConfig().getMainMenu());
            getArguments().putParcelable(ARG_PARENT_MENU_ITEM, null);
        }
        gridView.setAdapter(new SubMenuGridAdapter(getActivity(), getMenu().getItemsForCategories(configManager.getCurrentContentFilter())));
        NotfallConfig config = configManager.getConfig();
        onNavigationChangedListener.onNavigationChanged(this,
                config.getApplicationIconResourceName(), getNavigationTitle(), config.getKrisenszenarienIcon(), false, !isRootFragment());
    }

    @Override
    public String getNavigationTitle() {
        return getMenu().getTitle();
    }

    @Override
    public boolean handleBack(boolean fromHeaderBackButton) {
        // Always returns false, so the back press is left to the caller.
        return false;
    }

    @Override
    public boolean isRootFragment() {
        // getBoolean yields false when the key is missing.
        return getArguments().getBoolean(ARG_IS_ROOT_FRAGMENT);
    }

    @Override
    public void onResourcesDownloaded() {
        refresh();
    }

    @Override
    public void onConfigChanged() {
        refresh();
    }

    @Override
    public void onSelectedOrgUnitChanged() {
        // Unlike NavigationFragment, an org unit change rebuilds this grid, because the root menu
        // and the content filter are reread.
        refresh();
    }

    @Override
    public void onSelectedTeamChanged() {
        // do nothing
    }

    public interface NavigationBoxFragmentListener {
        void onSubMenuItemClicked(NavigationBoxFragment fragment, Menu menu, MenuItem clickedItem);
    }

    /**
     * Pads the item list to an even count and gives each new tile a minimum height so the rows
     * fill the grid's height.
     */
    private class SubMenuGridAdapter extends ArrayAdapter<MenuItem> {

        private int gridViewSpacingPixels;
        private ColorSchemeApplier colorSchemeApplier;

        public SubMenuGridAdapter(Context context, List<MenuItem> menuItems) {
            super(context, -1, menuItems);
            // An odd count gets one blank MenuItem appended, e.g. 5 items become 6. The list
            // passed in is changed, and ArrayAdapter keeps that same list object, so the padding
            // tile is visible even though it is added after super.
            if (menuItems.size() % 2 != 0) {
                // hack to add filler item if number of items uneven
                menuItems.add(new MenuItem());
            }
            gridViewSpacingPixels = context.getResources().getDimensionPixelSize(R.dimen.grid_view_spacing);
            colorSchemeApplier = new ColorSchemeApplier(configManager.getConfig().getColorScheme());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // set height to fill rest of available height
            int numCols = ((GridView) parent).getNumColumns();
            // Rounds count divided by columns to the nearest whole number: 6 items in 2 columns
            // give floor(3.0 + 0.5) = 3 rows, and 5 items in 2 columns give floor(2.5 + 0.5) = 3.
            int rowCount = (int) Math.floor((float) getCount() / numCols + 0.5F);


            MenuItem menuItem = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_navigation, parent, false);
                // Splits the grid's height, minus the gaps between rows, evenly: a height of 900,
                // spacing 12 and 3 rows give (900 - 2*12) / 3 = 292 pixels. This is only set on
                // freshly inflated views, so recycled views keep the height they were created
                // with.
                int itemHeight = (parent.getHeight() - (rowCount - 1) * gridViewSpacingPixels) / rowCount;
                convertView.setMinimumHeight(itemHeight);
                convertView.setBackgroundDrawable(new TouchFeedbackDrawable(colorSchemeApplier.getColorScheme().getColorBgLight()));
            }
            TextView textView = (TextView) convertView.findViewById(R.id.sub_menu_item_title);
            textView.setText(menuItem.getTitle());
            colorSchemeApplier.apply(textView);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.sub_menu_item_icon);
            // The icon is resolved by name through fileResourceManager on every bind, including
            // the padding tile's blank item.
            imageView.setImageDrawable(fileResourceManager.getDrawableResourceForName(menuItem.getIconResourceName()));

            return convertView;
        }
    }

}
