package validation;

/** Thrown by a payload's validate() when a field is missing or holds an invalid value. */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }

    public static ValidationException missingValue(String name) {
        return new ValidationException("Missing value: " + name);
    }

    public static ValidationException invalidValue(String name) {
        return new ValidationException("Invalid value: " + name);
    }
}
