/*
 * Opens a profile whose name is taken, on each click, from the etSBProfileName field under the
 * clicked view's parent, or from the constructor's name when no such field exists. The resulting
 * task is posted to the clicked view's message queue.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class ShowProfileListener  implements View.OnClickListener {

    private View rootView;
    private Context _context;
    private String _profileFrom;
    private EditText _etProfileFrom;

    public ShowProfileListener(Context ctx,String ProfileFrom){
        _context = ctx;
        _profileFrom = ProfileFrom;
    }

    @Override
    public void onClick(View view) {
        // The field is searched only within the clicked view's parent, so the button and the field
        // must share that parent.
        rootView = (View) view.getParent();
        _etProfileFrom = (EditText) rootView.findViewById(R.id.etSBProfileName);
        if(_etProfileFrom != null){
            // The field text overwrites the stored name, so a later click that finds no field uses
            // the last typed name.
            _profileFrom = _etProfileFrom.getText().toString();
            // The field is cleared before the empty check. An empty entry then shows an error
            // instead of opening a profile.
            _etProfileFrom.setText(null);
            if(_profileFrom.isEmpty()){
                _etProfileFrom.setError("Profile name can't be empty!");
                return;
            }
        }else if(_profileFrom==null || _profileFrom.isEmpty()){
            return;
        }
            view.post(new ShowProfileByName(_context,_profileFrom));
    }
}
