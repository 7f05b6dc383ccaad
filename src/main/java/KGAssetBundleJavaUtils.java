import android.os.Build;
import android.os.StatFs;

public class KGAssetBundleJavaUtils {

    // Block 是最小的逻辑区域，具有块大小，而 Stat 告诉你块有多大
    public static long getFsAvailableSize(String path) {
        // Null or empty path yields -1 instead of a size.
        if (null == path || path.length() == 0) return -1;

        StatFs stat = new StatFs(path);
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18; older releases only have the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // The product is taken as long, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000
        // without int overflow.
        return availableBlocks * blockSize;
    }

    public static long getFsTotalSize(String path) {
        if (null == path || path.length() == 0) return -1;

        StatFs stat = new StatFs(path);
        long blockSize;
        long blockCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
        }
        return blockCount * blockSize;
    }

}
