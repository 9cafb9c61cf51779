/*
 * A command parameter mapped by Gson, whose validate throws ValidationException for an empty or
 * null class name, a null value, or a negative position.
 */
package app.push2;

import com.google.gson.annotations.SerializedName;

import validation.ValidationException;

public class MethodParameter {

    @SerializedName("class_name") public String className;
    @SerializedName("value") public Object value;
    @SerializedName("position") public int position;

    public void validate() throws ValidationException {
        if (className == null || this.className.isEmpty()) {
            throw ValidationException.missingValue("class name");
        }

        if (value == null) {
            throw ValidationException.missingValue("value");
        }

        // Zero is accepted, so positions start at 0.
        if (position < 0) {
            throw ValidationException.invalidValue("position");
        }
    }
}
