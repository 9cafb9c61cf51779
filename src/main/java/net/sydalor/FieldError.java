/*
 * Gson model for one entry of an error response's errors list, pairing a field name with its
 * message; either stays null when absent from the JSON.
 */
package net.sydalor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldError implements Serializable {
    @SerializedName("field")
    public String field;
    @SerializedName("message")
    public String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }

}
