/*
 * Plugs Gson into Retrofit in both directions with the one Gson instance given to create(). For an
 * answer, the Gson adapter for the declared return type comes from TypeToken.get(type) and is
 * wrapped in a GsonResponseBodyConverter. For a request, the object is turned into JSON text and
 * sent under the JSON media type.
 */
package com.vellanor.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads every answer through GsonResponseBodyConverter (the BasicResponse rules) and writes request
 * objects as JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The JSON text is encoded to UTF-8 bytes here, so the body matches the charset named in
        // the media type.
        return value -> RequestBody.create(JSON, gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }
}
