/*
 * Section kinds with the numbers the backend uses. getValue is what list screens pass as the set
 * type; for example, SECTION_CONTACT gives 4.
 */
package com.google.android.appflow;

/**
 * Kinds of section, with the numbers the backend uses in Section.sectionType.
 */
public enum SectionType {
    SECTION_QUOTE(1),
    SECTION_STORY(2),
    SECTION_WEB_URL(3),
    SECTION_CONTACT(4),
    SECTION_IMAGEGALLERY(5),
    SECTION_STATIC_DATA(6),
    SECTION_HTML_TEMPLATE(7),
    SECTION_SOUNDS(8),
    SECTION_AUDIO(9),
    SECTION_RINGTONE(10),
    SECTION_PDF(11),
    SECTION_YOUR_CREATIONS_GALLERY(12);

    private final long value;

    SectionType(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
