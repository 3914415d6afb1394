/*
 * Adapts the library's RequestListener to three typed callbacks. onRequest forwards to
 * onRequestStart, and a failed request's message is wrapped in a Meta. A reply is checked and
 * unwrapped before it reaches onFinish, with wantsList choosing between all records and the first
 * one.
 */
package com.dalvinix.groupchat.api;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Meta;
import com.dalvinix.groupchat.model.douban.DoubanEventList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A RequestListener that hands on the parsed reply: onFinish gets the reply's records when T is a
 * List, else its first record. A reply whose code is not 0, or a failed request, goes to
 * onError(Meta) with the message to show.
 */
public abstract class AParserCallback<T> implements RequestListener {

    public abstract void onRequestStart();

    public abstract void onFinish(T result);

    public abstract void onError(Meta meta);

    @Override
    public void onRequest() {
        onRequestStart();
    }

    @Override
    public void onError(String message, String url, int responseCode) {
        onError(new Meta(message));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object response, String url, int actionId, Class<?> clazz) {
        // A Douban list has no code field, so its events go to onFinish unchecked, whatever T is.
        if (response instanceof DoubanEventList) {
            onFinish((T) ((DoubanEventList) response).getEvents());
            return;
        }
        JSONData<?> reply = (JSONData<?>) response;
        // A null reply, a missing code or any code other than 0 is an error; only the null case
        // uses the fixed message.
        if (reply == null || reply.getCode() == null || reply.getCode() != 0) {
            onError(new Meta(reply == null ? "服务器端错误,请稍后重试" : reply.getMessage()));
        } else {
            onFinish((T) (wantsList() ? reply.getData() : reply.first()));
        }
    }

    /** Whether the subclass was declared with a List type argument, as in AParserCallback<List<User>>. */
    private boolean wantsList() {
        // Reads the direct subclass's declaration. new AParserCallback<List<User>>() {} yields
        // List<User>, whose raw type List gives true, while AParserCallback<User> gives false. A
        // type variable as the argument also gives false, so first() is passed.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof ParameterizedType) {
                argument = ((ParameterizedType) argument).getRawType();
            }
            return argument instanceof Class && List.class.isAssignableFrom((Class<?>) argument);
        }
        return false;
    }
}
