/*
 * Collects the names of the installed security providers in the order Security.getProviders lists
 * them, and returns an empty array rather than null when there are none.
 */
package pl.torvavik.base.android.providers;

import java.security.Provider;
import java.security.Security;

public class SecurityProviders {

    public final static String[] getProviderList() {
        String[] list = null;
        Provider providers[] = Security.getProviders();
        if(providers!=null && providers.length>0) {
            list = new String[providers.length];
            int pli = 0;
            for(Provider pv:providers)
                list[pli++]=pv.getName();
        }
        if(list==null) list = new String[0];
        return list;
    }

}
