package com.google.android.appflow;

import com.evdenia.dtos.entity.Section;

import java.util.List;

/**
 * The favourites screen: one entry per section type that holds liked items.
 */
public interface SectionView {
    void showSections(List<Section> sections);
}
