/*
 * Lists the media files of one section with ImageSearchAdapter in a SuperRecyclerView. The files
 * come from one of three sources: a TaskExecutor scan of the app's root directory for
 * your-creations, a repository load for the section, or an empty list when there is no section.
 * Every source ends in showFiles, which fills the adapter and sets the empty message. Tapping a
 * file opens its details screen through FragmentFactory.
 */
package com.google.android.appflow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evdenia.base.WrapContentGridLayoutManager;
import com.evdenia.dtos.entity.MediaFile;
import com.evdenia.dtos.entity.PerFilesEntity;
import com.evdenia.dtos.entity.Section;
import com.evdenia.sections.imagesearch.ImageSearchAdapter;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one section: the image gallery as a grid, the sounds, audio, ringtone and PDF
 * sections as a list, or "your creations", the images in the app's folder. A tap opens the file.
 */
public class MediaListFragment extends Fragment {

    private SuperRecyclerView list;
    private ImageSearchAdapter adapter;

    public static MediaListFragment newInstance(Bundle args) {
        MediaListFragment fragment = new MediaListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseAdActivity activity = (BaseAdActivity) getActivity();
        int fragmentId = getArguments().getInt(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID);
        Section section = getArguments().getParcelable(FragmentFactory.BUNDLE_KEY_CURRENT_SECTION);
        // FRAGMENT_MEDIA_LIST gets a single column and every other id a two-column grid. The
        // spacing decoration gets the same count so its gaps match the grid.
        int columns = fragmentId == FragmentFactory.FRAGMENT_MEDIA_LIST ? 1 : 2;
        list = (SuperRecyclerView) inflater.inflate(R.layout.menu_list, container, false);
        list.setLayoutManager(new WrapContentGridLayoutManager(activity, columns));
        list.addItemDecoration(new SpacingItemDecoration(10, columns));
        adapter = new ImageSearchAdapter(activity, false, AdmobAdsModule.AdSizeType.SMALL);
        adapter.setOnItemClickListener((view, file) -> FragmentFactory.getInstance().openMediaDetails(activity, file));
        list.setAdapter(adapter);
        if (fragmentId == FragmentFactory.FRAGMENT_YOUR_CREATIONS) {
            // The folder scan is submitted to TaskExecutor, whose result callback hands the list
            // back as an Object for showFiles.
            TaskExecutor.getInstance().submit(() -> savedImages(activity), result -> showFiles(activity, (List<MediaFile>) result));
        } else if (section != null) {
            DataRepository.getInstance().loadMediaFiles(activity, section, (result, error) -> showFiles(activity, mediaFiles((List) result)));
        } else {
            showFiles(activity, new ArrayList<>());
        }
        return list;
    }

    private void showFiles(BaseAdActivity activity, List<MediaFile> files) {
        // A result can arrive after the fragment has been detached. isAdded guards the adapter
        // update and getString, so such a late result is dropped.
        if (isAdded()) {
            adapter.addImages(files);
            // The no-media text is passed only when the list is empty, and null otherwise.
            activity.showEmptyMessage(list, files.isEmpty() ? getString(R.string.no_media_files) : null);
        }
    }

    private static List<MediaFile> mediaFiles(List entities) {
        List<MediaFile> files = new ArrayList<>();
        // A null result is treated as an empty list, so the empty message still appears.
        for (Object o : entities != null ? entities : new ArrayList<>()) {
            PerFilesEntity entity = (PerFilesEntity) o;
            files.add(mediaFile(entity.getUuid(), entity.getTitle(), entity.getUrl(), entity.getFileType()));
        }
        return files;
    }

    private static List<MediaFile> savedImages(Context context) {
        List<MediaFile> files = new ArrayList<>();
        // The File::isFile filter skips subdirectories. listFiles returns null when the directory
        // can't be listed, which the loop below treats as no files.
        File[] saved = AppServices.getInstance().getImageShareHelper().getAppRootDirectory(context).listFiles(File::isFile);
        for (File file : saved != null ? saved : new File[0]) {
            // The file name serves as both uuid and title, and the absolute path is stored as the
            // URL. Because that path does not start with "http", the details screen treats it as
            // local.
            files.add(mediaFile(file.getName(), file.getName(), file.getAbsolutePath(), SectionType.SECTION_YOUR_CREATIONS_GALLERY.getValue()));
        }
        return files;
    }

    /**
     * Only uuid, title, url and type are set; every other MediaFile field keeps its default.
     */
    private static MediaFile mediaFile(String uuid, String title, String url, Long fileType) {
        MediaFile file = new MediaFile();
        file.setUuid(uuid);
        file.setTitle(title);
        file.setUrl(url);
        file.setFileType(fileType);
        return file;
    }
}
