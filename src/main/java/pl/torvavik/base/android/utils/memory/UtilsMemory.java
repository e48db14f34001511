package pl.torvavik.base.android.utils.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.io.File;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.files.UtilsFiles;

/**
 * Static helpers that report heap and process memory figures; units differ per method (bytes, KB
 * or MB), so check each return value before combining them.
 */
public class UtilsMemory {
    public static final long SAFETY_MEMORY_BUFFER = 10;
    /**
     * Float, so dividing a long byte count by it gives fractional MB, e.g. 268435456 / 1048576 =
     * 256.0.
     */
    public static final float BYTES_PER_MB = 1024 * 1024;
    /**
     * 1024
     */
    public static final float KILOS_PER_MEGA = 1024f;

    /**
     * @return available memory
     */
    public static double availableMemoryMB(){
        double mb_divider = 1024f;
        // maxMemory() is in bytes, so dividing by 1024 gives KB, the unit getTotalPss() reports,
        // e.g. 268435456 -> 262144 KB.
        double maxHeapSizeKB = Runtime.getRuntime().maxMemory() / KILOS_PER_MEGA;

        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // KB difference turned into MB, e.g. (262144 - 102400) / 1024 = 156.0; negative once PSS
        // exceeds the heap limit.
        return (maxHeapSizeKB - info.getTotalPss()) / mb_divider;

    }

    /**
     * @return total max memory mb
     */
    public static float maxMemMb(){
        final Runtime rt = Runtime.getRuntime();
        return  rt.maxMemory() / BYTES_PER_MB;
    }

    /**
     * @return mega bytes free
     */
    public static float megabytesFree() {
        final Runtime rt = Runtime.getRuntime();
        // totalMemory() is heap already reserved, free parts included, so the result is the room
        // the heap may still grow by.
        final float mbUsed = rt.totalMemory() / BYTES_PER_MB;
        return maxMemMb() - mbUsed;
    }

    /**
     * @return free memory
     */
    public static long getFreeMemoryKbNoSafeBuffer(){
      return getFreeMemoryKb(0);
    }

    /**
     * gets free memory
     *
     * @param safety_mb_buffer buffer in mb to save
     * @return available memory
     */
    public static long getFreeMemoryKb(int safety_mb_buffer) {
        Runtime rt = Runtime.getRuntime();
        long max = rt.maxMemory();
        long used = getUsedMemory(rt);
        // max and used come from Runtime in bytes; their difference is turned into KB, and a buffer
        // of 10 removes 10 * 1024 = 10240 KB from it.
        return (long) ((max - used) / KILOS_PER_MEGA - (safety_mb_buffer * KILOS_PER_MEGA));
    }

    /**
     * gets used memory
     *
     * @return used memory
     */
    public static long getUsedMemory() {
        Runtime rt = Runtime.getRuntime();
        return getUsedMemory(rt);
    }

    /**
     * gets used memory
     *
     * @param rt runtime
     * @return used memory
     */
    private static long getUsedMemory(Runtime rt) {
        // Reserved heap minus its unused part; a null runtime counts as 0 used.
        return rt != null ? (rt.totalMemory() - rt.freeMemory()) : 0;
    }


    /**
     * returns whether has more memory
     *
     * @return has more
     */
    public static boolean hasMemory(){
        // Requires strictly more than 10 MB: 10.5 gives true, 10.0 gives false.
        return 0d < (availableMemoryMB() - (double) SAFETY_MEMORY_BUFFER );
    }



    /**
     * KB to MB
     *
     * @param KileBytes kilobytes
     * @return megabytes rounded down
     */
    public static long Kb2Mb(long KileBytes){
        // The cast truncates toward zero: 1535 gives 1, and -1535 gives -1.
        return (long) (KileBytes / KILOS_PER_MEGA);
    }


    /**
     * ensures that percent of memory is free
     *
     * @param percent percent
     * @return free enough
     */
    public static boolean ensurePercent(int percent){
        Runtime rt = Runtime.getRuntime();
        long max = rt.maxMemory();
        long used = getUsedMemory(rt);
        // Free is measured against max: max 100, used 80 gives 20 / 100 = 0.2.
        float ratio = (float) (max - used)/max;
        // Strict comparison; percent 20 means the ratio must exceed 0.2.
        return (ratio) > ((float) percent /100f);
    }

    /**
     * Ensures that 20 % of memory is free
     *
     * @return has memory
     */
    public static boolean ensure20Percent(){
        return  ensurePercent(20);
    }

    /**
     * Ensures that 30 % of memory is free
     *
     * @return has memory
     */
    public static boolean ensure30Percent(){
        return  ensurePercent(30);
    }


    /**
     * @return free memory mb
     */
    public static long getFreeMemoryMb(){
        return  Kb2Mb(getFreeMemoryKbNoSafeBuffer());
    }

    /**
     * @return available memory
     * @param context context
     */
    private ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        // Fills device-wide figures, not figures for this process.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }



    public static long getPrivateMemoryMb() {
        android.os.Debug.MemoryInfo memInfo = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(memInfo);
        // Dirty pages are counted on every level; clean private pages are added only from KitKat.
        long res = memInfo.getTotalPrivateDirty();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            res += memInfo.getTotalPrivateClean();
        }
        // Debug.MemoryInfo reports KB, so the result is MB, e.g. 2048 -> 2.
        return res / 1024L;
    }

    // VmRSS in /proc/self/statm, pages --> bytes
    public static long getVMRSS() throws Exception {
        String stats = UtilsFiles.readFromFile(new File("/proc/self/statm").getAbsoluteFile());
        String spage = AsciiStrings.STRING_SPACE;
        // Page size is fixed at 4096, not queried from the system.
        int pageSize = 4096;
        // statm fields are size, resident, shared and so on; limit 3 leaves the tail unsplit.
        // Index 1 is resident pages, e.g. "12345 678 ..." -> 678 * 4096 = 2777088.
        String[] statsArr = stats.split(spage, 3);
        // Without a second field there is no resident count to return.
        if(statsArr.length < 2)
            throw new Exception("Parsing error of /proc/self/statm: " + stats);
        return Long.parseLong(statsArr[1]) * pageSize;
    }

}
