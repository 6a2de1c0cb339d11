// Stand-in for the Play services Tasks API: called once a Task has finished, either way.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
