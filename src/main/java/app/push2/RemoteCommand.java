/*
 * A remote command mapped by Gson. Its validate checks both names and then each parameter, before
 * the handler switches on the method name.
 */
package app.push2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import validation.ValidationException;

public class RemoteCommand {

    @SerializedName("class_name") public String className;
    @SerializedName("method_name") public String methodName;
    /**
     * Starts as an empty list, so validate can iterate when the JSON omits the parameter list.
     */
    @SerializedName("method_parameters") public List<MethodParameter> methodParameters = new ArrayList<>();

    public void validate() throws ValidationException {
        if (this.className == null || this.className.isEmpty()) {
            throw ValidationException.missingValue("class name");
        }

        if (this.methodName == null || this.methodName.isEmpty()) {
            throw ValidationException.missingValue("method name");
        }

        // Stops at the first invalid parameter, and that parameter's ValidationException
        // propagates to the caller.
        for (MethodParameter methodParameter : methodParameters) {
            methodParameter.validate();
        }
    }

    public String getMethodName() {
        return this.methodName;
    }
}
