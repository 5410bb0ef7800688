/*
 * Retrofit converter that parses a response body with Gson into a BasicResponse. It turns failed
 * results into a ServerResponseException and closes the body on every path.
 */
package com.vellanor.common.net.converter;

import com.vellanor.common.utils.EventBusUtils;

import com.google.gson.TypeAdapter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.exception.ServerResponseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * The adapter's type must be BasicResponse or a subclass, because convert casts the parsed object
 * to it.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {

    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        try {
            BasicResponse result = (BasicResponse) adapter.fromJson(value.charStream());

            // For an unsuccessful result: code "9999" posts a logout event and throws. Any other
            // code throws unless the message is exactly "success", in which case the result is
            // returned. For example, code "500" with message "success" is returned as it is.
            if (!result.isSuccess()) {
                // Code 9999 posts a logout event and then reports the server failure.
                if("9999".equals(result.getCode())){
                    EventBusUtils.post(new Event("loginOut_9999"));
                    throw new ServerResponseException(result.getCode(), result.getMsg());
                }else if(!result.getMsg().equals("success")){
                    throw new ServerResponseException(result.getCode(), result.getMsg());
                }else{
                    return result;
                }
            }
            if (result.isSuccess()==true){
                return result;
            }else{
                return null;
            }
        } finally {
            // Runs on return and on throw alike, so the response body is always released.
            value.close();
        }
    }
}
