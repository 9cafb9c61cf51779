/*
 * Gson model of an error response's "errors" array; getErrors returns an empty list instead of
 * null when the field was absent.
 */
package net.sydalor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorBody implements Serializable {
    @SerializedName("errors")
    public List<FieldError> errors;

    public List<FieldError> getErrors() {
        return errors == null ? new ArrayList<FieldError>() : errors;
    }
}
