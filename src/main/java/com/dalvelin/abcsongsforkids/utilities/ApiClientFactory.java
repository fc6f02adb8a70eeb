// Retrofit client on the domain_base_url resource; callbacks delivered on the main looper.
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvelin.abcsongsforkids.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClientFactory {

    private static final Map<String, Retrofit> clients = new HashMap<>();

    public static synchronized Retrofit getClient(Context context) {
        String baseUrl = context.getResources().getString(R.string.domain_base_url);
        Retrofit retrofit = clients.get(baseUrl);
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
            clients.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
