// Stand-in for Play Core's com.google.android.play.core.tasks.Task. Listeners run on the main looper.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
	public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
	public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
	/** 終わっていなければIllegalStateException */
	public abstract ResultT getResult();
}
