/*
 * Wraps a request body so that an upload reports its progress. writeTo places a counting sink
 * between the wrapped body and OkHttp's sink, and each chunk written passes the running byte count
 * and the declared total to the callback. Content length and type come straight from the wrapped
 * body.
 */
package com.quadania.mobileappsdk.http.httpservice.progress;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 把流重新包装起来，回调。
 */
public class ZTWrapProgressRequestBody extends RequestBody {

    private RequestBody requestBody;

    private ZTAsynCallback ztAsynCallback;

    public ZTWrapProgressRequestBody(RequestBody requestBody, ZTAsynCallback asynCallback) {

        this.requestBody = requestBody;
        this.ztAsynCallback = asynCallback;
    }

    @Override
    public long contentLength() throws java.io.IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws java.io.IOException {

        // The buffer hands bytes to the counting sink in chunks, so the callback fires once per
        // chunk and not once per byte.
        BufferedSink bufferedSink = Okio.buffer(new WrappedCountingSink(sink, contentLength()));
        requestBody.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would never reach the counting sink
        // or the real sink, and the final progress call would be missed.
        bufferedSink.flush();

    }

    public class WrappedCountingSink extends ForwardingSink {

        long bytesWritten = 0;
        long totalContentLength = 0;

        public WrappedCountingSink(Sink delegate, long totalContentLength) {
            super(delegate);
            this.totalContentLength = totalContentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws java.io.IOException {
            super.write(source, byteCount);
            this.bytesWritten = this.bytesWritten + byteCount;

            if (ztAsynCallback != null) {

                // The done flag is true only when the count equals the declared length, e.g. a
                // total of 1000 written as 600 then 400 gives (600,1000,false) then
                // (1000,1000,true); with an unknown length of -1 it is never true.
                ztAsynCallback.onProgress(bytesWritten, totalContentLength, bytesWritten == totalContentLength);
            }

        }
    }
}
