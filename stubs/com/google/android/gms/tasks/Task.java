// Stand-in for the Play services Tasks API (com.google.android.gms.tasks, not rebuilt here):
// the result of an asynchronous call; the Firebase and Play services stand-ins hand out tasks
// made by Tasks.forResult / Tasks.forException, whose listeners run on the main looper.
package com.google.android.gms.tasks;

/**
 * Lacks the getResult, getException, isComplete and continuations of Play services' Task.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
