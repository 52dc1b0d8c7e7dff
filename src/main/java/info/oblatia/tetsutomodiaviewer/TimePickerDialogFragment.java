/*
 * A non-cancelable time picker dialog aimed at a parent fragment. OK reports the picked time and
 * the neutral button reports the current time; both go through listener classes that call the
 * target's showTime. dismiss is deferred while the fragment is not resumed: it sets
 * pendingDismiss, and onResume later looks the dialog up by tag, dismisses it and removes it.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class TimePickerDialogFragment extends DialogFragment {
    boolean pendingDismiss;
    public static TimePickerDialogFragment newInstance(Fragment parent){
        final TimePickerDialogFragment instance=new TimePickerDialogFragment();
        instance.setCancelable(false);
        instance.setTargetFragment(parent,0);
        return instance;
    }

    /**
     * Both show overloads ignore the given tag and always use "TimePickerDialog", which is the tag
     * onResume searches for.
     */
    public int show(FragmentTransaction transaction,String tag){
        return super.show(transaction,"TimePickerDialog");
    }
    public void show(FragmentManager manager,String tag){
        super.show(manager,"TimePickerDialog");
    }

    public void onResume(){
        if(pendingDismiss){
            Fragment existing=getActivity().getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
            if(existing instanceof DialogFragment){
                ((DialogFragment)existing).dismiss();
                getFragmentManager().beginTransaction().remove(existing).commit();
                pendingDismiss=false;
            }
        }
        super.onResume();
    }

    public void onDetach(){
        super.onDetach();
    }

    public void dismiss(){
        // Outside the resumed state only the flag is set, and the real dismissal waits for
        // onResume.
        if(isResumed()){
            super.dismiss();
        }else
            pendingDismiss=true;
    }
    public void onDestroy(){
        super.onDestroy();
    }

    public Dialog onCreateDialog(Bundle inState){
        Bundle savedInstanceState=inState;
        if(savedInstanceState==null){
            getArguments();
        }
        View inflatorView=getActivity().getLayoutInflater().inflate(R.layout.timepicker_dialog, null);
        AlertDialog dialog=(new AlertDialog.Builder(getActivity())).setTitle(getString(R.string.timepicker_title))
                .setPositiveButton(android.R.string.ok,new TimePickerOkListener(this,inflatorView))
                .setNeutralButton(R.string.timepicker_button, new TimePickerNowListener(this)).setNegativeButton(android.R.string.cancel, null)
                .setView(inflatorView).create();
        dialog.show();
        return dialog;
    }

}
