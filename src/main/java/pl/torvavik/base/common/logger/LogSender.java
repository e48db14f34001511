/*
 * Uploads the app's main log file and a short crash report to a server in one multipart POST, then
 * passes the result to the shutdown thread. The constructor chooses the target URL from the mode.
 * run writes the report into the cache directory, checks the raw log size, compresses the log,
 * posts both parts and turns the HTTP answer into a SendStatus code. After a confirmed send the
 * log file is purged through DLogger. On every path, including a caught exception, run ends by
 * handing the status to shutDownThread.setLogsStatus.
 */
package pl.torvavik.base.common.logger;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.storage.ObjectStore;
import pl.torvavik.base.android.utils.files.FilesCompression;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

public class LogSender implements Runnable {
    /**
     * Annotation for status
     */
    public @interface SendStatus {
        int NONE = 0;
        int UNSECURED_MODE = 1;
        int SECURED_MODE = 2;
        int THREE = 3;
        int SENT = 4;
        int FIVE = 5;
        int SEVEN = 7;
        int SEVEN_ALT = 0x7;
        int NOT_SENT = -1;
        int TOO_LARGE = -2;
        int SEND_FAILED = -3;
        int EMPTY_BODY = -4;
    }

    public static final String LOG_SIZE_MESSAGE = "Log file size is: ";
    /**
     * The limit is in bytes and is checked against the uncompressed log file length, before
     * compression.
     */
    private static final int MAX_LOG_SIZE = 50000000;
    private final ShutdownThread shutDownThread;
    private final String stackTrace;
    private final String userName;
    private final ObjectStore<Object> storage;
    private final int mode;
    private final String postUrl;
    private final String lineSeparator = UtilsApp.LINE_SEPARATOR;
    private final String logFilePartName = "uploaded_log_file";
    private final String reportFilePartName = "uploaded_report_file";
    private String appVersion;

    public LogSender(ShutdownThread shutDownThread, String stackTrace,
                     String userName, String appVersion, int mode) {
        this.shutDownThread = shutDownThread;
        this.stackTrace = stackTrace;
        this.mode = mode;
        this.userName = userName;
        this.appVersion = appVersion;
        this.storage = new ObjectStore<>(shutDownThread.getContext());
        // UNSECURED_MODE picks the unsecured URL, and SECURED_MODE or any other value falls to
        // LOG_POST_URL. For example, mode 7 posts to LOG_POST_URL, but run skips key store setup
        // because that mode is not SECURED_MODE.
        switch (mode) {
            case SendStatus.UNSECURED_MODE:
                postUrl = URLS.Torvavik.ClientServiceAddresses.UNSEC_LOG_POST_URL;
                break;
            case SendStatus.SECURED_MODE:
            default:
                postUrl = URLS.Torvavik.ClientServiceAddresses.LOG_POST_URL;
                break;
        }
    }

