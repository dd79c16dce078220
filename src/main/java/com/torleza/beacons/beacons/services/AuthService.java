/*
 * Retrofit interface that declares the app's HTTP calls. Except for getURL, each method takes its
 * complete request address as a @Url argument, so the caller builds the URL, query string
 * included, before calling. getAuthentication and getSession convert their bodies into entity
 * types. The others return the raw ResponseBody for the caller to read.
 */
package com.torleza.beacons.beacons.services;

import com.torleza.beacons.beacons.entities.GETURL;
import com.torleza.beacons.beacons.entities.allowedAccess;
import com.torleza.beacons.beacons.entities.session;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AuthService {
    @POST()
    Call<allowedAccess> getAuthentication(@Url String AuthorizationURL);

    @POST()
    Call<session> getSession(@Url String SSE_Action);

    @GET()
    Call<ResponseBody> setAAEP(@Url String url);

    @GET()
    Call<ResponseBody> setEndpoint(@Url String url);

    @GET()
    Call<ResponseBody> getInvitationCode(@Url String url);

    @GET()
    Call<ResponseBody> getBeacons(@Url String url);

    @GET()
    Call<ResponseBody> getMenu(@Url String url);

    /**
     * <i>Metodo encargado del logout del usuario.</i>
     */
    @GET()
    Call<ResponseBody> doLogOut(@Url String url);

    /**
     * <i>Metodo encargado de cambiar la contraseña.</i>
     * @param changePassword : URL para proceder con el cambio de contraseña.
     */
    @GET()
    Call<ResponseBody> changePassword(@Url String changePassword);

    /**
     * <i>Metodo encargado de avisar un evento abrir Puerta.</i>
     */
    @GET()
    Call<ResponseBody> openDoor(@Url String url);


    /**
     * The address is fixed and absolute, so this call takes no argument.
     */
    @GET("https://register.service.example/mobile/getURL.asp?projID=47968")
    Call<GETURL> getURL();

    @GET()
    Call<ResponseBody> requestKeys(@Url String requestKeys);

    @GET()
    Call<ResponseBody> transferKey(@Url String transferKey);

    @GET()
    Call<ResponseBody> deRegisterKey(@Url String deRegisterKey);
}
