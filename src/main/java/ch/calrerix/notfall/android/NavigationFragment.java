/*
 * Shows one menu as a list in one of two styles, NAVIGATION or NAVIGATION_THEMA, taken from the
 * menu's layout. The style picks the fragment view, the divider colors and the row layouts. The
 * menu and the optional parent item come from the arguments bundle written by newInstance. refresh
 * runs on every resume, and on config change or resource download while resumed. It fills the
 * thema header, applies the color scheme, rebuilds the adapter from the filtered items and reports
 * title and icon to the activity, which must implement the listener, notifier and
 * navigation-changed interfaces.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * A simple {@link ListFragment} subclass.
 * Use the {@link NavigationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NavigationFragment extends ListFragment implements NavigationAwareFragment, ConfigAwareFragment {

    /**
     * Argument keys. The parent key is absent when newInstance gets null, and getParentMenuItem
     * then returns null.
     */
    private static final String ARG_PARENT_MENU_ITEM = "parentMenu";
    private static final String ARG_MENU = "subMenu";
    @Inject
    public FileResourceManager fileResourceManager;
    @Inject
    public ConfigManager configManager;
    private ConfigChangeNotifier configChangeNotifier;
    private NavigationFragmentListener listener;
    private OnNavigationChangedListener onNavigationChangedListener;

    public NavigationFragment() {
        // Required empty public constructor
    }

    MenuItem getParentMenuItem() {
        return getArguments().getParcelable(ARG_PARENT_MENU_ITEM);
    }

    Menu getMenu() {
        return getArguments().getParcelable(ARG_MENU);
    }

    /**
     * Accepts only NAVIGATION and NAVIGATION_THEMA and throws IllegalArgumentException otherwise,
     * so a bad menu fails at creation rather than when the view is inflated.
     */
    public static NavigationFragment newInstance(Menu menu, MenuItem parentMenuItem) {
        if (!menu.getLayout().equals(MenuLayout.NAVIGATION) && !menu.getLayout().equals(MenuLayout.NAVIGATION_THEMA)) {
            throw new IllegalArgumentException("Menu layout not supported: " + menu.getLayout());
        }
        NavigationFragment fragment = new NavigationFragment();
        FluentBundleBuilder builder = new FluentBundleBuilder();
        builder.setParcelable(ARG_MENU, menu);
        if(parentMenuItem!=null) {
            builder.setParcelable(ARG_PARENT_MENU_ITEM, parentMenuItem);
        }
        fragment.setArguments(builder.bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout chosen here must agree with onViewCreated and refresh: in the thema view,
        // refresh looks up header_icon and header_title.
        if (getMenu().getLayout().equals(MenuLayout.NAVIGATION)) {
            return inflater.inflate(R.layout.fragment_navigation, container, false);
        } else if (getMenu().getLayout().equals(MenuLayout.NAVIGATION_THEMA)) {
            return inflater.inflate(R.layout.fragment_navigation_thema, container, false);
        } else {
            throw new IllegalStateException("unsupported layout encountered");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Thema lists use the scheme's dark font color for dividers. Plain lists use the default
        // background color for dividers and the scheme's light background behind the list.
        if (getMenu().getLayout().equals(MenuLayout.NAVIGATION_THEMA)) {

            getListView().setDivider(new ColorDrawable(configManager.getConfig().getColorScheme().getColorFontDark()));
        } else {
            getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.bg_default)));
            getListView().setBackgroundColor(configManager.getConfig().getColorScheme().getColorBgLight());
        }
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_size));

    }

    @Override
    public void onResume() {
        super.onResume();
        configChangeNotifier.registerForConfigChangeNotifications(this);
        // Refreshing on every resume picks up config changes made while paused, when no
        // notifications are delivered.
        refresh();
    }

    @Override
    public void onPause() {
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        // Fills both injected fields from the application's DI container, assuming the host is
        // MainActivity running in NotfallApplication.
        super.onAttach(context);

        ((NotfallApplication) ((MainActivity) getActivity()).getApplication())
                .DiContainer().inject(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host missing any of these interfaces throws ClassCastException during attach.
        listener = (NavigationFragmentListener) activity;
        configChangeNotifier = (ConfigChangeNotifier) activity;
        onNavigationChangedListener = (OnNavigationChangedListener) activity;
    }

    @Override
    public void onDetach() {
        // Clearing these is why onListItemClick checks listener for null.
        listener = null;
        configChangeNotifier = null;
        onNavigationChangedListener = null;
        super.onDetach();
    }

    /**
     * Needs the fragment's view, because it writes into getView(). For thema menus the header icon
     * comes from the menu's own icon, then from the parent item's icon, and is left unchanged if
     * neither exists.
     */
    private void refresh() {
        Menu menu = getMenu();
        if (menu.getLayout().equals(MenuLayout.NAVIGATION_THEMA)) {
            if (menu.getIconResourceName() != null) {
                ((ImageView) getView().findViewById(R.id.header_icon)).setImageDrawable(fileResourceManager.getDrawableResourceForName(menu.getIconResourceName()));
            } else if (getParentMenuItem() != null && getParentMenuItem().getIconResourceName() != null) {
                ((ImageView) getView().findViewById(R.id.header_icon)).setImageDrawable(fileResourceManager.getDrawableResourceForName(getParentMenuItem().getIconResourceName()));
            }
            // A null subtitle leaves the layout's header text unchanged.
            if (menu.getSubTitle() != null) {
                ((TextView) getView().findViewById(R.id.header_title)).setText(menu.getSubTitle());
            }
        }

        // apply colors
        new ColorSchemeApplier(configManager.getConfig().getColorScheme()).apply(getView());

        // A new adapter is built on each refresh from the items that pass the current content
        // filter, so filter changes show up here.
        setListAdapter(new SubMenuListAdapter(getActivity(), menu.getLayout(), menu.getItemsForCategories(configManager.getCurrentContentFilter())));
        NotfallConfig config = configManager.getConfig();
        // isRootFragment is always false here, so the last argument is always true.
        onNavigationChangedListener.onNavigationChanged(this,
                config.getApplicationIconResourceName(), getNavigationTitle(), config.getKrisenszenarienIcon(), false, !isRootFragment());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Takes the item from the adapter, which matches the filtered list built in refresh.
        MenuItem selectedMenuItem = (MenuItem) l.getItemAtPosition(position);
        if (listener != null) {
            listener.onSubMenuItemClicked(this, getMenu(), selectedMenuItem);
        }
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
        // This list is never treated as the root of navigation.
        return false;
    }

    @Override
    public void onResourcesDownloaded() {
        refresh();
    }

    @Override
    public void onConfigChanged() {
        refresh();
    }

    /**
     * Unlike NavigationBoxFragment, an org unit change does not rebuild this list.
     */
    @Override
    public void onSelectedOrgUnitChanged() {
        // do nothing
    }

    @Override
    public void onSelectedTeamChanged() {
        // do nothing
    }

    public interface NavigationFragmentListener {
        void onSubMenuItemClicked(NavigationFragment fragment, Menu menu, MenuItem clickedItem);
    }

    /**
     * Builds list rows in the style given by itemLayout, coloring each title and loading each icon
     * by name.
     */
    private class SubMenuListAdapter extends ArrayAdapter<MenuItem> {

        private final MenuLayout itemLayout;
        private ColorSchemeApplier colorSchemeApplier;


        public SubMenuListAdapter(Context context, MenuLayout itemLayout, List<MenuItem> objects) {
            super(context, -1, objects);
            this.itemLayout = itemLayout;
            colorSchemeApplier = new ColorSchemeApplier(configManager.getConfig().getColorScheme());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem menuItem = getItem(position);
            // The row layout is chosen only when inflating. Recycling still works because all rows
            // of one adapter share the same itemLayout.
            if (convertView == null) {
                if (MenuLayout.NAVIGATION.equals(itemLayout)) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_navigation, parent, false);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_navigation_thema, parent, false);
                }
            }
            TextView textView = (TextView) convertView.findViewById(R.id.sub_menu_item_title);
            textView.setText(menuItem.getTitle());
            colorSchemeApplier.apply(textView);
            // NAVIGATION rows get a new touch feedback background on every bind, while thema rows
            // keep the background from their layout.
            if(itemLayout.equals(MenuLayout.NAVIGATION)) {
                convertView.setBackgroundDrawable(new TouchFeedbackDrawable(colorSchemeApplier.getColorScheme().getColorBgLight()));
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.sub_menu_item_icon);
            // The icon is resolved by name through fileResourceManager on every bind.
            imageView.setImageDrawable(fileResourceManager.getDrawableResourceForName(menuItem.getIconResourceName()));

            return convertView;
        }
    }
}
