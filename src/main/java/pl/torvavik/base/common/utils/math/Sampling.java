/*
 * Gives a per-position yes/no sampling decision for a list of _listSize items, using a boolean map
 * from NumberUtils.getRandomBooleanArray. The map is built lazily on the first lookup and reused
 * until adjust changes the size and marks it stale, so the next lookup rebuilds it.
 */
package pl.torvavik.base.common.utils.math;

import pl.torvavik.projects.android.datezone.uncleaned.utils.NumberUtils;

public class Sampling {

    public static final int DEFAULT_SAMPLING_THRESHOLD = 10;
    private boolean[] _samplingMap;
    private int _listSize;
    private int _samplingThreshold;
    private boolean _invalidate;

    public Sampling(int listSize) {
        this(listSize,DEFAULT_SAMPLING_THRESHOLD);
    }

    public Sampling(int listSize,int samplingThreshold) {
        _listSize = listSize;
        // Only a threshold of exactly 0 falls back to 10; negative values pass through unchanged.
        _samplingThreshold = samplingThreshold==0?DEFAULT_SAMPLING_THRESHOLD:samplingThreshold;
    }

    public boolean getCurrentItemSamplingBoolean(int currentPosition) {
        generateStratifiedSamplingMap();
        // currentPosition must lie within the map built for the current size, or the array access
        // throws.
        return _samplingMap[currentPosition];
    }

    private void generateStratifiedSamplingMap() {
        if (_samplingMap == null || _invalidate) {
            _samplingMap = NumberUtils.getRandomBooleanArray(_listSize, _samplingThreshold);
            _invalidate = false;
        }
    }

    private float getSamplingRatio() {
        int boolsCount = 0;
        float ratio = 0;
        if (_samplingMap != null) {
            for (boolean bool : _samplingMap) if (bool) boolsCount++;
            if (boolsCount > 0)
                ratio = ((float) _samplingMap.length / (float) boolsCount);
        }
        return ratio;
    }

    public void adjust(int newCount) {
        // The map is not rebuilt here; the rebuild happens on the next
        // getCurrentItemSamplingBoolean call.
        _listSize = newCount;
        _invalidate = true;
    }
}
