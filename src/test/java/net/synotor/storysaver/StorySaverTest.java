/*
 * Robolectric tests that drive the app through its screens. Status files are written under
 * external storage's WhatsApp/Media/.Statuses folder with chosen modification times, and
 * MainActivity is started with storage permissions granted. The tests then read the grids through
 * their adapters, check cells to raise the grid's choice action mode, and tap menu items or sheet
 * rows. A save is judged by the copies that appear under StorySaver-TechX and by the latest toast
 * text. Interstitials are counted from the log lines that InterstitialAd.show writes under its
 * tag.
 */
package net.synotor.storysaver;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorySaverTest {

    /**
     * The file's content is its own name, so a saved copy can be matched by content as well as by
     * name. setLastModified takes milliseconds, so modified is in seconds: 100 becomes 100000. The
     * order tests rely only on these times relative to each other.
     */
    private static File status(String name, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses/" + name);
        FileUtils.writeStringToFile(file, name, "UTF-8");
        file.setLastModified(modified * 1000);
        return file;
    }

    /**
     * saved("") is the save folder itself, which the last test lists and deletes.
     */
    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "StorySaver-TechX/" + name);
    }

    /**
     * Permissions are granted before the activity is built, so onCreate makes no request and the
     * fragments fill their grids. Idling the main looper runs work they posted during setup.
     */
    private static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the first attached fragment of the type. The tests rely on both pager pages being
     * attached once setup is done.
     */
    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * Reduces each adapter path to a file name, so assertions do not depend on the storage root.
     */
    private static Object[] items(GridView grid) {
        Object[] items = new Object[grid.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new File((String) grid.getAdapter().getItem(i)).getName();
        }
        return items;
    }

    /**
     * On a multi-choice modal grid the first check starts the action mode. The mode is read by
     * reflection from AbsListView's private field, because the tests need it to tap menu items and
     * to read its title and subtitle.
     */
    private static ActionMode check(GridView grid, int... positions) {
        for (int position : positions) {
            grid.setItemChecked(position, true);
        }
        return ReflectionHelpers.getField(grid, "mChoiceActionMode");
    }

    /**
     * Runs the save item as a tap would, then idles so posted work and toasts finish before the
     * assertions.
     */
    private static void save(ActionMode mode) {
        mode.getMenu().performIdentifierAction(R.id.save, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * showWithSheetView adds the sheet as the layout's last child. inflateMenu gives it one
     * TextView row per menu item, so a row is found by its title text.
     */
    private static void tapRow(BottomSheetLayout layout, String title) {
        ViewGroup sheet = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            TextView row = (TextView) sheet.getChildAt(i);
            if (title.contentEquals(row.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static int interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /**
     * No permission is granted yet, so setup must request read permission, and the image grid
     * stays null. After the grant arrives, onRequestPermissionsResult calls recreate, and the
     * activity is read again from the controller.
     */
    @Test
    public void startAsksForPermissionThenFillsBothPages() throws IOException {
        status("photo.jpg", 100);
        status("clip.mp4", 200);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions)
                .contains(READ_EXTERNAL_STORAGE));
        assertNull(page(controller.get(), ImageFragment.class).gridView);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        MainActivity activity = controller.get();

        // onCreate reassigns the static toolbar, so it must point at the current activity's view.
        assertEquals(MainActivity.toolbar, activity.findViewById(R.id.toolbar));
        assertNotNull(activity.getSupportActionBar());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Images", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        assertArrayEquals(new Object[]{"photo.jpg"}, items(page(activity, ImageFragment.class).gridView));
        assertArrayEquals(new Object[]{"clip.mp4"}, items(page(activity, VideoFragment.class).gridView));
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Of six files, only three are listed. upper.JPG is left out, which shows the extension match
     * is case-sensitive. The txt and mp4 files are left out too. The rest are newest first: 300,
     * 200, then 100.
     */
    @Test
    public void imagesGridListsOnlyImagesNewestFirst() throws IOException {
        status("old.jpg", 100);
        status("new.png", 300);
        status("mid.jpeg", 200);
        status("upper.JPG", 400);
        status("note.txt", 500);
        status("clip.mp4", 600);
        assertArrayEquals(new Object[]{"new.png", "mid.jpeg", "old.jpg"},
                items(page(start(), ImageFragment.class).gridView));
    }

    /**
     * Tapping position 0 must open FullImageActivity with the file path as the "path" extra. Its
     * download button copies the file, and the copy's content is checked.
     */
    @Test
    public void tappedImageOpensFullImageWhoseDownloadSavesIt() throws IOException {
        File image = status("photo.jpg", 100);
        MainActivity activity = start();
        page(activity, ImageFragment.class).gridView.performItemClick(null, 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), opened.getStringExtra("path"));
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, opened).setup().get();
        full.findViewById(R.id.download).performClick();
        assertEquals("photo.jpg", FileUtils.readFileToString(saved("photo.jpg"), "UTF-8"));
        assertEquals("Picture Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The counter in the "myCounterValue" preferences counts 1, then 2, with no ad. The third
     * download resets it to 0 and shows one interstitial.
     */
    @Test
    public void fullImageShowsInterstitialOnEveryThirdSavedDownload() throws IOException {
        Intent intent = new Intent().putExtra("path", status("photo.jpg", 100).getAbsolutePath());
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        SharedPreferences counter = full.getSharedPreferences("myCounterValue", 0);
        for (int download = 1; download <= 2; download++) {
            full.findViewById(R.id.download).performClick();
            assertEquals(download, counter.getInt("counterValue", -1));
            assertEquals(0, interstitialsShown());
        }
        full.findViewById(R.id.download).performClick();
        assertEquals(0, counter.getInt("counterValue", -1));
        assertEquals(1, interstitialsShown());

        // The toasts are cleared so the failure toast can only come from the missing-file attempt.
        ShadowToast.reset();
        intent.putExtra("path", new File(Environment.getExternalStorageDirectory(), "missing.jpg").getAbsolutePath());
        Robolectric.buildActivity(FullImageActivity.class, intent).setup().get()
                .findViewById(R.id.download).performClick();
        assertFalse(saved("missing.jpg").exists());
        assertEquals("Picture could not be saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calling saveItem directly with nothing checked only toasts.
     */
    @Test
    public void checkedImagesAreSavedTogether() throws IOException {
        status("a.jpg", 100);
        File b = status("b.jpg", 200);
        status("c.jpg", 300);
        ImageFragment images = page(start(), ImageFragment.class);
        images.new MultiChoiceModeListener().saveItem();
        assertEquals("Select at least one image", ShadowToast.getTextOfLatestToast());

        // The newest-first order is c, b, a, so checking positions 0 and 2 picks c.jpg and a.jpg
        // and skips b.jpg. The toolbar stays hidden while the mode is up and shows again after the
        // save ends the mode.
        ActionMode mode = check(images.gridView, 0, 2);
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals("Select Items", mode.getTitle());
        assertEquals("2 items selected", mode.getSubtitle());
        save(mode);
        assertTrue(saved("c.jpg").exists());
        assertTrue(saved("a.jpg").exists());
        assertFalse(saved("b.jpg").exists());
        assertEquals("Pictures Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, interstitialsShown());
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());

        // This check starts a new mode on b.jpg. Deleting the file before the save forces the
        // partial-failure toast.
        ActionMode expired = check(images.gridView, 1);
        b.delete();
        save(expired);
        assertEquals("Some pictures could not be saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With only an image present, the video page toasts that no videos were found. The second
     * start builds a fresh activity after the videos are added. The list is newest first: 400,
     * 300, 200. upper.MP4 and the txt file are left out.
     */
    @Test
    public void videosGridListsOnlyVideosNewestFirst() throws IOException {
        status("photo.jpg", 100);
        start();
        assertEquals("No Recent Videos", ShadowToast.getTextOfLatestToast());

        status("old.mp4", 200);
        status("new.3gp", 400);
        status("mid.mp4", 300);
        status("upper.MP4", 500);
        status("note.txt", 600);
        assertArrayEquals(new Object[]{"new.3gp", "mid.mp4", "old.mp4"},
                items(page(start(), VideoFragment.class).gridView));
    }

    @Test
    public void tappedVideoSheetDownloadsPreviewsAndShares() throws IOException {
        File video = status("clip.mp4", 100);
        MainActivity activity = start();
        BottomSheetLayout sheet = activity.findViewById(R.id.bottomsheet);
        GridView grid = page(activity, VideoFragment.class).gridView;

        // Each tap opens the sheet again, because every row tap dismisses it.
        grid.performItemClick(null, 0, 0);
        assertTrue(sheet.isSheetShowing());
        tapRow(sheet, "Download");
        assertFalse(sheet.isSheetShowing());
        assertTrue(saved("clip.mp4").exists());
        assertEquals("Video Saved", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 0, 0);
        tapRow(sheet, "Preview");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals("video/*", preview.getType());
        assertEquals(video.getAbsolutePath(), preview.getData().getPath());

        grid.performItemClick(null, 0, 0);
        tapRow(sheet, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("file://" + video.getAbsolutePath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void checkedVideosAreSavedTogether() throws IOException {
        status("a.mp4", 100);
        status("b.3gp", 200);
        // Both videos are saved under one "Video Saved" toast.
        ActionMode mode = check(page(start(), VideoFragment.class).gridView, 0, 1);
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        save(mode);
        assertTrue(saved("a.mp4").exists());
        assertTrue(saved("b.3gp").exists());
        assertEquals("Video Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
    }

    /**
     * The c files are written after the grids were built. Each fragment is then detached and
     * attached again, so its grid is rebuilt and reads the folder anew. Checking position 0 and
     * then finishing that mode clears the selection, so only the item at position 1 is saved. For
     * ImageFragment the order is c(500), b(200), a(100), which gives b.jpg. Each fragment must
     * leave exactly its expected file.
     */
    @Test
    public void selectionFollowsARebuiltGridAndEndsWithItsActionMode() throws IOException {
        status("a.jpg", 100);
        status("b.jpg", 200);
        status("a.mp4", 300);
        status("b.mp4", 400);
        MainActivity activity = start();
        Fragment old = new ImageFragment_old();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, old).commitNow();
        status("c.jpg", 500);
        status("c.mp4", 600);
        Fragment[] fragments = {page(activity, ImageFragment.class), page(activity, VideoFragment.class), old};
        String[] expected = {"b.jpg", "b.mp4", "c.jpg"};
        for (int i = 0; i < fragments.length; i++) {
            activity.getSupportFragmentManager().beginTransaction().detach(fragments[i]).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(fragments[i]).commitNow();
            GridView grid = fragments[i].getView().findViewById(R.id.grid_view);
            check(grid, 0).finish();
            save(check(grid, 1));
            assertArrayEquals(new String[]{expected[i]}, saved("").list());
            // The folder is deleted after each round so the next round's listing holds only its
            // own save.
            FileUtils.deleteDirectory(saved(""));
        }
    }
}
