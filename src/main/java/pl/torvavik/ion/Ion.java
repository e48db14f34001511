package pl.torvavik.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ch.qos.logback.classic.Logger;
import pl.torvavik.async.future.FutureCallback;
import pl.torvavik.async.future.ResponseFuture;
import pl.torvavik.async.http.AsyncHttpClient;
import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Loads urls in the background: images into an {@link ImageView} or as a {@link Bitmap}, text as
 * a String. Requests run on a small pool of worker threads through {@link AsyncHttpClient} and
 * their results come back on the main thread.
 * <pre>
 * Ion.with(context).load(url).withBitmap().intoImageView(imageView);
 * Ion.with(context).load(url).asBitmap().setCallback(callback);
 * Ion.getDefault(context).configure().proxy(host, port);
 * </pre>
 * Downloaded image bytes are kept in {@link #getCache()} and decoded bitmaps in
 * {@link #getBitmapCache()}, both by url. There is one instance a process.
 */
public class Ion {

    private static final String TAG_ION = "ION";
    private static final int WORKER_THREADS = 4;
    /** The byte cache holds at most 4 MiB of downloaded images. */
    private static final int RESPONSE_CACHE_BYTES = 4 * 1024 * 1024;

    private static Ion _defaultInstance;

    private final AsyncHttpClient _httpClient = new AsyncHttpClient();
    private final Config _config = new Config();
    private final ResponseCache _cache = new ResponseCache(RESPONSE_CACHE_BYTES);
    // A bitmap cache of an eighth of the heap, counted in KiB.
    private final BitmapCache _bitmapCache =
            new BitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8));
    /** The url each image view waits for, so a recycled view shows only its latest image. */
    private final Map<ImageView, String> _pendingViews = new WeakHashMap<>();
    private final ExecutorService _workers;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private Ion() {
        final AtomicInteger count = new AtomicInteger();
        _workers = Executors.newFixedThreadPool(WORKER_THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ION-WORKER-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * The instance of the process, made on the first call.
     */
    public static synchronized Ion getDefault(Context context) {
        if (_defaultInstance == null) {
            _defaultInstance = new Ion();
        }
        return _defaultInstance;
    }

    /** Starts a request of the default instance. */
    public static LoadBuilder with(Context context) {
        return getDefault(context).build(context);
    }

    /** Starts a request whose image goes into the given view. */
    public static ImageViewBuilder with(ImageView imageView) {
        return new ImageViewBuilder(getDefault(imageView.getContext()), imageView);
    }

    /** Starts a request of this instance. */
    public LoadBuilder build(Context context) {
        return new LoadBuilder(this);
    }

    public Config configure() {
        return _config;
    }

    public AsyncHttpClient getHttpClient() {
        return _httpClient;
    }

    /** Downloaded image bytes by url. */
    public ResponseCache getCache() {
        return _cache;
    }

    /** Decoded images by url. */
    public BitmapCache getBitmapCache() {
        return _bitmapCache;
    }

    /**
     * Settings of the instance.
     */
    public class Config {

        /** Sends every request through the given http proxy. */
        public Config proxy(String host, int port) {
            _httpClient.setProxy(host, port);
            return this;
        }

        /** Sends every request directly. */
        public Config disableProxy() {
            _httpClient.disableProxy();
            return this;
        }
    }

    /**
     * Downloaded bodies by url, at most the given number of bytes.
     */
    public static class ResponseCache {
        private final LruCache<String, byte[]> _entries;

        ResponseCache(int maxBytes) {
            _entries = new LruCache<String, byte[]>(maxBytes) {
                @Override
                protected int sizeOf(String key, byte[] value) {
                    return value.length;
                }
            };
        }

        byte[] get(String url) {
            return _entries.get(url);
        }

        void put(String url, byte[] body) {
            // A body larger than the cache would only push everything else out.
            if (body.length <= _entries.maxSize()) {
                _entries.put(url, body);
            }
        }

        public void clear() {
            _entries.evictAll();
        }
    }

    /**
     * Decoded images by url, at most the given number of KiB.
     */
    public static class BitmapCache {
        private final LruCache<String, Bitmap> _entries;

        BitmapCache(int maxKiB) {
            _entries = new LruCache<String, Bitmap>(Math.max(1, maxKiB)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };
        }

        Bitmap get(String url) {
            return _entries.get(url);
        }

        void put(String url, Bitmap bitmap) {
            _entries.put(url, bitmap);
        }

        public void clear() {
            _entries.evictAll();
        }
    }

    /**
     * First step of a request: the url.
     */
    public static class LoadBuilder {
        private final Ion _ion;

        LoadBuilder(Ion ion) {
            _ion = ion;
        }

        public RequestBuilder load(String url) {
            return new RequestBuilder(_ion, url);
        }
    }

    /**
     * Second step of a request: what the body becomes.
     */
    public static class RequestBuilder {
        private final Ion _ion;
        private final String _url;

        RequestBuilder(Ion ion, String url) {
            _ion = ion;
            _url = url;
        }

        /** The body as an image, to be put into a view. */
        public BitmapBuilder withBitmap() {
            return new BitmapBuilder(_ion, _url);
        }

        /** The body as an image. */
        public ResponseFuture<Bitmap> asBitmap() {
            return _ion.loadBitmap(_url);
        }

        /** The body as UTF-8 text. */
        public ResponseFuture<String> asString() {
            return _ion.loadString(_url);
        }
    }

    /**
     * Last step of an image request: the view it goes into.
     */
    public static class BitmapBuilder {
        private final Ion _ion;
        private final String _url;

        BitmapBuilder(Ion ion, String url) {
            _ion = ion;
            _url = url;
        }

        /**
         * Loads the image into the view. A later request for the same view wins over this one;
         * on failure the view is left as it is.
         */
        public ResponseFuture<ImageView> intoImageView(ImageView imageView) {
            return _ion.loadInto(_url, imageView);
        }
    }

    /**
     * A request that starts from its target view.
     */
    public static class ImageViewBuilder {
        private final Ion _ion;
        private final ImageView _imageView;

        ImageViewBuilder(Ion ion, ImageView imageView) {
            _ion = ion;
            _imageView = imageView;
        }

        /** Loads the url's image into the view. */
        public ResponseFuture<ImageView> load(String url) {
            return _ion.loadInto(url, _imageView);
        }
    }

    private ResponseFuture<ImageView> loadInto(final String url, final ImageView imageView) {
        final ResponseFuture<ImageView> future = new ResponseFuture<>();
        synchronized (_pendingViews) {
            _pendingViews.put(imageView, url);
        }
        Bitmap cached = url != null ? _bitmapCache.get(url) : null;
        // A cached image is shown at once when called on the main thread, as the adapters do.
        if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
            imageView.setImageBitmap(cached);
            future.setComplete(imageView);
            return future;
        }
        loadBitmap(url).setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                boolean current;
                synchronized (_pendingViews) {
                    current = url != null && url.equals(_pendingViews.get(imageView));
                    if (current) {
                        _pendingViews.remove(imageView);
                    }
                }
                if (e != null) {
                    future.setComplete(e);
                } else {
                    if (current) {
                        imageView.setImageBitmap(result);
                    }
                    future.setComplete(imageView);
                }
            }
        });
        return future;
    }

    private ResponseFuture<Bitmap> loadBitmap(final String url) {
        final ResponseFuture<Bitmap> future = new ResponseFuture<>();
        if (url == null || url.isEmpty()) {
            future.setComplete(new IllegalArgumentException("No url to load"));
            return future;
        }
        Bitmap cached = _bitmapCache.get(url);
        if (cached != null) {
            future.setComplete(cached);
            return future;
        }
        _workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] body = _cache.get(url);
                    if (body == null) {
                        body = _httpClient.get(url);
                        _cache.put(url, body);
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + url);
                    }
                    _bitmapCache.put(url, bitmap);
                    future.setComplete(bitmap);
                } catch (Exception e) {
                    getLogger().debug("{}:loadBitmap() {} failed: {}", TAG_ION, url, e.getMessage());
                    future.setComplete(e);
                }
            }
        });
        return future;
    }

    private ResponseFuture<String> loadString(final String url) {
        final ResponseFuture<String> future = new ResponseFuture<>();
        if (url == null || url.isEmpty()) {
            future.setComplete(new IllegalArgumentException("No url to load"));
            return future;
        }
        _workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.setComplete(new String(_httpClient.get(url), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    getLogger().debug("{}:loadString() {} failed: {}", TAG_ION, url, e.getMessage());
                    future.setComplete(e);
                }
            }
        });
        return future;
    }
}
