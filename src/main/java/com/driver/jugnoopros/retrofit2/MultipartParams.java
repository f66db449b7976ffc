package com.driver.jugnoopros.retrofit2;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The parts of a multipart request. A file part carries its file name in its key, since a part
 * map names each part only by its key.
 */
public class MultipartParams {
    private final HashMap<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        map = builder.map;
    }

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value)));
            }
            return this;
        }

        public Builder addFile(String key, File file) {
            if (file != null) {
                map.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
