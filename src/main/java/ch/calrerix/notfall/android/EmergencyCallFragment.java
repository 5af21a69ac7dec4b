/*
 * Lists emergency numbers in up to two sections, one from getNotfallnummern and one from
 * getBlaulichtnummern, each drawn as its own nested ListView. Every row shows an icon, a label
 * and, depending on isSliderEnabled, either a call button or an EmergencyCallSlider; the number's
 * action string rides in that control's tag and is passed to the host's onDialNumberRequested when
 * tapped or slid. The adapters are rebuilt on every resume, so config changes show after returning
 * to the screen. The close button reports to the same host listener.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.config.NotfallnummerItem;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;
import ch.calrerix.notfall.android.ui.EmergencyCallSlider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class EmergencyCallFragment extends ListFragment
{
    /**
     * Injected in onAttach(Context), before the view exists, and read by onViewCreated and both
     * adapters.
     */
    @Inject         public ConfigManager configManager;
    @Inject         public FileResourceManager fileResourceManager;
    public ImageButton closeButton;
    private EmergencyCallDialogFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_emergency_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        closeButton.setOnClickListener(closeButtonClickListener);

        ColorSchemeApplier colorSchemeApplier = new ColorSchemeApplier(configManager.getConfig().getColorScheme());
        colorSchemeApplier.apply(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    /**
     * Builds the sections fresh from the current config; an empty list is skipped, so with no
     * Blaulicht numbers only one section is shown, and with neither list the fragment's list is
     * empty.
     */
    private void refresh() {
        NotfallConfig config = configManager.getConfig();

        List<List<NotfallnummerItem>> numbers = new ArrayList<List<NotfallnummerItem>>();

        List<NotfallnummerItem> notfallnummern = config.getNotfallnummern();
        if (!notfallnummern.isEmpty())
            numbers.add(notfallnummern);

        List<NotfallnummerItem> blaulichtnummern = config.getBlaulichtnummern();
        if (!blaulichtnummern.isEmpty())
            numbers.add(blaulichtnummern);

        setListAdapter(new EmergencyCallListAdapter(getActivity(), numbers));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((NotfallApplication)((MainActivity)getActivity()).getApplication()).DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements
        // EmergencyCallDialogFragmentListener.
        this.listener = (EmergencyCallDialogFragmentListener)activity;
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    /**
     * Outer adapter: one item per section, each item being that section's list of numbers.
     */
    private class EmergencyCallListAdapter extends ArrayAdapter<List<NotfallnummerItem>>
    {
        private EmergencyCallListAdapter(Context context, List<List<NotfallnummerItem>> emergencyNumbers) {
            super(context, 0, emergencyNumbers);
        }

        /**
         * convertView is ignored: each call inflates a new container and builds a new inner
         * adapter for the section at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            List<NotfallnummerItem> emergencyNumbers = getItem(position);
            EmergencyNumberListAdapter emergencyNumberListAdapter = new EmergencyNumberListAdapter(getActivity(), emergencyNumbers);

            ViewGroup listViewContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_emergency_call_list, null);

            ListView listView = (ListView) listViewContainer.findViewById(android.R.id.list);
            listView.setAdapter(emergencyNumberListAdapter);

            return listViewContainer;
        }
    }

    private class EmergencyNumberListAdapter extends ArrayAdapter<NotfallnummerItem>
    {
        private LayoutInflater inflater;
        /**
         * Read when the adapter is constructed, so a section keeps the colour scheme that was
         * current when its ListView was built.
         */
        private ColorSchemeApplier colorSchemeApplier = new ColorSchemeApplier(configManager.getConfig().getColorScheme());

        private EmergencyNumberListAdapter(Context context, List<NotfallnummerItem> emergencyNumbers) {
            super(context, 0, emergencyNumbers);
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotfallnummerItem emergencyNumber = getItem(position);
            // A row handed back by the ListView is reused; only its call control is rebuilt.
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.list_item_emergency_call, parent, false);
            }

            NotfallConfig notfallConfig = configManager.getConfig();

            ImageView emergencyNumberImageView = (ImageView) view.findViewById(R.id.emergency_number_image);
            emergencyNumberImageView.setImageDrawable(fileResourceManager.getDrawableResourceForName(emergencyNumber.getIconResourceName()));

            TextView emergencyNumberTextView = (TextView) view.findViewById(R.id.emergency_number_text);
            emergencyNumberTextView.setText(emergencyNumber.getBezeichnung());

            // a recycled row still holds the button of the number it showed before
            ((FrameLayout) view.findViewById(R.id.call_button_container)).removeAllViews();
            if(!notfallConfig.isSliderEnabled())
            {
                View buttonContainer = inflater.inflate(R.layout.call_button, parent, false);
                // The action string is stored as the tag so the shared click listener can tell
                // rows apart.
                buttonContainer.setTag(emergencyNumber.getAction());
                buttonContainer.setOnClickListener(emergencyCallButtonClickListener);

                TextView textView = (TextView) buttonContainer.findViewById(R.id.call_button_number);
                textView.setText(emergencyNumber.getNummer());
                // getDimensionPixelSize already yields pixels, so the unit is PX to avoid scaling
                // the size a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.xlarge_text_size));
                textView.setTextColor(colorSchemeApplier.getColorScheme().getColorBgNotfall());

                ImageView imageView = (ImageView) buttonContainer.findViewById(R.id.call_button_icon);
                imageView.setImageResource(R.drawable.tel);
                // MULTIPLY tints the phone icon with the emergency background colour.
                imageView.setColorFilter(colorSchemeApplier.getColorScheme().getColorBgNotfall(), PorterDuff.Mode.MULTIPLY);

                FrameLayout viewGroup = (FrameLayout)view.findViewById(R.id.call_button_container);
                viewGroup.addView(buttonContainer);
            }
            else
            {
                EmergencyCallSlider slider = (EmergencyCallSlider) inflater.inflate(R.layout.slider, parent, false);
                // Same tag scheme as the button, read back by the slider listener.
                slider.setTag(emergencyNumber.getAction());
                slider.setLabelText(emergencyNumber.getNummer());
                slider.setOnEmergencyCallSliderChangeListener(emergencyCallSliderChangeListener);
                slider.setPrimaryColor(notfallConfig.getColorScheme().getColorBgNotfall());

                FrameLayout viewGroup = (FrameLayout)view.findViewById(R.id.call_button_container);
                viewGroup.addView(slider);
            }

            colorSchemeApplier.apply(view);

            return view;
        }
    }

    /**
     * Both call listeners read the action back from the tag and do nothing once onDetach has
     * cleared the listener.
     */
    private View.OnClickListener emergencyCallButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
            {
                listener.onDialNumberRequested((String)v.getTag());
            }
        }
    };

    private EmergencyCallSlider.OnEmergencyCallSliderChangeListener emergencyCallSliderChangeListener = new EmergencyCallSlider.OnEmergencyCallSliderChangeListener() {
        @Override
        public void onEmergencyCallRequested(EmergencyCallSlider callSlider) {
            if(listener != null)
            {
                listener.onDialNumberRequested((String)callSlider.getTag());
            }
        }
    };

    private View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onCloseClicked();
        }
    };

    /**
     * Host contract; the onCloseClicked used by the close button comes from NavigationManager.
     */
    public interface EmergencyCallDialogFragmentListener extends NavigationManager
    {
        void onDialNumberRequested(String action);
    }
}
