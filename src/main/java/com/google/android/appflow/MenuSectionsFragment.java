/*
 * Shows a menu's sections as titles in a ListView backed by an ArrayAdapter. A parallel list of
 * Section objects maps a tapped row's position back to its section. When the arguments carry a
 * menu, its sections load at once. Otherwise the app's menus are loaded, sorted and turned into
 * tabs, and selecting a tab loads that menu's sections. openSection routes a section to a
 * FragmentFactory screen by its section type.
 */
package com.google.android.appflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.Section;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sections of the menu in the arguments; a tap opens a section by its type as a new screen.
 * Without a menu (the tabbed home) it loads the app's menus, one tab each, and lists the selected
 * tab's sections.
 */
public class MenuSectionsFragment extends Fragment {

    BaseAdActivity activity;
    Menu menu;
    /**
     * Kept in the same order as the adapter's titles, because the tap handler indexes it by row
     * position; both must be rebuilt together.
     */
    final List<Section> sections = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TabLayout tabs;
    TextView empty;

    public static MenuSectionsFragment newInstance(Bundle args) {
        MenuSectionsFragment fragment = new MenuSectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseAdActivity) getActivity();
        View root = inflater.inflate(R.layout.menu_sections, container, false);
        tabs = root.findViewById(R.id.section_tabs);
        empty = root.findViewById(R.id.section_empty);
        ListView list = root.findViewById(R.id.section_list);
        // The empty view shows whenever the adapter has no rows, including while sections are
        // still loading.
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(activity, R.layout.row_menu, R.id.row_menu_title);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openSection(sections.get(position)));
        Menu given = requireArguments().getParcelable(FragmentFactory.BUNDLE_KEY_CURRENT_MENU);
        if (given != null) {
            showMenu(given);
        } else {
            // The app uuid comes from AppServices, and the result goes to showTabs, which returns
            // early on null.
            DataRepository.getInstance().loadMenus(activity, AppServices.getInstance().getApp().getUuid(), null,
                    (result, error) -> showTabs((List<Menu>) result));
        }
        return root;
    }

    private void showTabs(List<Menu> menus) {
        // Set before the null check so the empty view gets its text even when no menus came.
        empty.setText(StringResources.emptyList);
        if (menus == null) {
            return;
        }
        // Sorts the list passed in, in place, by Menu's natural order.
        Collections.sort(menus);
        tabs.setVisibility(View.VISIBLE);
        // The listener is added before the tabs. TabLayout selects the first tab added to an empty
        // layout, so the first menu's sections load through onTabSelected.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showMenu((Menu) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        for (Menu m : menus) {
            tabs.addTab(tabs.newTab().setText(m.getTitle()).setTag(m));
        }
    }

    private void showMenu(Menu m) {
        // menu holds the most recently requested menu. The callback compares its captured m with
        // it by identity.
        menu = m;
        DataRepository.getInstance().loadSections(activity, m.getUuid(), null, (result, error) -> {
            // A later tab's sections replace an earlier one's; a late answer for a left tab is dropped.
            if (m != menu) {
                return;
            }
            sections.clear();
            if (result != null) {
                sections.addAll((List<Section>) result);
                // Sections are sorted before the titles are added, so the title order and the
                // section order agree.
                Collections.sort(sections);
            }
            adapter.clear();
            for (Section s : sections) {
                adapter.add(s.getTitle());
            }
            empty.setText(StringResources.emptyList);
        });
    }

    private void openSection(Section s) {
        FragmentFactory f = FragmentFactory.getInstance();
        // Types are checked in turn. The media types form one range, SECTION_SOUNDS to SECTION_PDF
        // inclusive, and go to the media list together with the current menu. A type that matches
        // no branch does nothing on tap.
        long type = s.getSectionType();
        if (type == SectionType.SECTION_STATIC_DATA.getValue()) {
            f.openStaticData(activity, s, true, null);
        } else if (type >= SectionType.SECTION_SOUNDS.getValue() && type <= SectionType.SECTION_PDF.getValue()) {
            f.openMediaList(activity, menu, s, true, null);
        } else if (type == SectionType.SECTION_IMAGEGALLERY.getValue()) {
            f.openImageGallery(activity, s, true, null);
        } else if (type == SectionType.SECTION_STORY.getValue()) {
            f.openStory(activity, s, true, null);
        } else if (type == SectionType.SECTION_WEB_URL.getValue()) {
            f.openWebUrl(activity, s, true, null);
        } else if (type == SectionType.SECTION_QUOTE.getValue()) {
            // Quotes, HTML templates and contacts open through the generic openSection with a
            // fragment id.
            f.openSection(activity, FragmentFactory.FRAGMENT_QUOTES_LIST, s);
        } else if (type == SectionType.SECTION_HTML_TEMPLATE.getValue()) {
            f.openSection(activity, FragmentFactory.FRAGMENT_HTML_TEMPLATE, s);
        } else if (type == SectionType.SECTION_CONTACT.getValue()) {
            f.openSection(activity, FragmentFactory.FRAGMENT_CONTACTS, s);
        } else if (type == SectionType.SECTION_YOUR_CREATIONS_GALLERY.getValue()) {
            // Your-creations opens the gallery without passing the section.
            f.openGallery(activity);
        }
    }
}
