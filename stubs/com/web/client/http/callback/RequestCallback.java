// Stand-in for the xUtils 2.x RequestCallBack (the app's HTTP client library, not served as a jar),
// under the name the app's code uses: com.web.client.http.callback.RequestCallback.
// All methods are called on the main thread.
package com.web.client.http.callback;

import com.web.client.exception.RequestException;
import com.web.client.http.ResponseInfo;

public abstract class RequestCallback<T> {

    private Object userTag;

    public RequestCallback() {
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    /** Before the connection is opened. */
    public void onStart() {
    }

    /** Progress: bytes done of total (-1 when the length is unknown), while uploading or downloading. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(RequestException error, String msg);
}
