// Stand-in for com.google.android.gms.auth.api.phone.SmsRetrieverClient (Play services, not on this
// device): the retriever never starts, so no SMS_RETRIEVED broadcast comes.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SERVICE_MISSING, "Google Play services SMS retriever is not available")));
    }
}
