/*
 * Wraps a lazily created shared Gson for turning JSON into objects or lists, and objects back into
 * JSON.
 */
package com.valdevik.kcsz.core.utils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    private static Gson mGson;

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        if (mGson == null) {
            mGson = new Gson();
        }
        List<T> list = new ArrayList<>();
        try {
            // Gson cannot see the erased T, so ListOfJson supplies List<cls> as the target type;
            // if parsing throws, the empty list created above is returned.
            list = mGson.fromJson(json, new ListOfJson<T>(cls));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (mGson == null) {
            mGson = new Gson();
        }
        // Unlike parseArray, parse errors propagate to the caller.
        return new Gson().fromJson(json, clazz);
    }

    public static <T> String toJson(T bean) {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson.toJson(bean);
    }

    /**
     * Describes the parameterized type List<wrapped> for Gson; the owner is null because List is a
     * top-level type.
     */
    public static class ListOfJson<T> implements ParameterizedType {
        private Class<?> wrapped;

        public ListOfJson(Class<T> wrapper) {
            this.wrapped = wrapper;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{wrapped};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }
}
