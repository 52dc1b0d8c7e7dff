/*
 * Shows a short toast of one string resource, resolving the activity through the task's owner when
 * it runs rather than when it is created.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.Toast;

class ToastRunnable implements Runnable{
    private final int messageId;
    final SaveTimetableTask task;

    ToastRunnable(SaveTimetableTask task,int messageId){
        this.task=task;
        this.messageId=messageId;
    }

    public void run(){
        String msg=task.owner.getActivity().getString(messageId);
        Toast toast=Toast.makeText(task.owner.getActivity(),msg,Toast.LENGTH_SHORT);
        toast.show();
    }
}
