package com.google.android.appflow;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evdenia.base.ChildActivity;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.models.ShareActivityPayloadDto;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private String domain;
    private ChildActivity host;
    private final ImageShareHelper helper = AppServices.getInstance().getPreferences();

    @Before
    public void setUp() throws Exception {
        domain = AppTestSupport.setUp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        host = Robolectric.buildActivity(ChildActivity.class).setup().get();
    }

    /** Opens a section's media screen from host, waits for its count files and taps the first. */
    private Activity tapFirst(String sectionUuid, long type, int count) throws Exception {
        Section section = new Section();
        section.setUuid(sectionUuid);
        section.setSectionType(type);
        FragmentFactory.getInstance().openMediaList(host, null, section, true, null);
        return tapFirst(next(host), count);
    }

    private Activity tapFirst(Activity screen, int count) throws Exception {
        SuperRecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(AppTestSupport.runLooperUntil(() -> list.getAdapter().getItemCount() == count, 5000));
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_image_content).performClick();
        return next(screen);
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static ShareActivityPayloadDto shared(Activity activity) throws Exception {
        assertTrue(AppTestSupport.runLooperUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(FragmentFactory.EXTRA_PAYLOAD);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryImageIsSharedFromItsUrlAndThenListedAmongTheCreations() throws Exception {
        Activity details = tapFirst("sec-gallery", 5, 3);
        assertEquals("Greeting in Red", text(details, R.id.t6_title));
        details.findViewById(R.id.t6_share).performClick();
        ShareActivityPayloadDto payload = shared(details);
        assertEquals("image/*", payload.getContentType());
        assertTrue(payload.getUriStr().startsWith("content://com.google.android.appflow.fileprovider/"));

        FragmentFactory.getInstance().openGallery(details);
        assertEquals("img01.png", text(tapFirst(next(details), 1), R.id.t6_title));
    }

    @Test
    public void soundIsDownloadedAndShared() throws Exception {
        Activity details = tapFirst("sec-sounds", 8, 1);
        assertEquals(View.GONE, details.findViewById(R.id.t6_image).getVisibility());
        details.findViewById(R.id.t6_download).performClick();
        assertEquals(details.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Shadows.shadowOf((DownloadManager) details.getSystemService(DownloadManager.class)).getRequestCount());
        details.findViewById(R.id.t6_share).performClick();
        assertNotNull(shared(details));
    }

    /** The user denies on the system's permission screen that the activity started. */
    private static void deny(BaseActivity activity) {
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{activity.getStoragePermission()})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    @Test
    public void withoutStoragePermissionNothingIsSharedOrDownloaded() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        BaseAdActivity details = (BaseAdActivity) tapFirst("sec-gallery", 5, 3);
        details.findViewById(R.id.t6_share).performClick();
        deny(details);
        assertEquals(details.getString(R.string.image_share_failed), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.t6_download).performClick();
        deny(details);
        assertEquals(details.getString(R.string.storage_permission_required), ShadowToast.getTextOfLatestToast());

        Object[] result = {""};
        helper.shareBitmap(details, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, r -> result[0] = r);
        assertNull(result[0]);
        int toasts = ShadowToast.shownToastCount();
        deny(details);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        AppTestSupport.runLooper(100);
        assertNull(Shadows.shadowOf(details).getNextStartedActivity());
    }

    /** What an ImageCallback or TaskCallback got, once it came. */
    private static class Result implements ImageCallback, TaskExecutor.TaskCallback {
        Object value;
        String error;
        boolean done;

        public void onSuccess(Object result) { value = result; done = true; }
        public void onError(String message, Throwable cause) { error = message; done = true; }
        public void onComplete(Object result) { onSuccess(result); }

        Result await() throws InterruptedException {
            assertTrue(AppTestSupport.runLooperUntil(() -> done, 5000));
            return this;
        }
    }

    @Test
    public void imageHelpersLoadRoundWriteSaveCaptureAndClear() throws Exception {
        Result loaded = new Result();
        helper.downloadImageAsBitmap2(host, helper.getImageUrl2(host, "img01.png"), loaded);
        Bitmap bitmap = (Bitmap) loaded.await().value;
        Bitmap round = ImageShareHelper.roundBitmapCorners(bitmap, bitmap.getWidth() / 4);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(bitmap.getPixel(20, 20), round.getPixel(20, 20));

        Result jpeg = new Result();
        Result webp = new Result();
        helper.getImageContentUri(host, bitmap, Bitmap.CompressFormat.JPEG, jpeg);
        helper.shareBitmap(host, bitmap, Bitmap.CompressFormat.WEBP, webp);
        assertEquals(new File(host.getCacheDir(), "images/shared_image.jpeg"), jpeg.await().value);
        assertEquals(new File(host.getCacheDir(), "images/shared_image.webp"), webp.await().value);

        // Robolectric's own stream can't be closed on Java 17 without --add-opens java.base/java.io
        Uri galleryUri = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        Shadows.shadowOf(host.getContentResolver()).registerOutputStream(galleryUri, gallery);
        assertEquals(galleryUri, helper.saveBitmapToGallery(host, bitmap));
        assertTrue(gallery.size() > 0);

        View content = host.findViewById(android.R.id.content);
        Result captured = new Result();
        helper.captureViewBitmap(host, content, captured);
        assertEquals(content.getWidth(), ((Bitmap) captured.await().value).getWidth());

        assertTrue(helper.clearCache(host));
        assertFalse(new File(host.getCacheDir(), "images").exists());
    }

    @Test
    public void relativeImageNamesResolveAgainstTheBackendImagesFolder() {
        String file = host.getFilesDir().getAbsolutePath();
        assertEquals(domain + "/images/img01.png", helper.getImageUrl2(host, "img01.png"));
        assertEquals("https://example.org/a.png", helper.getImageUrl2(host, "https://example.org/a.png"));
        assertEquals("content://media/1", helper.getImageUrl2(host, "content://media/1"));
        assertEquals(file, helper.getImageUrl2(host, file));
        assertNull(helper.getImageUrl2(host, " "));
    }

    private Result download(long expectedSize) throws InterruptedException {
        Result result = new Result();
        helper.downloadImageToFile(host, expectedSize, domain + "/images/img02.png", result);
        return result.await();
    }

    @Test
    public void aCachedCopyIsReusedOnlyWhenItHasTheExpectedSize() throws Exception {
        Files.write(new File(helper.getAppRootDirectory(host), "img02.png").toPath(), new byte[]{1, 2, 3});
        long size = new File("stubs/backend/images/img02.png").length();
        assertEquals(3, ((File) download(3).value).length());
        assertEquals(3, ((File) download(0).value).length());
        assertEquals(size, ((File) download(size).value).length());
        assertEquals(host.getString(R.string.image_download_failed), download(size + 1).error);
    }
}