    @Override
    public void run() {
        // Starts as NOT_SENT, so a failure before any response, or a response code the switch does
        // not handle, is reported as NOT_SENT.
        int status = SendStatus.NOT_SENT;
        try {
            Context context = shutDownThread.getContext();
            getLogger().debug("LOGS - SENDING LOGS...!");
            HttpClient httpClient = HttpClient.getClient();
            // The key store is initialized only in secured mode, and this happens before any
            // request is made.
            if (mode == SendStatus.SECURED_MODE) {
                httpClient.initializeKeyStore(context);
            }
            File reportFile = createReportFile(userName, appVersion);
            List<MultipartPart> partList = new ArrayList<>();
            partList.add(new MultipartPart(reportFilePartName, reportFile));
            File loggerFile = getLoggerFile();
            // A null log file skips this check and goes straight on to compression. For example, a
            // 60,000,000-byte log sets TOO_LARGE and then throws. The catch block keeps that
            // status and logs a warning, because the message contains LOG_SIZE_MESSAGE.
            if (loggerFile != null && loggerFile.length() > MAX_LOG_SIZE) {
                status = SendStatus.TOO_LARGE;
                String msg = LOG_SIZE_MESSAGE + loggerFile.length() + " and exceed max defined: " + MAX_LOG_SIZE;
                throw new UnsupportedOperationException(msg);
            }
            File compressedFile = new FilesCompression().compressViaCacheViaChannelSize(context, loggerFile);
            partList.add(new MultipartPart(logFilePartName, compressedFile));
            HttpRawResponse rawResponse = httpClient.postMultipart(postUrl, partList);
            // A 200 whose body contains "success" gives SENT, and a 200 without it gives
            // EMPTY_BODY. A 414 gives TOO_LARGE, and any other code leaves the status at NOT_SENT.
            switch (rawResponse.getStatusCode()) {
                case 200:
                    if (rawResponse.hasBody() && rawResponse.getBody().contains("success"))
                        status = SendStatus.SENT;
                    else
                        status = SendStatus.EMPTY_BODY;
                    break;
                case 414:
                    status = SendStatus.TOO_LARGE;
                    break;
                default:
                    break;
            }
            if (status == SendStatus.SENT) {
                // The log is purged only after a confirmed send, so any failed or partial upload
                // keeps the log for a later attempt.
                boolean isPurged = purgeLogsAllFile();
                if (isPurged) {
                    getLogger().debug("LOGS - OLD LOGS FILE PURGED ON SENT!!!");
                } else {
                    getLogger().error("LOGS - FAILED TO PURGE LOGS FILE!");
                }
                getLogger().debug("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - SUCCESSFUL SEND!");
                getLogger().trace("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - SEND RESPONSE: " + rawResponse.getBody());
                getLogger().debug("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - TRYING TO DELETE OLD LOGS FILE...");
            } else {
                getLogger().error("APPENDED BEFORE PURGED/AFTER SENT >>> LOGS - SEND UNSUCCESSFUL / EMPTY RESPONSE BODY !!!!");
            }
        } catch (Exception ex) {
            String message = ex.getMessage();
            // A size failure is recognised by its message text and logged as a warning, while
            // every other exception, including one with a null message, is logged as an error.
            if (message != null && message.contains(LogSender.LOG_SIZE_MESSAGE)) {
                getLogger().warn(message);
            } else {
                getLogger().error(message);
            }
        }
        getLogger().debug("Informing exception handler about status of sending logs ");
        // Runs on every path because the catch above absorbs all Exceptions; the status passed on
        // is whatever was set before the failure.
        shutDownThread.setLogsStatus(status);
    }


    /**
     * Creates a report file with the user name, app version and stack trace.
     * The file is saved as TXT in the cache directory.
     *
     * @param userName   User Name
     * @param appVersion App Version
     * @return Crash Report as File
     * @throws IOException Writing the file failed
     */
    private File createReportFile(String userName, String appVersion)
            throws IOException {
        getLogger().debug("Constructing report to do post - send message...");
        StringBuilder report = new StringBuilder();
        report.append("User: ").append(userName);
        report.append(lineSeparator)
                .append("Wersja: ").append(appVersion).append(lineSeparator)
                .append("Ślad stosu:")
                .append(lineSeparator).append(stackTrace);
        // The name comes from StreamTimer's getDateYMD value. Because FileOutputStream is opened
        // without append, an existing report with the same name is overwritten.
        String report_file_name = StreamTimer.getStatic().getDateYMD() + ".report.txt";
        File reportInCache = storage.getSubDir("cache", report_file_name);
        FileOutputStream openFileOutput = new FileOutputStream(reportInCache);
        // getBytes uses the platform default charset, which on Android is UTF-8, for the non-ASCII
        // labels such as "Ślad stosu".
        openFileOutput.write(report.toString().getBytes());
        openFileOutput.close();
        return reportInCache;
    }

    /**
     * Purge ALl LogFile - successfully sent
     */
    private boolean purgeLogsAllFile() {
        // Returns DLogger's result; when it is false, run logs a purge-failure error but keeps the
        // SENT status.
        return DLogger.get().purgeRootAllLogFile();
    }

    /**
     * Purge ERROR LogFile - successfully sent
     */
    private boolean purgeLogsErrorFile() {
        return DLogger.get().purgeRootErrorLogFile();
    }

    public Logger getLogger() {
        // run sends all of its progress and error messages through this root logger.
        return DLogger.get().getRootLogger();
    }

    private File getLoggerFile() {
        return DLogger.get().getRootAllLoggerFile();
    }
}
