package lorlabex.com.androidutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorlabex.ww2.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilityTest {
    /** An asset split into name.sub0..N is joined into one file, with full progress; a missing one writes nothing. */
    @Test
    public void splitAssetsAreJoinedIntoOneFile() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        File joined = new File(activity.getFilesDir(), "unity/level.txt");

        assertTrue(AndroidUtility.IsZipAssetExistInApk(activity, "unity/level.txt"));
        assertTrue(AndroidUtility.UnzipAssets(activity, "unity/level.txt", joined.getPath(), 0));
        assertEquals("WW2 level joined from three pieces", new String(Files.readAllBytes(joined.toPath())));
        assertEquals(1f, AndroidUtility.GetUnZipProgress_01(activity), 0f);
        assertFalse(AndroidUtility.UnzipAssets(activity, "unity/missing.bin", new File(activity.getFilesDir(), "missing.bin").getPath(), 0));
    }

    /** Unity reads the free and total size of a path by the class's name; an empty path answers -1. */
    @Test
    public void fileSystemSizesOfAPath() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 300, 200); // blocks: total, free, available to the app
        Class<?> utils = Class.forName("KGAssetBundleJavaUtils");
        String path = activity.getFilesDir().getPath();

        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, utils.getMethod("getFsAvailableSize", String.class).invoke(null, path));
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, utils.getMethod("getFsTotalSize", String.class).invoke(null, path));
        assertEquals(-1L, utils.getMethod("getFsTotalSize", String.class).invoke(null, ""));
    }
}
