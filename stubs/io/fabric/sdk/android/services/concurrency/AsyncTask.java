// Stand-in for Fabric's AsyncTask (io.fabric.sdk.android, not served on Maven Central): the same
// contract as the platform's, so it runs on android.os.AsyncTask.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
