// Retrofit client on the domain_base_url resource; callbacks delivered on the main looper.
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvelin.abcsongsforkids.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClientFactory {

    private static Retrofit retrofit;

    /**
     * Builds one Retrofit instance on the first call and returns that same instance afterwards.
     * synchronized stops two threads from building two clients. The base URL comes only from the
     * context passed on the first call; contexts passed later are not read.
     */
    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.domain_base_url))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting every callback to the main-thread handler lets onResponse
                            // and onFailure update views directly.
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
