package pl.torvavik.projects.android.common.auth;

import pl.torvavik.os.job.IArgsGet;

/**
 * arguments provider that also receives the auth job result
 */
public interface AuthJobRequest extends IArgsGet, AuthJobListener {}
