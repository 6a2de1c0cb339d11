// Stand-in for Play services auth-api-phone: starting the retriever succeeds; with no phone line
// on this host no SMS arrives, so no SMS_RETRIEVED broadcast follows and the OTP is typed by hand.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
