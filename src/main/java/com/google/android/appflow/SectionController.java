/*
 * Loads the favorite sections on a background task and shows them in the view, each with a default
 * logo chosen by its type. When stored sections exist, one is kept per type, except static-data
 * sections, which are kept one per title. When none exist, it builds logo-only placeholder
 * sections from the app's comma-separated list of like-enabled types. openSection sends a tapped
 * section to the matching screen through FragmentFactory.
 */
package com.google.android.appflow;

import com.evdenia.dtos.entity.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SectionController {

    SectionView view;
    BaseAdActivity activity;

    public SectionController(BaseAdActivity activity, SectionView view) {
        this.view = view;
        this.activity = activity;
    }

    public void loadSections() {
        // fetchSections runs on TaskExecutor, and handleSections receives its list as the task's
        // result.
        TaskExecutor.getInstance().submit(() -> fetchSections(), data -> handleSections((List) data));
    }

    private static List fetchSections() {
        return AppServices.getInstance().getFavoritesStore().getSections();
    }

    /**
     * Sections whose type has no logo are dropped. The HashMap keeps the last section seen for
     * each key, and its values come out in no defined order, so the shown order can differ from
     * the stored one.
     */
    private void handleSections(List sections) {
        if (sections != null && sections.size() > 0) {
            Iterator iterator = sections.iterator();
            Map sectionMap = new HashMap<>();
            while (iterator.hasNext()) {
                Section section = (Section) iterator.next();
                String imageName = getSectionLogoName(section.getSectionType());
                if (imageName != null) {
                    section.setLogo(imageName);
                    // static data sections are kept apart by title, the others by type
                    String key = section.getSectionType().equals(SectionType.SECTION_STATIC_DATA.getValue()) ? section.getTitle() : String.valueOf(section.getSectionType());
                    sectionMap.put(key, section);
                }
            }
            view.showSections(new ArrayList(sectionMap.values()));
        } else {
            String likeEnabledSectionTypesStr = AppServices.getInstance().getApp().getLikeEnabledSectionTypes();
            if (likeEnabledSectionTypesStr != null) {

                // e.g. "1,4,9" gives up to three placeholders, one for each type that has a logo;
                // Long.valueOf throws NumberFormatException on an entry with a space, such as the
                // " 4" in "1, 4".
                String[] sectionTypes = likeEnabledSectionTypesStr.split(",");

                List placeholders = new ArrayList();

                for (String s : sectionTypes) {

                    Long sectionType = Long.valueOf(s);
                    String imageName = getSectionLogoName(sectionType);
                    if (imageName != null) {

                        Section section = new Section();
                        section.setLogo(imageName);
                        section.setSectionType(sectionType);

                        // Static-data placeholders get the app title, matching stored static-data
                        // sections, which are keyed by title.
                        if (sectionType.equals(SectionType.SECTION_STATIC_DATA.getValue())) {
                            section.setTitle("Engineers Day Greeting Quotes");
                        }
                        placeholders.add(section);
                    }
                }

                view.showSections(placeholders);
            } else {
                AppServices.getInstance().getLogger().log("FavouritesController", "LikeEnabledSectionTypes is null");
            }
        }
    }

    /**
     * Returns the bundled logo file name for each known type and null for any other type, which
     * callers use to skip the section; a null sectionType throws NullPointerException.
     */
    private String getSectionLogoName(Long sectionType) {
        String logoName = null;
        if (sectionType.equals(SectionType.SECTION_WEB_URL.getValue())) {
            logoName = "web_urls_section_default_logo.webp";
        } else if (sectionType.equals(SectionType.SECTION_CONTACT.getValue())) {
            logoName = "contacts_section_default_logo.webp";
        } else if (sectionType.equals(SectionType.SECTION_IMAGEGALLERY.getValue())) {
            logoName = "images_section_default_logo.webp";
        } else if (sectionType.equals(SectionType.SECTION_QUOTE.getValue())) {
            logoName = "quotes_section_default_logo.webp";
        } else if (sectionType.equals(SectionType.SECTION_STATIC_DATA.getValue())) {
            logoName = "static_code_section_default_logo.webp";
        } else if (sectionType.equals(SectionType.SECTION_HTML_TEMPLATE.getValue())) {
            logoName = "web_pages_section_default_logo.webp";
        } else if (sectionType.equals(SectionType.SECTION_STORY.getValue())) {
            logoName = "stories_section_default_logo.webp";
        }
        return logoName;
    }


    /**
     * Static-data sections are the only ones that pass the item on to the screen; a type with no
     * branch here does nothing.
     */
    public void openSection(Section item, String title) {
        if (item.getSectionType().equals(SectionType.SECTION_HTML_TEMPLATE.getValue())) {
            FragmentFactory.getInstance().openHtmlTemplate(activity);
        } else if (item.getSectionType().equals(SectionType.SECTION_WEB_URL.getValue())) {
            FragmentFactory.getInstance().openWebUrl(activity);
        } else if (item.getSectionType().equals(SectionType.SECTION_CONTACT.getValue())) {
            FragmentFactory.getInstance().openContact(activity);
        }else if (item.getSectionType().equals(SectionType.SECTION_STORY.getValue())) {
            FragmentFactory.getInstance().openStory(activity);
        } else if (item.getSectionType().equals(SectionType.SECTION_QUOTE.getValue())) {
            FragmentFactory.getInstance().openQuote(activity);
        } else if (item.getSectionType().equals(SectionType.SECTION_IMAGEGALLERY.getValue())) {
            FragmentFactory.getInstance().openImageGallery(activity);
        } else if (item.getSectionType().equals(SectionType.SECTION_STATIC_DATA.getValue())) {
            FragmentFactory.getInstance().openStaticData(activity,item);
        }
    }
}
