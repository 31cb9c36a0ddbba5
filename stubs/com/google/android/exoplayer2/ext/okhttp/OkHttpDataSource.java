// Stand-in for ExoPlayer's extension-okhttp OkHttpDataSource (com.google.android.exoplayer2:extension-okhttp),
// which is not served. Only the Factory members the app calls are here. The HTTP work is handed to
// exoplayer-core's DefaultHttpDataSource, so the OkHttp client given to the constructor is not used for requests.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class OkHttpDataSource {

    public static final class Factory implements DataSource.Factory {
        // OkHttp follows http <-> https redirects by default; the delegate is told to do the same.
        private final DefaultHttpDataSource.Factory delegate =
                new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);

        public Factory(Call.Factory callFactory) {
        }

        public Factory setUserAgent(String userAgent) {
            delegate.setUserAgent(userAgent);
            return this;
        }

        @Override
        public DataSource createDataSource() {
            HttpDataSource source = delegate.createDataSource();
            return new DataSource() {
                @Override
                public void addTransferListener(TransferListener transferListener) {
                    source.addTransferListener(transferListener);
                }

                @Override
                public long open(DataSpec dataSpec) throws IOException {
                    return source.open(dataSpec);
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    return source.read(buffer, offset, length);
                }

                @Override
                public Uri getUri() {
                    return source.getUri();
                }

                /** OkHttp gives header names in lower case, as ExoPlayer's stream-title (ICY) lookup expects. */
                @Override
                public Map<String, List<String>> getResponseHeaders() {
                    Map<String, List<String>> headers = new HashMap<>();
                    for (Map.Entry<String, List<String>> header : source.getResponseHeaders().entrySet()) {
                        if (header.getKey() != null) headers.put(header.getKey().toLowerCase(Locale.US), header.getValue());
                    }
                    return headers;
                }

                @Override
                public void close() throws IOException {
                    source.close();
                }
            };
        }
    }
}
