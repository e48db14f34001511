/*
 * The datezone program's start (README): the same start as its tests' (datezone.DatezoneStart:
 * the replacement servers up, DatezoneApp created under the package's instrumentation, which
 * launches the boot screen), then prints what the boot screen shows once its checks stop.
 */
import org.junit.Test;

import pl.torvavik.os.android.threads.BootThread;

import datezone.DatezoneStart;

public class DatezoneStartHost extends DatezoneStart {

    @Test
    public void start() {
        System.out.println("== start-up ==");
        System.out.println("app: " + app.getClass().getName());
        System.out.println("boot checks stopped at the licence check: "
                + (BootThread.get().getErrorCode() == BootThread.ErrorCode.LICENSE_ERROR));
        System.out.println("session manager: " + app.getSessionManager());
        StartHost.printScreen(boot);
    }
}
