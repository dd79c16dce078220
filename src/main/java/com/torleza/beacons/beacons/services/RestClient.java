/*
 * Builds Retrofit AuthService clients for a fixed root URL, each on a new OkHttp client that
 * shares cookies with the WebView and reads XML replies through Simple XML.
 * establecerConexionRestApi and requests build the same configuration on every call.
 */
package com.torleza.beacons.beacons.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torleza.beacons.beacons.entities.allowedAccess;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RestClient {
        private static final String ROOT_URL = "https://register.service.example/mobile/";

    private OkHttpClient provideOkHttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Cookies from the WebView's CookieManager go out with requests, and cookies from replies
        // are stored back there.
        clientBuilder.cookieJar(new WebviewCookieHandler());
        // Connect and read time out after 10 seconds and writes after 30; a timeout surfaces as an
        // IOException from execute.
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        return clientBuilder.build();
    }


    public Gson convierteGsonDesearilizadorNotificaciones(){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(allowedAccess.class, new BeaconsService());
        return builder.create();
    }


    public AuthService establecerConexionRestApi(){

        Retrofit retrofit = new Retrofit.Builder()

                .client(provideOkHttpClient())
                .baseUrl(ROOT_URL)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .build();

        return retrofit.create(AuthService.class);

    }




    public AuthService requests(){

        Retrofit retrofit = new Retrofit.Builder()

                .client(provideOkHttpClient())
                .baseUrl(ROOT_URL)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .build();

        return retrofit.create(AuthService.class);

    }

}
