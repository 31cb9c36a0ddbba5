// Stand-in for ExoPlayer's extension-okhttp OkHttpDataSource (com.google.android.exoplayer2:extension-okhttp),
// which is not served. Only the Factory members the app calls are here. The HTTP work is handed to
// exoplayer-core's DefaultHttpDataSource, so the OkHttp client given to the constructor is not used for requests.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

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
            return delegate.createDataSource();
        }
    }
}
