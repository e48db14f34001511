package pl.torvavik.base.common.logger.base;

public final class R {
    public static final class string {
        public static final int app_name = 2131428895;
    }
}
