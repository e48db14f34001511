/*
 * A VirtualCurrencyAccount that does nothing: update ignores its data and doJob returns false for
 * every job. Both constructors pass their arguments to the base class.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.vc.IOnEcoinsJob;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public class DummyEcoinsAccount extends VirtualCurrencyAccount {


    public DummyEcoinsAccount(IContainer cont) {
        super(cont);
    }

    public DummyEcoinsAccount(String userName, String userPassword) {
        super(userName,userPassword);
    }

    @Override
    public void update(IUserSet data) {

    }


    @Override
    public boolean doJob(int jobId, IOnEcoinsJob job) {
        return false;
    }
}
