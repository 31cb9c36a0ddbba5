package com.cylerex.skradio.api;

import com.cylerex.skradio.Network.RequestPOJO.RadioTimesPOJO;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RadioTimesApi {

    /**
     * Posts the stored listening times; the key goes in the Api-Key header.
     */
    @POST("radio-times")
    Call<ResponseBody> sendRadioTimes(@Header("Api-Key") String apiKey, @Body RadioTimesPOJO body);
}
