/*
 * Builds the shared Retrofit adapters: create() binds a service interface to the server at
 * Instances.ServerIpAndPort over http, and createClient() binds it to Instances.REQ_URL. Both
 * adapters use one Gson that reads and writes dates as yyyy-MM-dd HH:mm:ss.
 */
package com.renvavio.schoolapp.Rda;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvavio.schoolapp.Utils.Instances;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class Rest
{
    protected static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    /**
     * The endpoint strings are read once, when Rest loads, so later changes to the Instances
     * values do not reach either adapter.
     */
    protected static RestAdapter adapter = new RestAdapter.Builder()
            .setEndpoint("http://" + Instances.ServerIpAndPort)
            .setConverter(new GsonConverter(gson))
            .build();


    protected static RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(Instances.REQ_URL)
            .setConverter(new GsonConverter(gson))
            .build();

     ErrorHandler errorHandler = new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError retrofitError) {
            return null;
        }
    };

    public static <T> T create(Class<T> service)
    {
        return adapter.create(service);
    }
    public static <T> T createClient(Class<T> service)
    {
        return restAdapter.create(service);
    }

}
