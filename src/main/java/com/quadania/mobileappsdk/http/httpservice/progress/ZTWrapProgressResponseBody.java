/*
 * Wraps a response body so that reading a download reports its progress. source() builds a
 * buffered counting source over the wrapped body on first use and caches it. Each read passes the
 * cumulative byte count, the declared total and an end-of-stream flag to the callback.
 */
package com.quadania.mobileappsdk.http.httpservice.progress;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 把流重新包装起来，回调。
 */
public class ZTWrapProgressResponseBody extends ResponseBody {

    private BufferedSource bufferedSource;

    private ResponseBody responseBody;
    private ZTAsynCallback ztAsynCallback;

    public ZTWrapProgressResponseBody(ResponseBody responseBody, ZTAsynCallback ztAsynCallback) {

        this.responseBody = responseBody;
        this.ztAsynCallback = ztAsynCallback;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Building the source only once keeps a single count and buffer; a fresh wrapper on each
        // call would restart the count at zero and drop bytes already buffered.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new WrappedCountingSource(responseBody.source(), contentLength()));
        }
        return bufferedSource;
    }


    public class WrappedCountingSource extends ForwardingSource {

        long bytesRead = 0;
        long totalContentLength = 0;

        public WrappedCountingSource(Source delegate, long totalContentLength) {
            super(delegate);
            this.totalContentLength = totalContentLength;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws java.io.IOException {
            long readCount = super.read(sink, byteCount);
            // At end of stream the count is set to the total, e.g. total 1000 read as 800, 200 and
            // then -1 reports 800, 1000 and 1000, with done true only on the last; if the total is
            // -1, the last report is -1.
            bytesRead = (readCount == -1) ? totalContentLength : (bytesRead + readCount);

            if (ztAsynCallback != null) {

                ztAsynCallback.onProgress(bytesRead, totalContentLength, readCount == -1);
            }
            // The delegate's result is returned unchanged, so callers still see -1 as the
            // end-of-stream marker.
            return readCount;
        }
    }
}
