/*
 * Builds an application/x-www-form-urlencoded request body from name/value pairs collected by its
 * Builder. The Builder keeps the pairs flat in one list and encodes them unless addEncoded is
 * used; build copies them into a fixed array. Both contentLength and writeTo render the same
 * name=value&... string through writeOrCountBytes. The first only counts its UTF-8 bytes and the
 * second also writes them.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FunFormBody extends FunRequestBody {
    /**
     * Flat array of alternating entries: an even index holds a name and the next odd index holds
     * its value.
     */
    private final String[] namesAndValues;

    private FunFormBody(Builder builder) {
        namesAndValues = new String[builder.encodedNamesAndEncodedValues.size()];
        builder.encodedNamesAndEncodedValues.toArray(namesAndValues);
    }

    /**
     * Renders the body fresh on every call, and with a null stream it only counts. Example: pairs
     * stored as a/1 and b/22 render as a=1&b=22, which is 8 bytes.
     */
    private long writeOrCountBytes(OutputStream out) throws IOException {
        StringBuilder builder = new StringBuilder();
        String[] namesAndValues = this.namesAndValues;
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }
        String ret = builder.toString();
        FunLog.d("{0}: ***************\n----->\n {1} \n<-----", "[FunFormBody] Form", ret);
        byte[] bytes = ret.getBytes(FunIOUtil.UTF8_CHARSET);
        if (out != null) {
            out.write(bytes);
            out.flush();
        }
        return bytes.length;
    }

    @Override
    public long contentLength() {
        // Any failure while rendering is logged and reported as length 0.
        long ret = 0L;
        try {
            ret = writeOrCountBytes(null);
        } catch (Exception e) {
            FunLog.w("[FunFormBody|contentLength] get content length failed", e);
        }
        return ret;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public String toString() {
        return "FunFormBody{" +
                Arrays.toString(namesAndValues) +
                ", contentType=" +
                contentType() +
                '}';
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeOrCountBytes(out);
    }

    public static final class Builder {
        private final List<String> encodedNamesAndEncodedValues = new ArrayList<>(20);

        public Builder() {
        }

        /**
         * A null value becomes an empty string, so the pair renders as name= instead of failing.
         */
        private String checkValue(String key, String value) {
            if (value == null) {
                FunLog.d("[FunFormBody.Builder.checkValue] {0} is null, auto converts to empty", key);
                value = "";
            }
            return value;
        }

        public Builder add(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.add] name is empty");
            value = checkValue(name, value);
            // Name first, then value, keeping the pairing that writeOrCountBytes reads by index.
            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(name));
            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(value));
            return this;
        }

        /**
         * Stores name and value unchanged, for callers that have already percent-encoded them.
         */
        public Builder addEncoded(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.addEncoded] name is empty");
            value = checkValue(name, value);
            encodedNamesAndEncodedValues.add(name);
            encodedNamesAndEncodedValues.add(value);
            return this;
        }

        public FunFormBody build() {
            return new FunFormBody(this);
        }
    }
}
