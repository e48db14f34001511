package pl.torvavik.os.vc;

import android.support.annotation.Keep;

import pl.torvavik.os.job.IOnArgsJob;

/**
 * Computation done.
 */
@Keep
public  interface IOnEcoinsArgsJob extends  IOnArgsJob,IOnEcoinsJob
{
	
}
