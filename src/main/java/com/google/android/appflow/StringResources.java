/*
 * Constant aliases for string resource ids, all read statically, since the private constructor
 * allows no instances. They come in three naming styles: upper-case, camelCase and snake_case.
 * Several of them point at the same resource, so changing a text in the resource file changes it
 * under every alias.
 */
package com.google.android.appflow;

/**
 * The app's string resource ids, under the names the code uses (several names may share one text).
 */
public final class StringResources {

    /**
     * The upper-case names each map to one resource; of these, three also have lower-case twins
     * further down.
     */
    public static final int DOWNLOAD_COMPLETE_FORMAT = R.string.download_complete_format;
    public static final int DOWNLOAD_STARTED = R.string.download_started;
    public static final int EXIT_BUTTON = R.string.exit_button;
    public static final int EXIT_MESSAGE = R.string.exit_message;
    public static final int EXIT_TITLE = R.string.exit_title;
    /**
     * PERMISSION_STORAGE_MESSAGE, storagePermissionMessage and storage_permission_required are
     * three names for one id.
     */
    public static final int PERMISSION_STORAGE_MESSAGE = R.string.storage_permission_required;
    public static final int SHARE_CHOOSER_TITLE = R.string.share_chooser_title;
    public static final int SHARE_MESSAGE = R.string.share_message;
    /**
     * This is share_permission_message, a different resource from share_permission_required
     * further down.
     */
    public static final int SHARE_PERMISSION_MESSAGE = R.string.share_permission_message;
    public static final int SHARE_SOUND_PERMISSION_MESSAGE = R.string.share_sound_permission_message;
    public static final int SHARE_SOUND_SUBJECT = R.string.share_sound_subject;
    public static final int SHARE_SOUND_TEXT = R.string.share_sound_text;
    public static final int SHARE_SOUND_TITLE = R.string.share_sound_title;
    /**
     * Both names, addedToFavorites and added_to_favourites, resolve to one id, and
     * removedFromFavorites with removed_from_favourites do the same.
     */
    public static final int addedToFavorites = R.string.added_to_favourites;
    public static final int added_to_favourites = R.string.added_to_favourites;
    public static final int authorPrefix = R.string.author_prefix;
    public static final int cancelButton = R.string.cancel_button;
    public static final int dialButton = R.string.dial_button;
    public static final int dialPickerTitle = R.string.dial_picker_title;
    public static final int dialerNotFound = R.string.dialer_not_found;
    public static final int dialogMessage = R.string.remove_ads_dialog_message;
    public static final int dialogPositive = R.string.remove_ads_dialog_positive;
    public static final int dialogTitle = R.string.remove_ads_dialog_title;
    public static final int emailSubjectPrefix = R.string.email_subject_prefix;
    /**
     * emptyList and empty_list_message are the same id; SectionItemsFragment uses emptyList as its
     * default empty-list text.
     */
    public static final int emptyList = R.string.empty_list_message;
    public static final int empty_filtered_message = R.string.empty_filtered_message;
    public static final int empty_list_message = R.string.empty_list_message;
    public static final int image_download_failed = R.string.image_download_failed;
    public static final int image_share_failed = R.string.image_share_failed;
    public static final int noImagesFound = R.string.no_images_found;
    public static final int noMoreImages = R.string.no_more_images;
    /**
     * noSearchResults reuses the empty_filtered_message resource.
     */
    public static final int noSearchResults = R.string.empty_filtered_message;
    public static final int no_internet_connection = R.string.no_internet_connection;
    /**
     * offlineError and no_internet_connection are one id.
     */
    public static final int offlineError = R.string.no_internet_connection;
    public static final int removedFromFavorites = R.string.removed_from_favourites;
    public static final int removed_from_favourites = R.string.removed_from_favourites;
    public static final int requestSuccess = R.string.request_success;
    public static final int reviewDialogButton = R.string.review_dialog_button;
    public static final int reviewDialogMessage = R.string.review_dialog_message;
    public static final int reviewDialogTitle = R.string.review_dialog_title;
    public static final int searchingImages = R.string.searching_images;
    public static final int sendEmailChooser = R.string.send_email_chooser;
    public static final int serverError = R.string.server_error;
    public static final int settingsTitle = R.string.settings_title;
    /**
     * shareChooserTitle and SHARE_CHOOSER_TITLE are one id, and shareDefaultTitle is a separate
     * resource.
     */
    public static final int shareChooserTitle = R.string.share_chooser_title;
    public static final int shareDefaultTitle = R.string.share_default_title;
    public static final int shareStoryIntro = R.string.share_story_intro;
    public static final int shareSubjectFormat = R.string.share_subject_format;
    public static final int share_permission_required = R.string.share_permission_required;
    public static final int smsAppNotFound = R.string.sms_app_not_found;
    public static final int smsButton = R.string.sms_button;
    public static final int smsPickerTitle = R.string.sms_picker_title;
    public static final int storagePermissionMessage = R.string.storage_permission_required;
    public static final int storage_permission_required = R.string.storage_permission_required;
    public static final int updateDownloaded = R.string.update_downloaded;
    public static final int updateDownloading = R.string.update_downloading;

    /**
     * Private so the class can't be instantiated; it only holds the constants.
     */
    private StringResources() {
    }
}
