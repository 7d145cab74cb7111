/*
 * Robolectric tests that drive the media list and media detail screens from start to finish. Each
 * test seeds the test backend through AppTestSupport.setUp, opens a section's list through
 * FragmentFactory and runs the main looper until the adapter holds the expected row count. It then
 * clicks the first row and builds the activity that the click started. Sharing is checked by
 * reading the ShareActivityPayloadDto carried in the next started intent. The image helper from
 * AppServices is also called directly to check URL building, downloading, rounding, caching and
 * the storage-permission path, where a share waits for the permission result before completing.
 */
package com.google.android.appflow;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evdenia.base.ChildActivity;
import com.evdenia.dtos.entity.App;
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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Base domain returned by AppTestSupport.setUp; the image URLs asserted below are built from
     * it.
     */
    private String domain;
    /**
     * Plain ChildActivity that starts list navigation and serves as the context for direct helper
     * calls.
     */
    private ChildActivity host;
    private ImageShareHelper helper;

    @Before
    public void setUp() throws Exception {
        domain = AppTestSupport.setUp();
        // READ_MEDIA_IMAGES is granted by default so share flows run without a permission prompt;
        // the denial test revokes it explicitly.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        host = Robolectric.buildActivity(ChildActivity.class).setup().get();
        helper = AppServices.getInstance().getImageShareHelper();
    }

    /**
     * Builds a section with only uuid and type set, asks FragmentFactory to start the media list
     * from host, then hands the started screen to the other overload to open its first row.
     */
    private Activity openFirst(String uuid, long type, int count) throws Exception {
        Section section = new Section();
        section.setUuid(uuid);
        section.setSectionType(type);
        FragmentFactory.getInstance().openMediaList(host, null, section, true, null);
        return openFirst(next(host), count);
    }

    private static Activity openFirst(Activity screen, int count) throws Exception {
        SuperRecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits up to 5000 ms for exactly count rows, so a backend returning a different number
        // fails here; the view holder at position 0 must already be laid out or the lookup returns
        // null.
        assertTrue(AppTestSupport.runLooperUntil(() -> list.getAdapter().getItemCount() == count, 5000));
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_image_content).performClick();
        return next(screen);
    }

    /**
     * Robolectric records started activities without launching them, so this takes the next intent
     * recorded on from and builds the named class with that same intent through setup, giving it
     * real views.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static ShareActivityPayloadDto shared(Activity activity) throws Exception {
        // The share screen can be started asynchronously, so the looper runs until an intent is
        // pending before the payload extra is read.
        assertTrue(AppTestSupport.runLooperUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(FragmentFactory.EXTRA_PAYLOAD);
    }

    @Test
    public void galleryImageIsSharedThenListedInCreations() throws Exception {
        // Section type 5 is expected to list three gallery items from the backend.
        Activity details = openFirst("sec-gallery", 5, 3);
        details.findViewById(R.id.media_share).performClick();
        ShareActivityPayloadDto payload = shared(details);
        assertEquals("image/*", payload.getContentType());
        // The shared image is exposed through the app's file provider as a content URI, not as a
        // file path.
        assertTrue(payload.getUriStr().startsWith("content://com.google.android.appflow.fileprovider/"));
        // After the share, the creations gallery lists exactly one item, the shared file, whose
        // title is checked below.
        FragmentFactory.getInstance().openGallery(details);
        Activity creation = openFirst(next(details), 1);
        assertEquals("img01.png", ((TextView) creation.findViewById(R.id.media_title)).getText().toString());
        creation.findViewById(R.id.media_share).performClick();
        // A share from the creations screen names the creations gallery section type as its target
        // activity.
        assertEquals(SectionType.SECTION_YOUR_CREATIONS_GALLERY.name(), shared(creation).getTargetActivity());
    }

    @Test
    public void soundIsDownloadedAndShared() throws Exception {
        // Type 8 is a sound section with one item; sounds hide the image view.
        Activity details = openFirst("sec-sounds", 8, 1);
        assertEquals(View.GONE, details.findViewById(R.id.media_image).getVisibility());
        details.findViewById(R.id.media_download).performClick();
        assertEquals(details.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.media_share).performClick();
        assertNotNull(shared(details));
        // a blank logo gives no image URL: the bundled logo is shared
        App stored = AppServices.getInstance().getApp();
        stored.setLogo(" ");
        AppServices.getInstance().getFavoritesStore().saveApp(stored);
        // Called directly with an empty last argument, so the share relies on the stored app,
        // whose logo is now blank.
        AppServices.getInstance().getAppFlowHelper().shareSoundFile((BaseAdActivity) details, "bell.mp3", "");
        // The media-store prefix differs from the file-provider URI seen in the gallery test.
        assertTrue(shared(details).getUriStr().startsWith("content://media/"));
    }

    @Test
    public void withoutStoragePermissionNothingIsShared() throws Exception {
        // Revoked before the screen opens, so the share click has to request the permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity details = openFirst("sec-gallery", 5, 3);
        details.findViewById(R.id.media_share).performClick();
        // denied on the permission screen
        Shadows.shadowOf(details).receiveResult(Shadows.shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{""})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // The permission result comes back as denied, and the screen shows the failure toast
        // instead of sharing.
        assertEquals(details.getString(R.string.image_share_failed), ShadowToast.getTextOfLatestToast());

        // a bitmap shared while the permission is asked for completes once, after the grant
        java.util.List<Object> saved = new java.util.ArrayList<>();
        // saved::add is the completion callback; while the permission is still missing it must not
        // fire.
        helper.shareBitmap(host, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, saved::add);
        assertTrue(saved.isEmpty());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The grant reaches host with request code 102, and the pending bitmap share resumes from
        // this callback.
        host.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppTestSupport.runLooperUntil(() -> !saved.isEmpty(), 5000));
        // Extra looper time lets any second callback run before the size check, so exactly one
        // File must be recorded.
        AppTestSupport.runLooper(100);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0) instanceof File);
    }

    /**
     * Collects the outcome of either callback interface: onSuccess and onComplete store the
     * result, onError stores the message. await runs the looper for up to 5000 ms until one is set
     * and fails the test on timeout; a null success result stays indistinguishable from pending.
     */
    private static class Result implements ImageCallback, TaskExecutor.TaskCallback {
        Object value;
        String error;

        public void onSuccess(Object result) { value = result; }
        public void onError(String message, Throwable cause) { error = message; }
        public void onComplete(Object result) { value = result; }

        Result await() throws InterruptedException {
            assertTrue(AppTestSupport.runLooperUntil(() -> value != null || error != null, 5000));
            return this;
        }
    }

    @Test
    public void imageHelpers() throws Exception {
        String url = helper.getImageUrl(host, "img01.png");
        // The URL is the domain, then /images/, then the file name.
        assertEquals(domain + "/images/img01.png", url);
        Result loaded = new Result();
        helper.downloadImageAsBitmap(host, url, loaded);
        Bitmap bitmap = (Bitmap) loaded.await().value;
        Bitmap round = ImageShareHelper.roundBitmapCorners(bitmap, 16);
        // With a 16-pixel corner radius the top-left pixel falls outside the rounded shape, so its
        // alpha is 0.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        Result jpeg = new Result();
        helper.getImageContentUri(host, bitmap, Bitmap.CompressFormat.JPEG, jpeg);
        // JPEG output lands in the cache images directory as shared_image.jpeg, and the callback
        // receives that File.
        assertEquals(new File(host.getCacheDir(), "images/shared_image.jpeg"), jpeg.await().value);
        assertNotNull(helper.saveBitmapToGallery(host, bitmap));
        View content = host.findViewById(android.R.id.content);
        Result captured = new Result();
        helper.captureViewBitmap(host, content, captured);
        // Capturing the activity's content view yields a bitmap as wide as the view.
        assertEquals(content.getWidth(), ((Bitmap) captured.await().value).getWidth());
        assertTrue(helper.clearCache(host));
        // clearCache reports true and removes the images directory that the JPEG step created.
        assertFalse(new File(host.getCacheDir(), "images").exists());
    }

    /**
     * Downloads img02.png from the test backend with the given expected size and waits for success
     * or error.
     */
    private Result download(long expectedSize) throws InterruptedException {
        Result result = new Result();
        helper.downloadImageToFile(host, expectedSize, domain + "/images/img02.png", result);
        return result.await();
    }

    @Test
    public void cachedCopyIsReusedOnlyWithTheExpectedSize() throws Exception {
        // Plants a 3-byte file with the same name under the app root directory so the download can
        // find a cached copy.
        Files.write(new File(helper.getAppRootDirectory(host), "img02.png").toPath(), new byte[]{1, 2, 3});
        // Size of the real file served by the stub backend.
        long size = new File("stubs/backend/images/img02.png").length();
        // Expected size 3 matches the cached copy, so it is reused; 0 also returns the 3-byte
        // copy; the real size returns a file of the served length; one byte more than served fails
        // with the image_download_failed message.
        assertEquals(3, ((File) download(3).value).length());
        assertEquals(3, ((File) download(0).value).length());
        assertEquals(size, ((File) download(size).value).length());
        assertEquals(host.getString(R.string.image_download_failed), download(size + 1).error);
    }
}
