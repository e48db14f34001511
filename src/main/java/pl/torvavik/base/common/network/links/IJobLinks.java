/*
 * Wraps a parsed ILinks set as a job result, which LinksHelper.get unwraps after checking the
 * result's runtime type.
 */
package pl.torvavik.base.common.network.links;

import android.support.annotation.Keep;

import pl.torvavik.os.job.IJobResult;

/**
 * Class IJobLinks - job result holding links
 */
@Keep
public class IJobLinks implements IJobResult<ILinks>{

    private final ILinks _iLinks;

    public IJobLinks(ILinks iLinks, String downloadUrl){
        _iLinks=iLinks;
    }

    @Override
    public ILinks getResult() {
        return _iLinks;
    }
}
