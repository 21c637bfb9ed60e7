// Stand-in for afinal's own copy of AsyncTask (net.tsz.afinal.core): the platform android.os.AsyncTask under afinal's name.
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
